/*
 * States of a deposit or guarantee sum (unpaid, paid, frozen or refunded), each with its display
 * label.
 */
package com.fenrazo.common.domain.enumeric;

/**
 * 定金、担保金的状态。Read by constant name.
 */
public enum ScfMoneyStatus {
	unpaid("未支付"),
	paid("已支付"),
	frozen("已冻结"),
	refunded("已退还");

	private String description;

	ScfMoneyStatus(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
