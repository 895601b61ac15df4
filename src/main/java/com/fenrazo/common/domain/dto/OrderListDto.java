/*
 * Holds one order row for a list view: the cargo and shipping parties, ports, loading window, the
 * pending task on the order and its payment amount. Its map constructor reads a Map<String,
 * Object> keyed by field name and converts enum names and numbers into typed fields. It has no
 * try/catch, so a value of the wrong type or an unknown enum name makes construction itself fail.
 * Fields with a "" initializer stay non-null when their key is absent, while the others stay null
 * or 0.
 */
package com.fenrazo.common.domain.dto;

import com.fenrazo.common.domain.enumeric.ItemName;
import com.fenrazo.common.domain.enumeric.OrderTaskStatus;

import java.util.Map;

public class OrderListDto extends BaseDto {
    private static final long serialVersionUID = 1L;

    private String orderId;
    private String orderPayId;
    private String cargoUserName = "";//供货用户名称
    private String cargoCompany;//供货用户公司名称
    private String shipUserName = "";//承运用户名称
    private String shipCompany;//承运用户公司名称
    private String carrierShip = "";//承运船名列表
    private String startPort = "";//装货开始港口编码
    private String endPort = "";//装货结束港口编码
    private String fromUserRole;//订单来源
    private String cargoName;//货物名称
    private String layStartDate = "";//装货开始时间
    private String layEndDate = "";//装货结束时间
    private String cargoType;//货物种类
    private String appShow = "";//前台展示项目
    private String itemContent;//待处理任务信息
    private OrderTaskStatus taskStatus;//待处理任务状态
    private String payAmount;//订单费用信息
    private String fromUserId;//订单发起人
    private String toUserId;//订单接收人
    private long expireTime;//任务过期时间
    private int taskType;//任务类型
    private ItemName itemName;

    public OrderListDto() {
        super();
    }

    /**
     * Copies every key whose value is non-null, and a null or empty map leaves all fields at their
     * defaults. Plain String fields are cast, so a non-String value throws ClassCastException out
     * of the constructor and the caller gets no object.
     */
    public OrderListDto(Map<String, Object> map) {
        if (map != null && map.size() > 0) {
            if (map.get("orderId") != null)
                orderId = (String) map.get("orderId");
            if (map.get("orderPayId") != null)
                orderPayId = (String) map.get("orderPayId");
            if (map.get("cargoUserName") != null)
                cargoUserName = (String) map.get("cargoUserName");
            if (map.get("cargoCompany") != null)
                cargoCompany = (String) map.get("cargoCompany");
            if (map.get("shipUserName") != null)
                shipUserName = (String) map.get("shipUserName");
            if (map.get("shipCompany") != null)
                shipCompany = (String) map.get("shipCompany");
            if (map.get("carrierShip") != null)
                carrierShip = (String) map.get("carrierShip");
            if (map.get("startPort") != null)
                startPort = (String) map.get("startPort");
            if (map.get("endPort") != null)
                endPort = (String) map.get("endPort");
            if (map.get("fromUserRole") != null)
                fromUserRole = (String) map.get("fromUserRole");
            if (map.get("cargoName") != null)
                cargoName = (String) map.get("cargoName");
            if (map.get("layStartDate") != null)
                layStartDate = (String) map.get("layStartDate");
            if (map.get("layEndDate") != null)
                layEndDate = (String) map.get("layEndDate");
            // cargoType is filled from the "cargoBigType" key; this constructor does not read a
            // key named "cargoType".
            if (map.get("cargoBigType") != null)
                cargoType = (String) map.get("cargoBigType");
            if (map.get("appShow") != null)
                appShow = (String) map.get("appShow");
            if (map.get("itemContent") != null)
                itemContent = (String) map.get("itemContent");
            // valueOf needs the exact constant name, case included, and any other string throws
            // IllegalArgumentException.
            if (map.get("taskStatus") != null)
                taskStatus = OrderTaskStatus.valueOf((String) map.get("taskStatus"));
            // payAmount is concatenated, so any value type is accepted: a Double 2500.0 is stored
            // as "2500.0".
            if (map.get("payAmount") != null)
                payAmount = "" + map.get("payAmount");
            if (map.get("fromUserId") != null)
                fromUserId = (String) map.get("fromUserId");
            if (map.get("toUserId") != null)
                toUserId = (String) map.get("toUserId");
            // expireTime and taskType must arrive as Double, and longValue and intValue drop the
            // fraction. For example, 1.7E12 gives 1700000000000 and 2.0 gives task type 2. An
            // Integer or Long value throws ClassCastException.
            if (map.get("expireTime") != null)
                expireTime = ((Double) map.get("expireTime")).longValue();
            if (map.get("taskType") != null)
                taskType = ((Double) map.get("taskType")).intValue();
            // The same exact-name rule as for taskStatus applies to ItemName.valueOf.
            if (map.get("itemName") != null)
                itemName = ItemName.valueOf((String) map.get("itemName"));
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderPayId() {
        return orderPayId;
    }

    public void setOrderPayId(String orderPayId) {
        this.orderPayId = orderPayId;
    }

    public String getCargoUserName() {
        return cargoUserName;
    }

    public void setCargoUserName(String cargoUserName) {
        this.cargoUserName = cargoUserName;
    }

    public String getCargoCompany() {
        return cargoCompany;
    }

    public void setCargoCompany(String cargoCompany) {
        this.cargoCompany = cargoCompany;
    }

    public String getShipUserName() {
        return shipUserName;
    }

    public void setShipUserName(String shipUserName) {
        this.shipUserName = shipUserName;
    }

    public String getShipCompany() {
        return shipCompany;
    }

    public void setShipCompany(String shipCompany) {
        this.shipCompany = shipCompany;
    }

    public String getCarrierShip() {
        return carrierShip;
    }

    public void setCarrierShip(String carrierShip) {
        this.carrierShip = carrierShip;
    }

    public String getStartPort() {
        return startPort;
    }

    public void setStartPort(String startPort) {
        this.startPort = startPort;
    }

    public String getEndPort() {
        return endPort;
    }

    public void setEndPort(String endPort) {
        this.endPort = endPort;
    }

    public String getCargoName() {
        return cargoName;
    }

    public void setCargoName(String cargoName) {
        this.cargoName = cargoName;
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

    public String getCargoType() {
        return cargoType;
    }

    public void setCargoType(String cargoType) {
        this.cargoType = cargoType;
    }

    public String getAppShow() {
        return appShow;
    }

    public void setAppShow(String appShow) {
        this.appShow = appShow;
    }

    /**
     * Returns null when the map had no taskStatus key and no setter has been called.
     */
    public OrderTaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(OrderTaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getItemContent() {
        return itemContent;
    }

    public void setItemContent(String itemContent) {
        this.itemContent = itemContent;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    /**
     * Returns 0 when the map had no expireTime key, which is indistinguishable from a supplied
     * 0.0.
     */
    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public ItemName getItemName() {
        return itemName;
    }

    public void setItemName(ItemName itemName) {
        this.itemName = itemName;
    }

    public String getFromUserRole() {
        return fromUserRole;
    }

    public void setFromUserRole(String fromUserRole) {
        this.fromUserRole = fromUserRole;
    }

    /**
     * Static accessor for the serialization version constant, which is 1.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
