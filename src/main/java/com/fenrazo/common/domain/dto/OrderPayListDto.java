/*
 * Holds one payment row of an order: payer, payee, the item being paid, amounts, display text,
 * task status and a flag named orderCurrent. The map constructor copies a subset of keys from a
 * Map<String, Object>. payStyle, payStatus and incomeAmount are set only through their setters, so
 * they stay null after map construction. No exception is caught, so a mistyped value or an unknown
 * status name stops construction.
 */
package com.fenrazo.common.domain.dto;

import com.fenrazo.common.domain.enumeric.OrderTaskStatus;

import java.util.Map;

public class OrderPayListDto extends BaseDto {
    private static final long serialVersionUID = 1L;

    private String id;
    private String orderId;
    private String payer;
    private String payee;
    private String itemName;
    private String itemContent;
    private String payStyle;
    private String payStatus;
    private String payAmount;//订单费用信息
    private String incomeAmount;//对现方费用
    private String appShow;//前台展示项目
    private boolean orderCurrent;//货运用户流程人
    private OrderTaskStatus taskStatus;//待处理任务状态

    public OrderPayListDto() {
        super();
    }

    /**
     * Keys with null values are skipped, and a null or empty map leaves every field null or false.
     * payAmount is the only field built by concatenation, so a Double 80.5 becomes "80.5". Every
     * other string value must already be a String.
     */
    public OrderPayListDto(Map<String, Object> map) {
        if (map != null && map.size() > 0) {
            if (map.get("id") != null)
                id = (String) map.get("id");
            if (map.get("orderId") != null)
                orderId = (String) map.get("orderId");
            if (map.get("payer") != null)
                payer = (String) map.get("payer");
            if (map.get("payee") != null)
                payee = (String) map.get("payee");
            if (map.get("itemName") != null)
                itemName = (String) map.get("itemName");
            if (map.get("itemContent") != null)
                itemContent = (String) map.get("itemContent");
            // valueOf needs the exact OrderTaskStatus constant name; any other string throws
            // IllegalArgumentException.
            if (map.get("taskStatus") != null)
                taskStatus = OrderTaskStatus.valueOf((String) map.get("taskStatus"));
            if (map.get("payAmount") != null)
                payAmount = "" + map.get("payAmount");
            if (map.get("appShow") != null)
                appShow = (String) map.get("appShow");
            // The value must be a Boolean, which is unboxed into the primitive field; a String
            // such as "true" throws ClassCastException.
            if (map.get("orderCurrent") != null)
                orderCurrent = (Boolean) map.get("orderCurrent");
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayer() {
        return payer;
    }

    public void setPayer(String payer) {
        this.payer = payer;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemContent() {
        return itemContent;
    }

    public void setItemContent(String itemContent) {
        this.itemContent = itemContent;
    }

    public String getPayStyle() {
        return payStyle;
    }

    public void setPayStyle(String payStyle) {
        this.payStyle = payStyle;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public OrderTaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(OrderTaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getIncomeAmount() {
        return incomeAmount;
    }

    public void setIncomeAmount(String incomeAmount) {
        this.incomeAmount = incomeAmount;
    }

    public String getAppShow() {
        return appShow;
    }

    public void setAppShow(String appShow) {
        this.appShow = appShow;
    }

    /**
     * Returns false when the map had no orderCurrent key.
     */
    public boolean isOrderCurrent() {
        return orderCurrent;
    }

    public void setOrderCurrent(boolean orderCurrent) {
        this.orderCurrent = orderCurrent;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
