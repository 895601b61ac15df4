/*
 * Settlement deadlines counted from unloading (at once, or after 7, 15 or 30 days), each with its
 * label.
 */
package com.fenrazo.common.domain.enumeric;

/**
 * 结算期限
 */
public enum SettlementTerm {
	onUnload("卸货后结清"),
	days7("卸货后7天"),
	days15("卸货后15天"),
	days30("卸货后30天");

	private String description;

	SettlementTerm(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
