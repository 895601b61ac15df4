/*
 * Lists the payment period terms: per voyage, at project end, or after 30, 60 or 90 days, each
 * with a Chinese label.
 */
package com.fenrazo.common.domain.enumeric;

/**
 * @see 条款代码
 *
 */
public enum ScfPayPeriodCode {

	sailline("每航次"),
	
	project("项目结束"), 
	
	month("30天"), 
	
	dblmonth("60天"), 
	
	quarter("90天");
	
	private String description; // 描述

	ScfPayPeriodCode(String description){
		this.description = description; 
	}
	
	public String getDescription() {
		return description;
	}
}
