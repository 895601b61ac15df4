/*
 * Carries a waybill summary built from a reply row map. The Map constructor copies each of the
 * three keys that is present and leaves the rest at their defaults.
 */
package com.fenrazo.common.domain.dto;

import java.util.Map;

/**
 * 运单简要信息: the ship, its state text and the quoted money. quoteMoney starts at 0.0, so it is
 * never null.
 */
public class SimpleFreightDTO extends BaseDto {
	private static final long serialVersionUID = 1L;

	private String cargoState; // 状态
	private String shipName; // 船名
	private Double quoteMoney = 0.0; // 报价

	public SimpleFreightDTO() {
		super();
	}

	public SimpleFreightDTO(Map<String, Object> map) {
		// With a null or empty map, cargoState and shipName stay null and quoteMoney stays 0.0.
		if (map != null && map.size() > 0) {
			if (map.get("cargoState") != null)
				cargoState = (String) map.get("cargoState");
			if (map.get("shipName") != null)
				shipName = (String) map.get("shipName");
			// ConvertData turns every JSON number into a Double, so a quote of 1200 arrives as
			// 1200.0 and the cast holds. A quote sent as a string would throw ClassCastException.
			if (map.get("quoteMoney") != null)
				quoteMoney = (Double) map.get("quoteMoney");
		}
	}

	public String getCargoState() {
		return cargoState;
	}

	public void setCargoState(String cargoState) {
		this.cargoState = cargoState;
	}

	public String getShipName() {
		return shipName;
	}

	public void setShipName(String shipName) {
		this.shipName = shipName;
	}

	public Double getQuoteMoney() {
		return quoteMoney;
	}

	public void setQuoteMoney(Double quoteMoney) {
		this.quoteMoney = quoteMoney;
	}
}
