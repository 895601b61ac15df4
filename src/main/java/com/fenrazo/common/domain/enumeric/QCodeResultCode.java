package com.fenrazo.common.domain.enumeric;

/**
 * 扫码结果类型。Field 0 of a scanned record names the constant.
 */
public enum QCodeResultCode {
	fetch("认领");

	private String description;

	QCodeResultCode(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
