/*
 * Names the kinds of order task, each with its display label. Renaming a constant changes which
 * wire value it matches.
 */
package com.fenrazo.common.domain.enumeric;

/**
 * 订单任务项。Read from "itemName" by constant name.
 */
public enum ItemName {
	contract("合同确认"),
	freight("运费支付"),
	report("申报运费"),
	upload("上传磅单"),
	tips("系统提示"),
	evaluate("评价");

	private String description;

	ItemName(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
