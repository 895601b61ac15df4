/*
 * Lists the three rating levels, good, middle and bad, each with a Chinese label.
 */
package com.fenrazo.common.domain.enumeric;

public enum ScfEvaluateCode {
	good("好"), 
	ok("中"),
	bad("差");
	
	private String description;

	public String getDescription() {
		return description;
	}

	ScfEvaluateCode(String description){
		this.description = description;
	}
}
