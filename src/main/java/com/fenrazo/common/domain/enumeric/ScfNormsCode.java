/*
 * Lists the container norms for entrusted transport quantities, each pairing a short label
 * (description) with longer Chinese wording (remark).
 */
package com.fenrazo.common.domain.enumeric;

/**
 * @see 委托数量运输标准代码
 *
 */
public enum ScfNormsCode { 
	container20e("20’E", "20英尺吉箱"), 
	
	container20f("20’F", "20英尺重箱"), 
	
	container40e("40’E", "40英尺吉箱"), 
	
	container40f("40’F", "40英尺重箱"); 
	
	private String description; // 描述
	
	/**
	 * The long form of the same norm, read through getRemark.
	 */
	private String remark; // 説明
	
	ScfNormsCode(String description, String remark){
		this.description = description; 
		this.remark = remark;
	}
	
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the long wording, while getDescription returns the short label such as 20’E.
	 */
	public String getRemark() {
		return remark;
	}
}
