/*
 * Holds one visit record of a cargo, built from a row map of a server reply. The Map constructor
 * is the form that Page looks up by reflection.
 */
package com.fenrazo.common.domain.dto;

import java.util.Map;

/**
 * 货盘的访问记录: who looked at the cargo and when.
 */
public class ReadersDto extends BaseDto {
	private static final long serialVersionUID = 1L;

	private String createTime; // 访问时间
	private String userName; // 访问人
	private String userPhone; // 联系电话

	public ReadersDto() {
		super();
	}

	public ReadersDto(Map<String, Object> map) {
		// A null or empty map leaves all three fields null. Each key is copied only when present,
		// and a value that is not a String makes the cast throw ClassCastException.
		if (map != null && map.size() > 0) {
			if (map.get("createTime") != null)
				createTime = (String) map.get("createTime");
			if (map.get("userName") != null)
				userName = (String) map.get("userName");
			if (map.get("userPhone") != null)
				userPhone = (String) map.get("userPhone");
		}
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPhone() {
		return userPhone;
	}
}
