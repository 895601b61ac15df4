package com.fenrazo.common.domain;

import java.util.Map;

/**
 * 版本更新信息
 * <p>
 * From the content of /u/mobile/update: "version" (the newest versionName), "url" (where the APK
 * is downloaded from) and "note" (what changed). Absent keys stay null.
 */
public class UpdateInfoData extends BaseData {

	private static final long serialVersionUID = -1L;

	private String version;
	private String url;
	private String note;

	public UpdateInfoData() {
	}

	public UpdateInfoData(Map<String, Object> map) {
		if (map != null && !map.isEmpty()) {
			this.version = (String) map.get("version");
			this.url = (String) map.get("url");
			this.note = (String) map.get("note");
		}
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNote() {
		return note;
	}
}
