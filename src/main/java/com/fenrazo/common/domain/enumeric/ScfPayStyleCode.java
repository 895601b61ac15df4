package com.fenrazo.common.domain.enumeric;

/**
 * 付款方式。A cargo without one shows position 3, platform payment.
 */
public enum ScfPayStyleCode {
	cash("现金"),
	transfer("银行转账"),
	acceptance("承兑汇票"),
	platform("平台支付");

	private String description;

	ScfPayStyleCode(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
