package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;
import com.fenrazo.common.domain.enumeric.ScfYesNoCode;

import java.util.Map;

/**
 * 返现活动
 */
public class ScfPayReturnActivityData extends BaseData {

    /**
     * Same -1L as the other classes here; changing it breaks deserialization of stored instances.
     */
    private static final long serialVersionUID = -1L;

    /** 主键 */
    private Long id = 0L;

    /** 标题 */
    private String subject = "";

    /** 详情 */
    private String body = "";

    /** 转入金额 */
    private Double inFee = 0.0;

    /** 返现金额 */
    private Double backFee = 0.0;

    /** 开始时间 */
    private String startTime = "";

    /** 截止时间 */
    private String endTime = "";

    /** 当前是否进行中 */
    private ScfYesNoCode status = ScfYesNoCode.no;

    /** 活动参与范围用户ID */
    private String attenders = "all";

    /** 同一用户参加次数 */
    private Integer attnum = 1;

    /**
     * Keeps the defaults: status no, attenders "all" and attnum 1.
     */
    public ScfPayReturnActivityData() {
        super();
    }

    /**
     * 由简单Map结构集合转化为物理对象
     * 
     * @param item
     * 属性名到属性值的Map
     */
    public ScfPayReturnActivityData(Map<String, Object> item) {
        // A null or empty map keeps every default.
        super();
        if (item != null && !item.isEmpty()) {
            // id and attnum are required. A missing key throws NullPointerException.
            this.id = ((Double) item.get("id")).longValue();
            this.subject = (String) item.get("subject");
            this.body = (String) item.get("body");
            // inFee and backFee are copied without a presence check. A missing key sets them to
            // null, not 0.0.
            this.inFee = (Double) item.get("inFee");
            this.backFee = (Double) item.get("backFee");
            // intValue truncates, for example 2.9 becomes 2, and the default of 1 is replaced.
            this.attnum = ((Double) item.get("attnum")).intValue();
            this.startTime = (String) item.get("startTime");
            this.endTime = (String) item.get("endTime");
            // A missing key replaces the "all" default with null.
            this.attenders = (String) item.get("attenders");
            // When the key is absent, status keeps its default of no.
            if (item.get("status") != null) {
                this.status = ScfYesNoCode.valueOf((String) item.get("status"));
            }
        }
    }

    /**
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @param subject
     * the subject to set
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * @return the body
     */
    public String getBody() {
        return body;
    }

    /**
     * @param body
     * the body to set
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * @return the inFee
     */
    public Double getInFee() {
        return inFee;
    }

    /**
     * @param inFee
     * the inFee to set
     */
    public void setInFee(Double inFee) {
        this.inFee = inFee;
    }

    /**
     * @return the backFee
     */
    public Double getBackFee() {
        return backFee;
    }

    /**
     * @param backFee
     * the backFee to set
     */
    public void setBackFee(Double backFee) {
        this.backFee = backFee;
    }

    /**
     * @return the startTime
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * @param startTime
     * the startTime to set
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * @return the endTime
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * @param endTime
     * the endTime to set
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * @return the status
     */
    public ScfYesNoCode getStatus() {
        return status;
    }

    /**
     * @param status
     * the status to set
     */
    public void setStatus(ScfYesNoCode status) {
        this.status = status;
    }

    /**
     * @return the attenders
     */
    public String getAttenders() {
        return attenders;
    }

    /**
     * @param attenders
     * the attenders to set
     */
    public void setAttenders(String attenders) {
        this.attenders = attenders;
    }

    /**
     * @return the attnum
     */
    public Integer getAttnum() {
        return attnum;
    }

    /**
     * @param attnum
     * the attnum to set
     */
    public void setAttnum(Integer attnum) {
        this.attnum = attnum;
    }

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id
     * the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }
}
