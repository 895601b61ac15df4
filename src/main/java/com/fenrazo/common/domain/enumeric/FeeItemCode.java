/*
 * Lists the wallet fee items, each with the label shown to the user. BillDto maps a name to a
 * constant with valueOf, so an unknown name throws.
 */
package com.fenrazo.common.domain.enumeric;

/**
 * 钱包费项。Sent and read by constant name.
 */
public enum FeeItemCode {
	prefee("预付款"),
	inaccount("充值"),
	outaccount("提现"),
	face("扫码支付"),
	bona("诚约金"),
	guarantee("担保金"),
	charges("手续费"),
	used("使用费"),
	selfTranslate("转出"),
	cashsweep("划款");

	private String description;

	FeeItemCode(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
