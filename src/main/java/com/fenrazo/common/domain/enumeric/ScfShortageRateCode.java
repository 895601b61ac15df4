/*
 * Enumerates the allowed shortage rates, pairing each numeric calvalue with a display description.
 * getMaps builds one map per constant, in declaration order, holding ordinal, name, calvalue and
 * description.
 */
package com.fenrazo.common.domain.enumeric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum ScfShortageRateCode {
	milliZero(0.000, "无货差"), milliOne(0.001, "1‰"), milliTwo(0.002, "2‰"), milliThree(0.003, "3‰"), milliFour(0.004, "4‰"), milliFive(0.005, "5‰");

	/**
	 * Stored as a fraction, not a per-mille count: milliThree holds 0.003, and 0.003 × 1000 = 3.
	 */
	private Double calvalue;
	private String description;

	/**
	 * 获得缺省的Map类型的结果
	 */
	public static List<Map<String, Object>> getMaps() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (ScfShortageRateCode it : ScfShortageRateCode.values()) {
			list.add(it.getMap());
		}
		return list;
	}

	/**
	 * 获得当前enum的Map类型
	 */
	public Map<String, Object> getMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Because constants are declared in ascending order, the ordinal equals the per-mille
		// count, for example milliZero gives 0 and milliFive gives 5.
		map.put("no", this.ordinal());
		map.put("name", this.name());
		map.put("calvalue", this.calvalue);
		map.put("description", this.description);
		return map;
	}

	private ScfShortageRateCode(Double calvalue, String description) {
		this.calvalue = calvalue;
		this.description = description;
	}

	public Double getCalvalue() {
		return this.calvalue;
	}

	public String getDescription() {
		return this.description;
	}
}
