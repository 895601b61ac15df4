package com.fenrazo.common.domain.enumeric;

/**
 * 钱包账户类型。Its name is the wire value ("accountType").
 */
public enum ScfAccountTypeCode {
	general("一般账户"),
	merchant("商户账户");

	private String description;

	ScfAccountTypeCode(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
