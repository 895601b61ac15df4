/*
 * Lists the payment modes: unknown, wallet and quick pay, each with a Chinese label.
 */
package com.fenrazo.common.domain.enumeric;

public enum ScfPayModeCode {

	unknown("未知"), // 未知
	
	walletpay("钱包支付"), 
	
	fastpay("快捷支付");// 快捷支付
	
	private String description; // 描述

	ScfPayModeCode(String description){
		this.description = description; 
	}
	
	public String getDescription() {
		return description;
	}
}
