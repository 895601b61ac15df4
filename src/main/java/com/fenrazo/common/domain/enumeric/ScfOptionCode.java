/*
 * Lists the actions that can be taken on a waybill, and turns them into plain maps for callers
 * that need simple key–value data.
 */
package com.fenrazo.common.domain.enumeric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum ScfOptionCode {
	send("派单"),
	rush("抢单"),
	audit("交诚约金选船"),
	recede("撤回运单"),
	back("退回运单"),
	enter("交诚约金确认运单"),
	surety("交担保金"),
	arrive("船舶到港"),
	loadover("装货完毕"),
	evaluate("评价"),
	beef("申诉"),
	unbeef("取消申诉"),
	cancel("取消运单");
	
	private String description; // 描述

	/**
	 * Builds one map per constant, in declaration order, so the list index matches each entry's
	 * "no".
	 */
	public static List<Map<String, Object>> getMaps() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		ScfOptionCode[] optionCodes = ScfOptionCode.values();
		for(ScfOptionCode optionCode : optionCodes) {
			list.add(optionCode.getMap());
		}
		return list;
	}
	
	/**
	 * Builds a new map on each call holding the ordinal, the constant name and the label. For
	 * example, cancel gives no 12, name "cancel" and description "取消运单".
	 */
	public Map<String, Object> getMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("no", ordinal());
		map.put("name", name());
		map.put("description", description);
		return map;
	}
	
	ScfOptionCode(String description){
		this.description = description;
	}
	
	public String getDescription() { 
		return description;
	}
}
