package com.fenrazo.common.domain.enumeric;

/**
 * 支付状态
 * <p>
 * description is the plain state; remark is the wording for money going out (outaccount) and
 * remark2 for money coming in (inaccount).
 */
public enum PayStatusCode {
	WAIT_PAY("待支付", "待转出", "待入账"),

	TRADE_ING("交易中", "转出中", "入账中"),

	WAIT_CONFIRM("待确认", "转出待确认", "入账待确认"),

	TRADE_SUCCESS("交易成功", "已转出", "已入账"),

	TRADE_FAIL("交易失败", "转出失败", "入账失败"),

	TRADE_CLOSED("交易关闭", "转出关闭", "入账关闭");

	private String description; // 描述

	private String remark; // 转出时的说明

	private String remark2; // 入账时的说明

	PayStatusCode(String description, String remark, String remark2) {
		this.description = description;
		this.remark = remark;
		this.remark2 = remark2;
	}

	public String getDescription() {
		return description;
	}

	public String getRemark() {
		return remark;
	}

	public String getRemark2() {
		return remark2;
	}
}
