/*
 * Lists the units that freight is measured in, each with a Chinese label.
 */
package com.fenrazo.common.domain.enumeric;

/**
 * @see 运费的计量单位
 *
 */
public enum ScfMeasureCode {

	teu("个"),
	
	ton("吨"), 
	
	stere("方"), 
	
	piece("件"), 
	;
	
	private String description; // 描述

	ScfMeasureCode(String description){
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * Looks a unit up by its position in declaration order. For example, 1 gives ton's label "吨",
	 * and -1 or 4 gives the empty string.
	 */
	public static String getDescription(int i) {
		ScfMeasureCode[] codes = ScfMeasureCode.values();
		if(i>=0 && i<codes.length) {
			return codes[i].getDescription();
		}
		return "";
	}
}
