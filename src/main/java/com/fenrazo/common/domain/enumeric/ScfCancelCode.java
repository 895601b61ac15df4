package com.fenrazo.common.domain.enumeric;

import java.util.HashMap;
import java.util.Map;

/**
 * 取消运单时诚约金的去向
 */
public enum ScfCancelCode {
	toSelves("诚约金各自退回"),

	toCargo("诚约金归货方"),

	toShip("诚约金归船方");

	private String description;

	ScfCancelCode(String description) {
		this.description = description;
	}

	/**
	 * 获得当前enum的Map类型
	 */
	public Map<String, Object> getMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		// "no" is the ordinal, so reordering the constants changes the number sent.
		map.put("no", this.ordinal());
		map.put("name", this.name());
		map.put("description", this.description);
		return map;
	}

	public String getDescription() {
		return description;
	}
}
