package com.fenrazo.common.domain.enumeric;

/**
 * 货物管理类型。ordinary is the default of the price data classes; the plan form
 * preselects the second constant.
 */
public enum ScfGoodsMngType {
	ordinary("普通管理"),
	storage("仓储"),
	pledge("切结");

	private String description;

	ScfGoodsMngType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
