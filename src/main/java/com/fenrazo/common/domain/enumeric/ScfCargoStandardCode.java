/*
 * Handling requirements a cargo can state (plain, damp-proof or fragile), each with its display
 * label.
 */
package com.fenrazo.common.domain.enumeric;

/**
 * 货物要求
 */
public enum ScfCargoStandardCode {
	ordinary("普通"),
	moistureproof("防潮防湿"),
	fragile("易碎品");

	private String description;

	ScfCargoStandardCode(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
