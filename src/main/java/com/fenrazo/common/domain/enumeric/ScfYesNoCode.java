/*
 * Models a yes/no flag with ordinals no = 0 and yes = 1, looked up either by ordinal or by
 * description text.
 */
package com.fenrazo.common.domain.enumeric;

public enum ScfYesNoCode {
	no("否"), yes("是");

	private String description;

	private ScfYesNoCode(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public static ScfYesNoCode valueOf_Ordinal(int ordinal) {
		ScfYesNoCode[] values = ScfYesNoCode.values();
		if (ordinal >= 0 && ordinal < ScfYesNoCode.values().length) {
			return values[ordinal];
		} else {
			return null;
		}
	}

	/**
	 * Matches the exact description label, not the constant name, so "yes" returns null; null or
	 * empty input returns null before scanning.
	 */
	public static ScfYesNoCode find(String temp) {
		if (temp == null || temp.equals(""))
			return null;
		for (ScfYesNoCode acc : ScfYesNoCode.values()) {
			if (acc.getDescription().equals(temp))
				return acc;
		}
		return null;
	}
}
