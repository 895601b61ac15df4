package com.fenrazo.common.domain.enumeric;

import java.util.HashMap;
import java.util.Map;

/**
 * 货盘、运单的状态
 * <p>
 * Some replies carry the ordinal instead of the name, so the declaration order is part of the
 * wire format: append new constants at the end.
 */
public enum ScfFreightCode {
	edit("暂停发布"),

	published("已发布"),

	rushed("抢单中"),

	sended("已派单"),

	entered("已确认"),

	loading("装货中"),

	transporting("运输中"),

	close("已关闭");

	private String description;

	ScfFreightCode(String description) {
		this.description = description;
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

	/**
	 * Returns null for any number outside the declared range rather than throwing.
	 */
	public static ScfFreightCode valueOf_Ordinal(int ordinal) {
		ScfFreightCode[] values = ScfFreightCode.values();
		if (ordinal >= 0 && ordinal < values.length) {
			return values[ordinal];
		} else {
			return null;
		}
	}
}
