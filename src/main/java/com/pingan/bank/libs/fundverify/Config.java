/*
 * Holds the fixed settings shared by the SDK: the server base address, the encryption public key,
 * the screenshot switch and the endpoint addresses built from the base. The address and the key
 * are each chosen by Environment2.isTestMode() when the class is first initialised.
 */
package com.pingan.bank.libs.fundverify;

/**
 * 系统配置
 */
public class Config {
	/**
	 * URL Base
	 */
	final static String baseUrl = (Environment2.isTestMode() ? 
			"https://test.fundverify.example/corporbank/" : "https://www.fundverify.example/corporbank/");

	/**
	 * 加密公钥
	 */
	public final static String publicKey = (Environment2.isTestMode() ? 
			"C979990C2EB208766DD25E450F1ADBEBDAB9F1BD77D6EAFCC6CE801DED11AE37C0C90C93FCE2D0ADC04CB006FFC4EF561DE00B7CB24487861CB835304AADDEB5C6AF2FCBDD829EDFB9F822CFC2D8042F7179E2D96075F42B3787C864983B16B06C7A0085FE319B52877CEEB82A3EEDAF362319698B6E203BD4A4F41E253DA7C3" : 
		"D34E8935D58322F7D26F9F234F32367C4ABE364DFA0476D1711FD46DF7326FA86B94D728858377AA967CC2C1778AA2ED738F1F9FB91B0E7E8CD02671B033204330FB074C6E32F41B8AC6AE8EE0F0BCFDCBC820982BB477D4DF43C18B5005BFE8770A5353075C357107535ACB39AF95156349D6F705E770181A0034B1D2393F1B");
	
	/**
	 * 允许屏幕截屏
	 */
	static boolean allowScreenshots = false;
	
	/**
	 * Every endpoint is the base address plus a page name, so the test or production choice made
	 * for baseUrl carries to all of them. Because these are static finals, changing the mode after
	 * Config has loaded has no effect.
	 */
	public final static String customerUrl = baseUrl + "KH0007.do";
	public final static String VERIFY_PASSWORD_URL = baseUrl + "nonpartyVerify_sdk_V.do";
	public final static String SEND_CODE_URL = baseUrl + "nonpartyVerify_sdk_S.do";
	public final static String SET_PASSWORD_URL = baseUrl + "nonpartyVerify_sdk_SetPwd.do";
	public final static String MODIFY_PASSWORD_URL = baseUrl + "nonpartyVerify_sdk_ModifyPwd.do";
	public final static String RESET_PASSWORD_URL = baseUrl + "nonpartyVerify_sdk_ResetPwd.do";
	public final static String resultUrl = baseUrl + "nonpartyVerify_sdk_R.do";
	public final static String cancelUrl = baseUrl + "nonpartyVerify_sdk_C.do";
	public final static String transferUrl = baseUrl + "nonpartyVerify_sdk_T.do";
}
