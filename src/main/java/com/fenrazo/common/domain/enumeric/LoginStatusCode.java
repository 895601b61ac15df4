/*
 * Two login states, signed in or not, each with its display label.
 */
package com.fenrazo.common.domain.enumeric;

/**
 * 登录状态
 */
public enum LoginStatusCode {
	logined("已登录"),
	noLogin("未登录");

	private String description;

	LoginStatusCode(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
