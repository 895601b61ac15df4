/*
 * Lists the three verification states, each carrying the Chinese label that getDescription returns
 * for display.
 */
package com.fenrazo.common.domain.enumeric;

/**
 * 认证状态。Only pass counts as verified.
 */
public enum VerifyStatusCode {
	wait("待审核"),
	pass("审核通过"),
	reject("审核未通过");

	private String description;

	VerifyStatusCode(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
