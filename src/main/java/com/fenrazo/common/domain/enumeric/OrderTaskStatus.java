/*
 * Task states of an order, each with a label. The digits in each name do not follow the ordinals:
 * status4 is ordinal 1.
 */
package com.fenrazo.common.domain.enumeric;

/**
 * 订单任务状态。Read from "taskStatus" by constant name.
 */
public enum OrderTaskStatus {
	status1("待确认"),
	status4("待支付"),
	status8("待上传单证"),
	status10("待评价");

	private String description;

	OrderTaskStatus(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
