/*
 * Domestic or foreign trade, each with its label for display.
 */
package com.fenrazo.common.domain.enumeric;

/**
 * 贸易类型
 */
public enum ScfTradeTypeCode {
	domestic("内贸"),
	foreign("外贸");

	private String description;

	ScfTradeTypeCode(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
