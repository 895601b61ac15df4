package com.fenrazo.common.domain.dto;

import java.io.Serializable;

/**
 * Base of the DTOs. Serializable, so DTOs travel in intents; remark is shared by every subclass
 * and is part of the JSON Gson makes from them.
 */
public class BaseDto implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String remark; // 备注

	public BaseDto() {
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
