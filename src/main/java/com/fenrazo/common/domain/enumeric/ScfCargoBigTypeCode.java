package com.fenrazo.common.domain.enumeric;

/**
 * 货物大类。Each has its own plan form: bulk the SH form, itemBulk JZH, container JZX.
 * <p>
 * CargoDTO reads it by ordinal, so the declaration order is part of the wire format.
 */
public enum ScfCargoBigTypeCode {
	bulk("大宗散货"),

	itemBulk("件杂货"),

	container("集装箱");

	private String description;

	ScfCargoBigTypeCode(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns null for any number outside 0..2 rather than throwing.
	 */
	public static ScfCargoBigTypeCode valueOf_Ordinal(int ordinal) {
		ScfCargoBigTypeCode[] values = ScfCargoBigTypeCode.values();
		if (ordinal >= 0 && ordinal < values.length) {
			return values[ordinal];
		} else {
			return null;
		}
	}
}
