package com.fenrazo.common.domain.enumeric;

/**
 * 港口所在城市
 * <p>
 * code is what the port list and the add-port request carry. Demand data gives the city by
 * ordinal, so the declaration order is part of the wire format.
 */
public enum ScfPortCityCode {
	shanghai("SH", "上海"),

	nantong("NT", "南通"),

	zhangjiagang("ZJG", "张家港"),

	jiangyin("JY", "江阴"),

	zhenjiang("ZJ", "镇江"),

	nanjing("NJ", "南京"),

	wuhu("WH", "芜湖"),

	wuhan("WHN", "武汉"),

	ningbo("NB", "宁波"),

	other("QT", "其他");

	private String code; // 城市代码

	private String description; // 城市名称

	ScfPortCityCode(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
