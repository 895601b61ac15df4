/*
 * Lists the ship image categories, each paired with a fixed description label; declaration order
 * sets each constant's ordinal.
 */
package com.fenrazo.common.domain.enumeric;

public enum ScfShipImageTypeCode {
	certificate("船舶检验证书簿ZSB-1"), cabin("船舶主要项目ZSB-1/4"), leftside("内河船舶适航证书ZSH"), rightside("产权证书登记项目页"), cab("AIS标识码证书"), panorama(
			"船舶侧面照"), agentbook("委托书");

	private String description;

	public String getDescription() {
		return this.description;
	}

	private ScfShipImageTypeCode(String description) {
		this.description = description;
	}

}
