/*
 * Carries one cargo record: identifiers, publish and laydate strings, dispatch, bind and read
 * counters, enum codes, port strings and a list of order entries. Build it empty and fill it
 * through setters, or pass a map of loosely typed values to the map constructor. The map
 * constructor copies only keys whose values are non-null, converting numbers and codes as it goes.
 * Fields absent from the map keep their defaults: null for references, 0 for ints, and an empty
 * order list.
 */
package com.fenrazo.common.domain.dto;

import com.fenrazo.common.domain.enumeric.CargoSubType;
import com.fenrazo.common.domain.enumeric.ScfCargoBigTypeCode;
import com.fenrazo.common.domain.enumeric.ScfCargoTypeCode;
import com.fenrazo.common.domain.enumeric.ScfFreightCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CargoDTO extends BaseDto {

	/**
	 * Starts as an empty list, so getOrderDtos returns a usable list until setOrderDtos replaces
	 * it. The setter stores the given reference as is, including null.
	 */
	private List<OrderTakingShipDto> orderDtos = new ArrayList<OrderTakingShipDto>();

	private String cargoGroupId;

	private String cargoId;// 货盘ID

	private int cargoPriceNum;// 要求有几条报价

	private String publishTime;

	private String layStartDate;

	private String layEndDate;

	private int dispatchCount;
	private int bindCount;
	private int readCount;

	private ScfFreightCode scfFreightCode; // 运价代码

	private ScfCargoBigTypeCode cargoBigType;

	private ScfCargoTypeCode cargoType;

	private String cargoName; // 货物名称

	private String startPortData;

	private String endPortData;

	private CargoSubType cargoSubType;

	public CargoDTO() {
	}

	@SuppressWarnings("unchecked")
	public CargoDTO(Map<String, Object> cargoMap) {
		// A null or empty map leaves every field at its default instead of failing.
		if (null != cargoMap && !cargoMap.isEmpty()) {

			if (cargoMap.get("cargoGroupId") != null) {
				this.cargoGroupId = (String) cargoMap.get("cargoGroupId");
			}

			if (cargoMap.get("cargoId") != null) {
				this.cargoId = (String) cargoMap.get("cargoId");
			}

			// Numeric values must arrive as Double, and any other Number subclass throws
			// ClassCastException. intValue drops the fraction, so 3.9 becomes 3.
			if (cargoMap.get("cargoPriceNum") != null) {
				this.cargoPriceNum = ((Double) cargoMap.get("cargoPriceNum")).intValue();
			}

			if (cargoMap.get("publishTime") != null) {
				this.publishTime = (String) cargoMap.get("publishTime");
			}

			if (cargoMap.get("layStartDate") != null) {
				this.layStartDate = (String) cargoMap.get("layStartDate");
			}

			if (cargoMap.get("layEndDate") != null) {
				this.layEndDate = (String) cargoMap.get("layEndDate");
			}

			if (cargoMap.get("dispatchCount") != null) {
				this.dispatchCount = ((Double) cargoMap.get("dispatchCount")).intValue();
			}

			if (cargoMap.get("bindCount") != null) {
				this.bindCount = ((Double) cargoMap.get("bindCount")).intValue();
			}

			if (cargoMap.get("readCount") != null) {
				this.readCount = ((Double) cargoMap.get("readCount")).intValue();
			}

			if (cargoMap.get("scfFreightCode") != null) {
				// The number is used as a position in ScfFreightCode.values(), so 2.0 selects the
				// third constant in declaration order. A value outside 0..length-1 throws
				// ArrayIndexOutOfBoundsException, and reordering the enum changes which code is
				// chosen.
				this.scfFreightCode = ScfFreightCode.values()[((Double) cargoMap.get("scfFreightCode")).intValue()];
			}

			if (cargoMap.get("cargoBigType") != null) {
				// The big type is resolved by passing the truncated int to
				// ScfCargoBigTypeCode.valueOf_Ordinal rather than by indexing values() directly.
				this.cargoBigType = ScfCargoBigTypeCode.valueOf_Ordinal(((Double) cargoMap.get("cargoBigType")).intValue());
			}

			if (cargoMap.get("cargoType") != null) {
				// This uses the same positional lookup as scfFreightCode, so the declaration order
				// of ScfCargoTypeCode constants must match the numbers the map supplies.
				this.cargoType = ScfCargoTypeCode.values()[((Double) cargoMap.get("cargoType")).intValue()];
			}

			if (cargoMap.get("cargoName") != null) {
				this.cargoName = (String) cargoMap.get("cargoName");
			}

			if (cargoMap.get("startPortData") != null) {
				this.startPortData = (String) cargoMap.get("startPortData");
			}

			if (cargoMap.get("endPortData") != null) {
				this.endPortData = (String) cargoMap.get("endPortData");
			}

			// remark goes into the field inherited from BaseDto and is also read as the name of a
			// CargoSubType constant.
			if (cargoMap.get("remark") != null) {
				this.remark = (String) cargoMap.get("remark");
				try {
					// An empty remark is still stored, but no lookup is attempted, so cargoSubType
					// stays null.
					if (!this.remark.equals("")) {
						// valueOf needs the exact constant name, case included; a remark that
						// matches no constant raises IllegalArgumentException.
						this.cargoSubType = CargoSubType.valueOf((String) cargoMap.get("remark"));
					}
				} catch (IllegalArgumentException e) {
					// The failed lookup is only printed, so the object still builds with remark
					// set and cargoSubType null.
					e.printStackTrace();
				}
			}

		}

	}

	public String getCargoGroupId() {
		return cargoGroupId;
	}

	public void setCargoGroupId(String cargoGroupId) {
		this.cargoGroupId = cargoGroupId;
	}

	public int getCargoPriceNum() {
		return cargoPriceNum;
	}

	public void setCargoPriceNum(int cargoPriceNum) {
		this.cargoPriceNum = cargoPriceNum;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getLayStartDate() {
		return layStartDate;
	}

	public void setLayStartDate(String layStartDate) {
		this.layStartDate = layStartDate;
	}

	public String getLayEndDate() {
		return layEndDate;
	}

	public void setLayEndDate(String layEndDate) {
		this.layEndDate = layEndDate;
	}

	public int getDispatchCount() {
		return dispatchCount;
	}

	public void setDispatchCount(int dispatchCount) {
		this.dispatchCount = dispatchCount;
	}

	public int getBindCount() {
		return bindCount;
	}

	public void setBindCount(int bindCount) {
		this.bindCount = bindCount;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public ScfFreightCode getScfFreightCode() {
		return scfFreightCode;
	}

	public void setScfFreightCode(ScfFreightCode scfFreightCode) {
		this.scfFreightCode = scfFreightCode;
	}

	public String getCargoId() {
		return cargoId;
	}

	public void setCargoId(String cargoId) {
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

	public CargoSubType getCargoSubType() {
		return cargoSubType;
	}

	public void setCargoSubType(CargoSubType cargoSubType) {
		this.cargoSubType = cargoSubType;
	}

	public ScfCargoBigTypeCode getCargoBigType() {
		return cargoBigType;
	}

	public void setCargoBigType(ScfCargoBigTypeCode cargoBigType) {
		this.cargoBigType = cargoBigType;
	}

	/**
	 * @return the orderDtos
	 */
	public List<OrderTakingShipDto> getOrderDtos() {
		// Returns the stored list itself, so a caller adding to it changes this object's contents.
		return orderDtos;
	}

	/**
	 * @param orderDtos the orderDtos to set
	 */
	public void setOrderDtos(List<OrderTakingShipDto> orderDtos) {
		this.orderDtos = orderDtos;
	}

}
