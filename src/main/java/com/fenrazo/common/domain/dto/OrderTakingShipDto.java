/*
 * Describes a ship taking on cargo: the ship, its master and phone, tonnage with its unit, an end
 * time, and two cargo type enums. It can be filled through setters or from a Map<String, Object>.
 * The map constructor reads the id, name, unit and numeric keys but never the two cargo type
 * fields, which only their setters assign.
 */
package com.fenrazo.common.domain.dto;

import com.fenrazo.common.domain.enumeric.CargoSubType;
import com.fenrazo.common.domain.enumeric.ScfCargoBigTypeCode;

import java.util.Map;

public class OrderTakingShipDto extends BaseDto {
    private static final long serialVersionUID = 1L;

    private String id;
    private String cargoId;
    private String shipId;
    private String orderId;
    private String masterName;
    private String masterPhone;
    private String shipName;
    private int tons;
    /**
     * Starts as the ton unit and keeps that value unless the map or a setter supplies another.
     */
    private String cargoUnit = "吨";
    private long endTime;
    private CargoSubType cargoSubType;//货物/融箱种类
    private ScfCargoBigTypeCode cargoBigType;//货物/融箱种类
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCargoId() {
        return cargoId;
    }

    public void setCargoId(String cargoId) {
        this.cargoId = cargoId;
    }

    public String getShipId() {
        return shipId;
    }

    public void setShipId(String shipId) {
        this.shipId = shipId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public String getMasterPhone() {
        return masterPhone;
    }

    public void setMasterPhone(String masterPhone) {
        this.masterPhone = masterPhone;
    }

    public String getShipName() {
        return shipName;
    }

    public void setShipName(String shipName) {
        this.shipName = shipName;
    }

    public int getTons() {
        return tons;
    }

    public void setTons(int tons) {
        this.tons = tons;
    }

    public String getCargoUnit() {
        return cargoUnit;
    }

    public void setCargoUnit(String cargoUnit) {
        this.cargoUnit = cargoUnit;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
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

    public OrderTakingShipDto() {
        super();
    }

    /**
     * Reads non-null keys only, so a null or empty map keeps the defaults, including the ton unit.
     * String keys are cast, while tons and endTime must be Double values. intValue and longValue
     * truncate, so 1200.8 gives 1200 tons. Nothing is caught, so a wrong type throws from the
     * constructor.
     */
    public OrderTakingShipDto(Map<String, Object> map) {
        if (map != null && map.size() > 0) {
            if (map.get("id") != null)
                id = (String) map.get("id");
            if (map.get("cargoId") != null)
                cargoId = (String) map.get("cargoId");
            if (map.get("shipId") != null)
                shipId = (String) map.get("shipId");
            if (map.get("orderId") != null)
                orderId = (String) map.get("orderId");
            if (map.get("masterName") != null)
                masterName = (String) map.get("masterName");
            if (map.get("masterPhone") != null)
                masterPhone = (String) map.get("masterPhone");
            if (map.get("shipName") != null)
                shipName = (String) map.get("shipName");
            if (map.get("cargoUnit") != null)
                cargoUnit = (String) map.get("cargoUnit");
            if (map.get("tons") != null)
                tons = ((Double) map.get("tons")).intValue();
            if (map.get("endTime") != null)
                endTime = ((Double) map.get("endTime")).longValue();
        }
    }
}
