/*
 * Reports whether the SDK targets the test servers; Config reads it for its addresses and key.
 */
package com.pingan.bank.libs.fundverify;

/**
 * 环境配置
 */
public class Environment2 {
	/**
	 * 测试环境
	 */
	private static boolean testMode = false;
	
	/**
	 * 获取测试模式
	 */
	static boolean isTestMode() {
		return testMode;
	}
}
