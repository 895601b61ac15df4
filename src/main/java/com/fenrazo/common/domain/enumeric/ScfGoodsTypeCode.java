/*
 * Marks goods as ordinary or dangerous; getDescription gives the label to display.
 */
package com.fenrazo.common.domain.enumeric;

/**
 * 货物属性
 */
public enum ScfGoodsTypeCode {
	ordinary("普通货物"),
	dangerous("危险品");

	private String description;

	ScfGoodsTypeCode(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
