/*
 * Lists five weight float rates, each pairing a percent label with a fraction from 0.1 to 0.5. It
 * can turn them into plain maps carrying ordinal, name, fraction and label.
 */
package com.fenrazo.common.domain.enumeric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 重量上浮率
 * 
 */
public enum WeightFloatCode {

	//上浮一成宽限、上浮两成宽限、上浮三成宽限、上浮四成宽限、上浮五成宽限
	f10("10%", 0.1d),f20("20%", 0.2d),f30("30%", 0.3d),
	f40("40%", 0.4d),f50("50%", 0.5d);

	private String description;
	private double calvalue;

	/**
	 * Builds one map per constant in declaration order, so "no" runs from 0 for f10 to 4 for f50.
	 */
	public static List<Map<String,Object>> getMaps(){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		for(WeightFloatCode code : WeightFloatCode.values()){
			list.add(code.getMap());
		}
		return list;
	}
	public Map<String,Object> getMap(){
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("no", this.ordinal());
		map.put("name", this.name());
		// The fraction goes in as a boxed Double, so f30 yields 0.3 under "calvalue".
		map.put("calvalue", this.calvalue);
		map.put("description", this.description);
		return map;
	}
	private WeightFloatCode(String description,double calvalue) {
		this.description = description;
		this.calvalue = calvalue;
	}

	public String getDescription() {
		return description;
	}
	
	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public Double getCalvalue() {
		return calvalue;
	}
}
