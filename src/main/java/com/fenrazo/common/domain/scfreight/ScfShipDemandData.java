/*
 * Holds one ship demand record, meaning a ship, the start and end city of its route, the cargo and
 * an invalid time, and can build it from a loosely typed map. The map constructor reads each key
 * only when the map holds a non-null value for it, so absent keys keep the field defaults. The ids
 * arrive as strings and are parsed into Long. The city codes arrive as Double values and are used
 * as positions into the ScfPortCityCode constants.
 */
package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;
import com.fenrazo.common.domain.enumeric.ScfPortCityCode;

import java.util.Map;

public class ScfShipDemandData extends BaseData {
    private static final long serialVersionUID = -1L;

    private Long id = 0L;
    private Long shipId = 0L;
    private String shipName = "";
    private String mmsi = "";
    /**
     * Null until a code is supplied; the readable city name is kept separately in startCity.
     */
    private ScfPortCityCode startCityCode = null;
    private String startCity = "";
    private ScfPortCityCode endCityCode = null;
    private String endCity = "";
    private String cargoTypeCode = "";
    private String cargoName = "";
    private String invalidTime = "";

    /**
     * 通过map得到商圈需求信息
     *
     * @param map map信息
     */
    public ScfShipDemandData(Map<String, Object> map) {
        // A null or empty map leaves every default in place: zero ids, empty strings and null city
        // codes.
        if (null != map && !map.isEmpty()) {
            // The id value must be a String holding a decimal number such as "42". Any other value
            // type throws ClassCastException, and non-numeric text throws NumberFormatException.
            if (null != map.get("id"))
                this.id = Long.valueOf((String) map.get("id"));
            if (null != map.get("shipId"))
                this.shipId = Long.valueOf((String) map.get("shipId"));
            if (null != map.get("shipName"))
                this.shipName = (String) map.get("shipName");
            if (null != map.get("mmsi"))
                this.mmsi = (String) map.get("mmsi");
            // The Double is truncated and used as an ordinal index, so 2.0 picks the third
            // constant. An index outside the constant range throws ArrayIndexOutOfBoundsException.
            if (null != map.get("startCityCode"))
                this.startCityCode = ScfPortCityCode.values()[((Double) map.get("startCityCode")).intValue()];
            if (null != map.get("startCity"))
                this.startCity = (String) map.get("startCity");
            if (null != map.get("endCityCode"))
                this.endCityCode = ScfPortCityCode.values()[((Double) map.get("endCityCode")).intValue()];
            if (null != map.get("endCity"))
                this.endCity = (String) map.get("endCity");
            if (null != map.get("cargoTypeCode"))
                this.cargoTypeCode = (String) map.get("cargoTypeCode");
            if (null != map.get("cargoName"))
                this.cargoName = (String) map.get("cargoName");
            if (null != map.get("invalidTime"))
                this.invalidTime = (String) map.get("invalidTime");
        }
    }

    /**
     * Keeps all field defaults so the caller can fill the record through the setters.
     */
    public ScfShipDemandData() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getShipId() {
        return shipId;
    }

    public void setShipId(Long shipId) {
        this.shipId = shipId;
    }

    public String getShipName() {
        return shipName;
    }

    public void setShipName(String shipName) {
        this.shipName = shipName;
    }

    public String getMmsi() {
        return mmsi;
    }

    public void setMmsi(String mmsi) {
        this.mmsi = mmsi;
    }

    public ScfPortCityCode getStartCityCode() {
        return startCityCode;
    }

    public void setStartCityCode(ScfPortCityCode startCityCode) {
        this.startCityCode = startCityCode;
    }

    public ScfPortCityCode getEndCityCode() {
        return endCityCode;
    }

    public void setEndCityCode(ScfPortCityCode endCityCode) {
        this.endCityCode = endCityCode;
    }

    public String getStartCity() {
        return startCity;
    }

    public void setStartCity(String startCity) {
        this.startCity = startCity;
    }

    public String getEndCity() {
        return endCity;
    }

    public void setEndCity(String endCity) {
        this.endCity = endCity;
    }

    public String getCargoTypeCode() {
        return cargoTypeCode;
    }

    public void setCargoTypeCode(String cargoTypeCode) {
        this.cargoTypeCode = cargoTypeCode;
    }

    public String getCargoName() {
        return cargoName;
    }

    public void setCargoName(String cargoName) {
        this.cargoName = cargoName;
    }

    public String getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(String invalidTime) {
        this.invalidTime = invalidTime;
    }

}
