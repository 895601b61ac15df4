package com.fenrazo.common.domain.enumeric;

/**
 * 亏舱费。The forms default to the first constant.
 */
public enum ScfFillFreightCode {
	noFill("不补亏舱费"),
	fill("补足亏舱费");

	private String description;

	ScfFillFreightCode(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
