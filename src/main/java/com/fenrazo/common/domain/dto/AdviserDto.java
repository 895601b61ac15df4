package com.fenrazo.common.domain.dto;

import java.util.Map;

/**
 * 平台顾问
 * <p>
 * Fields start as "", so the blank first entry of the adviser list has an empty name rather than
 * null.
 */
public class AdviserDto extends BaseDto {
	private static final long serialVersionUID = 1L;

	private String advisorId = "";
	private String advisorName = "";
	private String advisorMobile = "";

	public AdviserDto() {
		super();
	}

	public AdviserDto(Map<String, Object> map) {
		if (map != null && map.size() > 0) {
			if (map.get("advisorId") != null)
				advisorId = (String) map.get("advisorId");
			if (map.get("advisorName") != null)
				advisorName = (String) map.get("advisorName");
			if (map.get("advisorMobile") != null)
				advisorMobile = (String) map.get("advisorMobile");
		}
	}

	public String getAdvisorId() {
		return advisorId;
	}

	public void setAdvisorId(String advisorId) {
		this.advisorId = advisorId;
	}

	public String getAdvisorName() {
		return advisorName;
	}

	public String getAdvisorMobile() {
		return advisorMobile;
	}
}
