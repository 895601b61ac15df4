/*
 * Two demand kinds, a cargo-source request or contacting the platform, each with a label.
 */
package com.fenrazo.common.domain.enumeric;

/**
 * 需求类型
 */
public enum ScfDemandType {
	cargoDemand("货源需求"),
	contact("联系平台");

	private String description;

	ScfDemandType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
