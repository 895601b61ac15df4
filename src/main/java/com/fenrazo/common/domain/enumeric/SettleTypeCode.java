/*
 * Kinds of settlement record (withdrawal, income, top-up or spending), each with a display label.
 */
package com.fenrazo.common.domain.enumeric;

/**
 * 结算记录的类型
 */
public enum SettleTypeCode {
	withdraw("提现"),
	income("收入"),
	recharge("充值"),
	output("支出");

	private String description;

	SettleTypeCode(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
