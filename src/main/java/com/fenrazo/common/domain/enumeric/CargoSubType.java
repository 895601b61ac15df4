package com.fenrazo.common.domain.enumeric;

/**
 * 货盘的类别。The name doubles as the remark string the DTOs read it from.
 */
public enum CargoSubType {
	plan("订单"),
	simple("简盘"),
	web("网页发布");

	private String description;

	CargoSubType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
