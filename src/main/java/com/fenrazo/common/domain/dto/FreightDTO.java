/*
 * Holds one freight record: cargo and ship details, loading and unloading time strings, freight
 * and surety amounts, payment states per party, port strings, the two parties, and a countdown. It
 * is filled by the long positional constructor, by setters, or from a loosely typed map. The map
 * constructor converts each non-null entry, reading numbers as Double and enum codes by constant
 * name. Only the map constructor derives invalidTime, turning the remaining seconds in restTime
 * into an absolute millisecond timestamp taken at construction.
 */
package com.fenrazo.common.domain.dto;

import com.fenrazo.common.domain.enumeric.ScfCargoTypeCode;
import com.fenrazo.common.domain.enumeric.ScfMoneyStatus;
import com.fenrazo.common.domain.enumeric.ScfYesNoCode;

import java.util.Map;

public class FreightDTO extends BaseDto {

	private Long freightId;// 运单ID

	private String cargoName;// 货物名称

	private ScfCargoTypeCode cargoType;// 货物类型

	private String shipState;// 船舶状态

	private String cargoState;// 货物状态

	private String shipName; // 船舶名称

	private String upTime; // 装货时间

	private String downTime; // 卸货时间

	private Double deposit;// 运费

	private ScfMoneyStatus cargoDepositState;// 货主支付状态

	private ScfMoneyStatus shipDepositState;// 船东支付状态

	private Double surety;// 保证金

	private String startPortData; // 装货港

	private String endPortData; // 卸货港

	private ScfYesNoCode mdfSurety;// 保证金是否有调整

	private ScfMoneyStatus suretyState;// 保证金支付状态

	private String owner; // 货主

	private String master;// 船东

	/**
	 * Both start at 0 rather than null, so the getters return 0 when no source supplied a value.
	 */
	private Long restTime = Long.valueOf(0L);// 剩余时间
	/**
	 * invalidTime is computed only in the map constructor; the positional constructor and
	 * setRestTime leave it unchanged.
	 */
	private Long invalidTime = Long.valueOf(0L);// 失效时间

	public FreightDTO() {
	}

	/**
	 * Several parameters share a type, including three ScfMoneyStatus states, two Doubles and many
	 * Strings, so swapped arguments still compile and callers must follow this exact order.
	 * restTime is stored, but invalidTime stays at 0.
	 */
	public FreightDTO(Long freightId, String cargoName, ScfCargoTypeCode cargoType, String shipState, String cargoState, String shipName, String upTime,
			String downTime, Double deposit, ScfMoneyStatus cargoDepositState, ScfMoneyStatus shipDepositState, Double surety, ScfMoneyStatus suretyState,
			String startPortData, String endPortData, ScfYesNoCode mdfSurety, String owner, String master, Long restTime) {

		this.freightId = freightId;
		this.cargoName = cargoName;
		this.cargoType = cargoType;
		this.shipState = shipState;
		this.cargoState = cargoState;
		this.shipName = shipName;
		this.upTime = upTime;
		this.downTime = downTime;
		this.deposit = deposit;
		this.cargoDepositState = cargoDepositState;
		this.shipDepositState = shipDepositState;
		this.surety = surety;
		this.startPortData = startPortData;
		this.endPortData = endPortData;
		this.mdfSurety = mdfSurety;
		this.suretyState = suretyState;
		this.owner = owner;
		this.master = master;
		this.restTime = restTime;
	}

