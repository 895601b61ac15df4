package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;

import java.util.Map;

/**
 * 船舶信息
 */
public class ScfShipData extends BaseData {

	private static final long serialVersionUID = -1L;
	private String shipName = ""; // 船名

	public ScfShipData() {
	}

	/**
	 * A null or empty map keeps the "" default, so a freight without "ship" still has a ship
	 * whose name is "".
	 */
	public ScfShipData(Map<String, Object> attributes) {
		if (attributes != null && !attributes.isEmpty()) {
			if (attributes.get("shipName") != null)
				this.shipName = (String) attributes.get("shipName");
		}
	}

	public String getShipName() {
		return shipName;
	}

	public void setShipName(String shipName) {
		this.shipName = shipName;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
