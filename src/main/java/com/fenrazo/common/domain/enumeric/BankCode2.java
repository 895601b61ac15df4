package com.fenrazo.common.domain.enumeric;

/**
 * 支持绑定的银行
 * <p>
 * code is the bank's short code (the pay screen appends "-D" for a debit card); icon is the path
 * of the bank's logo on the image host.
 */
public enum BankCode2 {
	icbc("中国工商银行", "ICBC", "/images/bank/icbc.png"),

	abc("中国农业银行", "ABC", "/images/bank/abc.png"),

	boc("中国银行", "BOC", "/images/bank/boc.png"),

	ccb("中国建设银行", "CCB", "/images/bank/ccb.png"),

	comm("交通银行", "COMM", "/images/bank/comm.png"),

	cmb("招商银行", "CMB", "/images/bank/cmb.png"),

	spabank("平安银行", "SPABANK", "/images/bank/spabank.png");

	private String description; // 银行名称

	private String code; // 银行代码

	private String icon; // 图标路径

	BankCode2(String description, String code, String icon) {
		this.description = description;
		this.code = code;
		this.icon = icon;
	}

	public String getDescription() {
		return description;
	}

	public String getCode() {
		return code;
	}

	public String getIcon() {
		return icon;
	}
}