	@SuppressWarnings("unchecked")
	public FreightDTO(Map<String, Object> freightMap) {
		// A null or empty map skips all conversion, so restTime and invalidTime both stay 0.
		if (null != freightMap && !freightMap.isEmpty()) {

			if (freightMap.get("freightId") != null) {
				// Ids arrive as Double; longValue drops any fraction, so 1001.0 becomes 1001L.
				this.freightId = ((Double) freightMap.get("freightId")).longValue();
			}

			if (freightMap.get("cargoName") != null) {
				this.cargoName = (String) freightMap.get("cargoName");
			}

			if (freightMap.get("cargoType") != null) {
				// Enum fields here are looked up by constant name. An unrecognised name throws
				// IllegalArgumentException, which nothing here catches, so the whole construction
				// fails.
				this.cargoType = ScfCargoTypeCode.valueOf((String) freightMap.get("cargoType"));
			}

			if (freightMap.get("shipState") != null) {
				this.shipState = (String) freightMap.get("shipState");
			}

			if (freightMap.get("cargoState") != null) {
				this.cargoState = (String) freightMap.get("cargoState");
			}

			if (freightMap.get("shipName") != null) {
				this.shipName = (String) freightMap.get("shipName");
			}

			if (freightMap.get("upTime") != null) {
				this.upTime = (String) freightMap.get("upTime");
			}

			if (freightMap.get("downTime") != null) {
				this.downTime = (String) freightMap.get("downTime");
			}

			if (freightMap.get("deposit") != null) {
				// Amounts are kept as Double unchanged, so the cast throws ClassCastException if
				// the map holds any other Number type.
				this.deposit = (Double) freightMap.get("deposit");
			}

			if (freightMap.get("cargoDepositState") != null) {
				this.cargoDepositState = ScfMoneyStatus.valueOf((String) freightMap.get("cargoDepositState"));
			}

			if (freightMap.get("shipDepositState") != null) {
				this.shipDepositState = ScfMoneyStatus.valueOf((String) freightMap.get("shipDepositState"));
			}

			if (freightMap.get("surety") != null) {
				this.surety = (Double) freightMap.get("surety");
			}

			if (freightMap.get("startPortData") != null) {
				this.startPortData = (String) freightMap.get("startPortData");
			}

			if (freightMap.get("endPortData") != null) {
				this.endPortData = (String) freightMap.get("endPortData");
			}

			if (freightMap.get("mdfSurety") != null) {
				this.mdfSurety = ScfYesNoCode.valueOf((String) freightMap.get("mdfSurety"));
			}

			if (freightMap.get("suretyState") != null) {
				this.suretyState = ScfMoneyStatus.valueOf((String) freightMap.get("suretyState"));
			}

			if (freightMap.get("owner") != null) {
				this.owner = (String) freightMap.get("owner");
			}

			if (freightMap.get("master") != null) {
				this.master = (String) freightMap.get("master");
			}

			if (freightMap.get("restTime") != null) {
				// The remaining time is truncated to whole units before use; for example, 90.6
				// becomes 90.
				this.restTime = ((Double) freightMap.get("restTime")).longValue();
			}

			// restTime starts at 0 and is only ever replaced by a long here, so this branch runs
			// for any non-empty map. Without a restTime key, invalidTime equals the current time.
			if (null != restTime) {
				// Treats restTime as seconds: with restTime 90 and the clock at 1,000,000 ms,
				// invalidTime becomes 90 * 1000 + 1,000,000 = 1,090,000 ms. This fixes the
				// deadline at construction rather than recomputing it later.
				this.invalidTime = Long.valueOf(this.restTime * 1000L + System.currentTimeMillis());
			}
		}
	}

	public Long getFreightId() {
		return freightId;
	}

	public void setFreightId(Long freightId) {
		this.freightId = freightId;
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

	public String getShipState() {
		return shipState;
	}

	public void setShipState(String shipState) {
		this.shipState = shipState;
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

	public String getUpTime() {
		return upTime;
	}

	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}

	public String getDownTime() {
		return downTime;
	}

	public void setDownTime(String downTime) {
		this.downTime = downTime;
	}

	public Double getDeposit() {
		return deposit;
	}

	public void setDeposit(Double deposit) {
		this.deposit = deposit;
	}

	public ScfMoneyStatus getCargoDepositState() {
		return cargoDepositState;
	}

	public void setCargoDepositState(ScfMoneyStatus cargoDepositState) {
		this.cargoDepositState = cargoDepositState;
	}

	public ScfMoneyStatus getShipDepositState() {
		return shipDepositState;
	}

	public void setShipDepositState(ScfMoneyStatus shipDepositState) {
		this.shipDepositState = shipDepositState;
	}

	public Double getSurety() {
		return surety;
	}

	public void setSurety(Double surety) {
		this.surety = surety;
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

	public ScfYesNoCode getMdfSurety() {
		return mdfSurety;
	}

	public void setMdfSurety(ScfYesNoCode mdfSurety) {
		this.mdfSurety = mdfSurety;
	}

	public ScfMoneyStatus getSuretyState() {
		return suretyState;
	}

	public void setSuretyState(ScfMoneyStatus suretyState) {
		this.suretyState = suretyState;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getMaster() {
		return master;
	}

	public void setMaster(String master) {
		this.master = master;
	}

	public Long getRestTime() {
		return restTime;
	}

	public void setRestTime(Long restTime) {
		// Changing restTime here does not update invalidTime, so set both if the deadline must
		// move.
		this.restTime = restTime;
	}

	public Long getInvalidTime() {
		return invalidTime;
	}

	public void setInvalidTime(Long invalidTime) {
		this.invalidTime = invalidTime;
	}

}
