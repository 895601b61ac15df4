package com.fenrazo.common.domain.enumeric;

/**
 * 公司证件类型。The spinner lists these in declaration order.
 */
public enum FinCompanyCertTypeCode {
	creditCode("统一社会信用代码证"),
	license("营业执照"),
	orgCode("组织机构代码证");

	private String description;

	FinCompanyCertTypeCode(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
