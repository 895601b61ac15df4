package com.fenrazo.common.domain.enumeric;

/**
 * 是否押运。The plan forms preselect the second constant.
 */
public enum ScfEscortCode {
	escort("需要押运"),
	noEscort("不需要押运");

	private String description;

	ScfEscortCode(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
