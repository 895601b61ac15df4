package com.fenrazo.common.domain.enumeric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 货物类型, each belonging to one ScfCargoBigTypeCode.
 * <p>
 * number is how many TEU one unit counts as; the container form multiplies it by the number of
 * boxes (a 40-foot box counts twice). CargoDTO reads this enum by ordinal, so append new
 * constants at the end.
 */
public enum ScfCargoTypeCode {
	coal("煤炭", ScfCargoBigTypeCode.bulk, 1),

	ore("矿石", ScfCargoBigTypeCode.bulk, 1),

	sand("黄沙", ScfCargoBigTypeCode.bulk, 1),

	stone("石子", ScfCargoBigTypeCode.bulk, 1),

	grain("粮食", ScfCargoBigTypeCode.bulk, 1),

	cement("水泥", ScfCargoBigTypeCode.bulk, 1),

	steel("钢材", ScfCargoBigTypeCode.itemBulk, 1),

	timber("木材", ScfCargoBigTypeCode.itemBulk, 1),

	equipment("设备", ScfCargoBigTypeCode.itemBulk, 1),

	bagged("袋装货", ScfCargoBigTypeCode.itemBulk, 1),

	container20e("20英尺吉箱", ScfCargoBigTypeCode.container, 1),

	container20f("20英尺重箱", ScfCargoBigTypeCode.container, 1),

	container40e("40英尺吉箱", ScfCargoBigTypeCode.container, 2),

	container40f("40英尺重箱", ScfCargoBigTypeCode.container, 2);

	private String description;

	private ScfCargoBigTypeCode cargoBigType;

	private int number;

	ScfCargoTypeCode(String description, ScfCargoBigTypeCode cargoBigType, int number) {
		this.description = description;
		this.cargoBigType = cargoBigType;
		this.number = number;
	}

	/**
	 * The types of one big type, in declaration order; the forms' spinner positions follow it.
	 */
	public static List<ScfCargoTypeCode> getCodesByCargoBigType(ScfCargoBigTypeCode cargoBigType) {
		List<ScfCargoTypeCode> list = new ArrayList<ScfCargoTypeCode>();
		for (ScfCargoTypeCode code : ScfCargoTypeCode.values()) {
			if (code.cargoBigType == cargoBigType) {
				list.add(code);
			}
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

	public String getDescription() {
		return description;
	}

	public int getNumber() {
		return number;
	}
}
