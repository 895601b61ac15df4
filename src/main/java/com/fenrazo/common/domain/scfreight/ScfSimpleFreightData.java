/*
 * Holds a freight summary: ship name, quoted money, status, last operation code, creation time, a
 * sequence number and two status texts. It is filled from a map. Only status and lastOptcode are
 * guarded by null checks and parsed from enum names. All other keys are read unconditionally, so a
 * missing key either throws or writes null.
 */
package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;
import com.fenrazo.common.domain.enumeric.ScfFreightCode;
import com.fenrazo.common.domain.enumeric.ScfOptionCode;

import java.util.Map;

public class ScfSimpleFreightData extends BaseData {
    private static final long serialVersionUID = -1L;

    private Long id = 0L;
    private String shipName = "";
    private Double quoteMoney = 0.0;
    /**
     * Stays rushed when the map has no status value.
     */
    private ScfFreightCode status = ScfFreightCode.rushed;
    private ScfOptionCode lastOptcode = null;
    private String createTime = "";
    /**
     * Default sequence number when no map values replace it.
     */
    private Integer no = 1000;
    private String cargoStatusStr = "";
    private String shipStatusStr = "";

    /**
     * 通过map得到委托物流信息
     *
     * @param map map信息
     */
    public ScfSimpleFreightData(Map<String, Object> map) {
        if (null != map && !map.isEmpty()) {
            // Numeric values arrive as Double, so 12.0 becomes 12L here. A map without an id or no
            // value throws NullPointerException on unboxing. shipName, quoteMoney, createTime and
            // both status texts are assigned directly, so a missing key replaces their defaults
            // with null.
            this.id = ((Double) map.get("id")).longValue();
            this.shipName = (String) map.get("shipName");
            this.quoteMoney = (Double) map.get("quoteMoney");
            // valueOf needs the exact constant name, otherwise it throws IllegalArgumentException.
            if (null != map.get("status"))
                this.status = ScfFreightCode.valueOf((String) map.get("status"));
            if (null != map.get("lastOptcode"))
                this.lastOptcode = ScfOptionCode.valueOf((String) map.get("lastOptcode"));
            this.createTime = (String) map.get("createTime");
            this.no = ((Double) map.get("no")).intValue();
            shipStatusStr = (String) map.get("shipStatusStr");
            cargoStatusStr = (String) map.get("cargoStatusStr");
        }
    }

    public ScfSimpleFreightData() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public ScfFreightCode getStatus() {
        return status;
    }

    public void setStatus(ScfFreightCode status) {
        this.status = status;
    }

    public Integer getNo() {
        return no;
    }

    public void setNo(Integer no) {
        this.no = no;
    }

    public String getCargoStatusStr() {
        return cargoStatusStr;
    }

    public void setCargoStatusStr(String cargoStatusStr) {
        this.cargoStatusStr = cargoStatusStr;
    }

    public String getShipStatusStr() {
        return shipStatusStr;
    }

    public void setShipStatusStr(String shipStatusStr) {
        this.shipStatusStr = shipStatusStr;
    }

    public ScfOptionCode getLastOptcode() {
        return lastOptcode;
    }

    public void setLastOptcode(ScfOptionCode lastOptcode) {
        this.lastOptcode = lastOptcode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the fixed serialization constant -1.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
