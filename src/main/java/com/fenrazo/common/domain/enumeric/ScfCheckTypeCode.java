/*
 * Lists the purposes a verification code can be sent for, each with a Chinese label.
 */
package com.fenrazo.common.domain.enumeric;

/**
 * 验证码的类型
 *
 */
public enum ScfCheckTypeCode {
	
	register("注册"), // 注册 
	
	findPassword("找回密码"), // 找回密码
	
	login("登录");// 登录
	
	/**
	 * Chinese label returned by getDescription.
	 */
	private String description; // 描述

	ScfCheckTypeCode(String description){
		this.description = description; 
	}
	
	public String getDescription() {
		return description;
	}
}
