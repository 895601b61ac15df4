package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;

import java.util.Map;

/**
 * 港口: its number and its name.
 */
public class ScfPortData extends BaseData {

	private static final long serialVersionUID = -1L;
	private String portNo = ""; // 港口编号
	private String portName = ""; // 港口名称

	public ScfPortData() {
	}

	/**
	 * A null or empty map keeps the "" defaults; so does a missing key.
	 */
	public ScfPortData(Map<String, Object> attributes) {
		if (attributes != null && !attributes.isEmpty()) {
			if (attributes.get("portNo") != null)
				this.portNo = (String) attributes.get("portNo");
			if (attributes.get("portName") != null)
				this.portName = (String) attributes.get("portName");
		}
	}

	public String getPortNo() {
		return portNo;
	}

	public String getPortName() {
		return portName;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
