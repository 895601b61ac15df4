/*
 * Defines the three participant roles, each with a description label. getMaps walks values() in
 * declaration order and calls getMap on each, so the "no" entries equal ordinals 0 to 2, which
 * valueOf_Ordinal turns back into constants.
 */
package com.fenrazo.common.domain.enumeric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum ScfRoleCode {
	cargo("货方"), ship("船方"), platform("平台");

	private String description;

	/**
	 * 获得缺省的Map类型的结果
	 */
	public static List<Map<String, Object>> getMaps() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (ScfRoleCode it : ScfRoleCode.values()) {
			list.add(it.getMap());
		}
		return list;
	}

	/**
	 * 获得当前enum的Map类型
	 */
	public Map<String, Object> getMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("no", this.ordinal());
		map.put("name", this.name());
		map.put("description", this.description);
		return map;
	}

	private ScfRoleCode(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	/**
	 * Returns null rather than throwing for an ordinal out of range, so -1 or 3 both give null.
	 */
	public static ScfRoleCode valueOf_Ordinal(int ordinal) {
		ScfRoleCode[] values = ScfRoleCode.values();
		if (ordinal >= 0 && ordinal < ScfRoleCode.values().length) {
			return values[ordinal];
		} else {
			return null;
		}
	}
}
