package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;

import java.util.Map;

/**
 * 申诉附件: one picture of a dispute, by its url.
 */
public class ScfBeefAttrData extends BaseData {

	private static final long serialVersionUID = -1L;
	private String url = ""; // 图片地址

	public ScfBeefAttrData() {
	}

	/**
	 * A null or empty map keeps the "" default; so does a missing key.
	 */
	public ScfBeefAttrData(Map<String, Object> attributes) {
		if (attributes != null && !attributes.isEmpty()) {
			if (attributes.get("url") != null)
				this.url = (String) attributes.get("url");
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
