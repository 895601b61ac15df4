/*
 * Holds a creation time, ship name, order id and an integer confirm status, filled by setters or
 * from a Map<String, Object> keyed by field name.
 */
package com.fenrazo.common.domain.dto;

import java.util.Map;

public class OtReadersDto extends BaseDto {
    private static final long serialVersionUID = 1L;

    private String createTime;
    private String shipName;
    private String orderId;
    private int confirm;//确认状态

    public OtReadersDto() {
        super();
    }

    /**
     * Copies non-null keys only. confirm must be a Double, and its fraction is truncated, so 1.0
     * gives 1. Any other type throws ClassCastException out of the constructor, and an absent key
     * leaves 0.
     */
    public OtReadersDto(Map<String, Object> map) {
        if (map != null && map.size() > 0) {
            if (map.get("createTime") != null)
                createTime = (String) map.get("createTime");
            if (map.get("shipName") != null)
                shipName = (String) map.get("shipName");
            if (map.get("orderId") != null)
                orderId = (String) map.get("orderId");
            if (map.get("confirm") != null)
                confirm = ((Double) map.get("confirm")).intValue();
        }
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getShipName() {
        return shipName;
    }

    public void setShipName(String shipName) {
        this.shipName = shipName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getConfirm() {
        return confirm;
    }

    public void setConfirm(int confirm) {
        this.confirm = confirm;
    }
}
