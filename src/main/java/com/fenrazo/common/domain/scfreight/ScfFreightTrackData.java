/*
 * Holds one tracking record tied to a freight entry: an advisor id, a set of time values kept as
 * plain strings, and a linked push user. An instance is either built empty, with every field at
 * its default, or built from a map of property values in which numbers arrive as Double and text
 * as String. The map constructor fills every field except contractCanceler and pushUser, which
 * keep their defaults until their setters are called. Each getter and setter reads or writes a
 * single field, with no state shared between them.
 */
package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;

import java.util.Map;

/**
 * 客服，运营跟踪
 */
public class ScfFreightTrackData extends BaseData {

    private static final long serialVersionUID = -1L;

    /** ID */
    private Long id = 0L;

    /**
     * The Long ids default to 0 rather than null, so a record built without a map still returns a
     * number from their getters.
     */
    private Long freightId = 0L;

    private Long advisorId = 0L;

    /**
     * All time fields are stored as strings with no parsing or format check, and they start as
     * empty text.
     */
    private String pushTime = "";

    private String readTime = "";

    private String rushTime = "";

    private String contractCreateTime = "";

    private String contractSignTime = "";

    private Long contractCanceler = 0L;

    private String contractCancelTime = "";

    private String contractFinishTime = "";
    
    private String beefDesc = "";
    
    private String beefHandleTime = "";

    private String createTime = "";

    /**
     * Stays null unless setPushUser is called, because neither constructor fills it.
     */
    private ScfAdminInfoData pushUser = null;

    public ScfFreightTrackData() {
        super();
    }
    
    /**
     * 由简单Map结构集合转化为物理对象
     * 
     * @param item
     * 属性名到属性值的Map
     */
    public ScfFreightTrackData(Map<String, Object> item) {
        super();
        // A null or empty map skips the whole block and leaves every field at its default.
        if (item != null && !item.isEmpty()) {
            // These three values must be present and boxed as Double. A missing key gives a
            // NullPointerException on longValue, and an Integer or Long value gives a
            // ClassCastException. A Double such as 12.0 becomes 12L, and a fractional 12.7 is
            // truncated to 12L.
            this.id = ((Double) item.get("id")).longValue();
            this.freightId = ((Double) item.get("freightId")).longValue();
            this.advisorId = ((Double) item.get("advisorId")).longValue();
            // A key absent from the map sets its field to null, replacing the empty-string
            // default, so these getters can return null after map construction.
            this.pushTime = (String) item.get("pushTime");
            this.readTime = (String) item.get("readTime");
            this.rushTime = (String) item.get("rushTime");
            this.contractCreateTime = (String) item.get("contractCreateTime");
            this.contractSignTime = (String) item.get("contractSignTime");
            this.contractCancelTime = (String) item.get("contractCancelTime");
            this.contractFinishTime = (String) item.get("contractFinishTime");
            this.beefDesc = (String) item.get("beefDesc");
            this.beefHandleTime = (String) item.get("beefHandleTime");
            this.createTime = (String) item.get("createTime");
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFreightId() {
        return freightId;
    }

    public void setFreightId(Long freightId) {
        this.freightId = freightId;
    }

    public Long getAdvisorId() {
        return advisorId;
    }

    public void setAdvisorId(Long advisorId) {
        this.advisorId = advisorId;
    }

    public String getPushTime() {
        return pushTime;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public String getReadTime() {
        return readTime;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    public String getRushTime() {
        return rushTime;
    }

    public void setRushTime(String rushTime) {
        this.rushTime = rushTime;
    }

    public String getContractCreateTime() {
        return contractCreateTime;
    }

    public void setContractCreateTime(String contractCreateTime) {
        this.contractCreateTime = contractCreateTime;
    }

    public String getContractSignTime() {
        return contractSignTime;
    }

    public void setContractSignTime(String contractSignTime) {
        this.contractSignTime = contractSignTime;
    }

    public Long getContractCanceler() {
        return contractCanceler;
    }

    public void setContractCanceler(Long contractCanceler) {
        this.contractCanceler = contractCanceler;
    }

    public String getContractCancelTime() {
        return contractCancelTime;
    }

    public void setContractCancelTime(String contractCancelTime) {
        this.contractCancelTime = contractCancelTime;
    }

    public String getContractFinishTime() {
        return contractFinishTime;
    }

    public void setContractFinishTime(String contractFinishTime) {
        this.contractFinishTime = contractFinishTime;
    }

    public String getBeefDesc() {
        return beefDesc;
    }

    public void setBeefDesc(String beefDesc) {
        this.beefDesc = beefDesc;
    }

    public String getBeefHandleTime() {
        return beefHandleTime;
    }

    public void setBeefHandleTime(String beefHandleTime) {
        this.beefHandleTime = beefHandleTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public ScfAdminInfoData getPushUser() {
        return pushUser;
    }

    public void setPushUser(ScfAdminInfoData pushUser) {
        this.pushUser = pushUser;
    }
}
