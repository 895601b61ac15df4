package com.fenrazo.common.domain;

import java.io.Serializable;

/**
 * Base of the scfreight data classes. It adds no fields, only makes them Serializable.
 */
public class BaseData implements Serializable {

	private static final long serialVersionUID = -1L;

	public BaseData() {
	}
}
