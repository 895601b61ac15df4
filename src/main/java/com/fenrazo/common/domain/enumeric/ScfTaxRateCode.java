package com.fenrazo.common.domain.enumeric;

/**
 * 开票税率。The forms default to the first constant.
 */
public enum ScfTaxRateCode {
	none("不含税"),
	rate3("3%"),
	rate6("6%"),
	rate9("9%");

	private String description;

	ScfTaxRateCode(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
