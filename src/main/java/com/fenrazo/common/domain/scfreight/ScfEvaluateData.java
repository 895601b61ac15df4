/*
 * Holds one service review that links a freight entry, a ship, the reviewer and the reviewed
 * party, with the review type, text and time. Besides the ids, it carries the two parties as
 * ScfUserData objects. When the review is read from a string-keyed map, these objects are built
 * from nested maps. The getters and setters for the parties use the capitalized field names
 * Evaluater and Evaluateder.
 */
package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;
import com.fenrazo.common.domain.enumeric.ScfEvaluateCode;

import java.util.Map;

/**
 * 服务评价
 *
 */
public class ScfEvaluateData extends BaseData {

    private static final long serialVersionUID = -1L;
    private Long id = 0L; // 服务评价信息编号
    private Long freightId = 0L; // 运力信息编号
    private Long shipId = 0L; // 船舶编号
    private Long evaluaterId = 0L; // 评价人编号
    private Long evaluatederId = 0L; // 被评价人编号
    private ScfEvaluateCode evalType = null; // 评价类型
    private String evalContent = ""; // 评价内容
    private String createTime = ""; // 评价时间

    /**
     * The parties as full user records; the map constructor always creates both, while the no-arg
     * constructor leaves them null.
     */
    private ScfUserData Evaluater = null; // 评价人
    private ScfUserData Evaluateder = null; // 被评价人

    public ScfEvaluateData() {
    }

    /**
     * A null or empty map keeps the defaults. All five ids are required Doubles truncated to long,
     * and an absent one throws NullPointerException.
     */
    public ScfEvaluateData(Map<String, Object> data) {
        if (data != null && !data.isEmpty()) {
            id = ((Double) data.get("id")).longValue();
            freightId = ((Double) data.get("freightId")).longValue();
            shipId = ((Double) data.get("shipId")).longValue();
            evaluaterId = ((Double) data.get("evaluaterId")).longValue();
            evaluatederId = ((Double) data.get("evaluatederId")).longValue();
            // Only evalType is guarded: an absent key leaves it null, and an unknown name throws
            // IllegalArgumentException.
            if (data.get("evalType") != null) {
                evalType = ScfEvaluateCode.valueOf((String) data.get("evalType"));
            }
            evalContent = (String) data.get("evalContent");
            createTime = (String) data.get("createTime");

            // Each nested value is cast to a map without a check and passed to the ScfUserData map
            // constructor, even when the key is absent. A value that is not a Map throws
            // ClassCastException.
            Evaluater = new ScfUserData((Map<String, Object>) data.get("Evaluater"));
            Evaluateder = new ScfUserData((Map<String, Object>) data.get("Evaluateder"));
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

    public Long getShipId() {
        return shipId;
    }

    public void setShipId(Long shipId) {
        this.shipId = shipId;
    }

    public Long getEvaluaterId() {
        return evaluaterId;
    }

    public void setEvaluaterId(Long evaluaterId) {
        this.evaluaterId = evaluaterId;
    }

    public Long getEvaluatederId() {
        return evaluatederId;
    }

    public void setEvaluatederId(Long evaluatederId) {
        this.evaluatederId = evaluatederId;
    }

    public ScfEvaluateCode getEvalType() {
        return evalType;
    }

    public void setEvalType(ScfEvaluateCode evalType) {
        this.evalType = evalType;
    }

    public String getEvalContent() {
        return evalContent;
    }

    public void setEvalContent(String evalContent) {
        this.evalContent = evalContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public ScfUserData getEvaluater() {
        return Evaluater;
    }

    public void setEvaluater(ScfUserData evaluater) {
        Evaluater = evaluater;
    }

    public ScfUserData getEvaluateder() {
        return Evaluateder;
    }

    public void setEvaluateder(ScfUserData evaluateder) {
        Evaluateder = evaluateder;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
