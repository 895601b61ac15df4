/*
 * Holds a cargo's id, name, type and port strings, filled either by the all-fields constructor or
 * from a loosely typed map. The map constructor copies only non-null entries and leaves the rest
 * null.
 */
package com.fenrazo.common.domain.dto;

import com.fenrazo.common.domain.enumeric.ScfCargoTypeCode;

import java.util.Map;

public class CargoPriceDTO extends BaseDto {

	private Long cargoId; // 货盘ID

	private String cargoName; // 货物名称

	private ScfCargoTypeCode cargoType; // 货物类型

	private String startPortData;

	private String endPortData;

	public Long getCargoId() {
		return cargoId;
	}

	public void setCargoId(Long cargoId) {
		this.cargoId = cargoId;
	}

	public String getCargoName() {
		return cargoName;
	}

	public void setCargoName(String cargoName) {
		this.cargoName = cargoName;
	}

	public ScfCargoTypeCode getCargoType() {
		return cargoType;
	}

	public void setCargoType(ScfCargoTypeCode cargoType) {
		this.cargoType = cargoType;
	}

	public String getStartPortData() {
		return startPortData;
	}

	public void setStartPortData(String startPortData) {
		this.startPortData = startPortData;
	}

	public String getEndPortData() {
		return endPortData;
	}

	public void setEndPortData(String endPortData) {
		this.endPortData = endPortData;
	}

	public CargoPriceDTO() {
	}

	public CargoPriceDTO(Long cargoId, String cargoName, ScfCargoTypeCode cargoType, String startPortData, String endPortData) {
		this.cargoId = cargoId;
		this.cargoName = cargoName;
		this.cargoType = cargoType;
		this.startPortData = startPortData;
		this.endPortData = endPortData;
	}

	public CargoPriceDTO(Map<String, Object> cargoMap) {
		// A null or empty map yields an object with every field null.
		if (null != cargoMap && !cargoMap.isEmpty()) {

			if (cargoMap.get("cargoId") != null) {
				// The id must arrive as a Double and is converted with longValue, which drops any
				// fraction, so 42.0 becomes 42L.
				this.cargoId = ((Double) cargoMap.get("cargoId")).longValue();
			}

			if (cargoMap.get("cargoName") != null) {
				this.cargoName = (String) cargoMap.get("cargoName");
			}

			if (cargoMap.get("cargoType") != null) {
				// Here cargoType is looked up by constant name, not by position as in CargoDTO. An
				// unknown name throws IllegalArgumentException and the constructor fails.
				this.cargoType = ScfCargoTypeCode.valueOf((String) cargoMap.get("cargoType"));
			}

			if (cargoMap.get("startPortData") != null) {
				this.startPortData = (String) cargoMap.get("startPortData");
			}

			if (cargoMap.get("endPortData") != null) {
				this.endPortData = (String) cargoMap.get("endPortData");
			}

		}

	}

}
