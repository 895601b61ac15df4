/*
 * Holds reported cost figures: demurrage time, rate and cost, actual tons and cost, a numeric
 * total and a file URL. Every field except totalCost is text with a "" default, so getters never
 * return null unless a setter passes null.
 */
package com.fenrazo.common.domain.dto;

import java.util.Map;

public class ReportCostDto extends BaseDto {
    private static final long serialVersionUID = 1L;

    private String demurrageTime = "";
    private String demurrage = "";//滞泊费用
    private String demurrageCost = "";
    private String realTons = "";
    private String realCost = "";
    private double totalCost;
    private String fileUrl = "";

    public ReportCostDto() {
        super();
    }

    /**
     * Text fields use concatenation, so numbers are kept in string form: a Double 36.0 becomes
     * "36.0". totalCost must be a Double, which is unboxed. An Integer there throws
     * ClassCastException out of the constructor, and a missing key leaves 0.0.
     */
    public ReportCostDto(Map<String, Object> map) {
        if (map != null && map.size() > 0) {
            if (map.get("demurrageTime") != null)
                demurrageTime = "" + map.get("demurrageTime");
            if (map.get("demurrage") != null)
                demurrage = "" + map.get("demurrage");
            if (map.get("demurrageCost") != null)
                demurrageCost = "" + map.get("demurrageCost");
            if (map.get("realTons") != null)
                realTons = "" + map.get("realTons");
            if (map.get("realCost") != null)
                realCost = "" + map.get("realCost");
            if (map.get("totalCost") != null)
                totalCost = (Double) map.get("totalCost");
            if (map.get("fileUrl") != null)
                fileUrl = "" + map.get("fileUrl");
        }
    }

    public String getDemurrageTime() {
        return demurrageTime;
    }

    public void setDemurrageTime(String demurrageTime) {
        this.demurrageTime = demurrageTime;
    }

    public String getDemurrage() {
        return demurrage;
    }

    public void setDemurrage(String demurrage) {
        this.demurrage = demurrage;
    }

    public String getDemurrageCost() {
        return demurrageCost;
    }

    public void setDemurrageCost(String demurrageCost) {
        this.demurrageCost = demurrageCost;
    }

    public String getRealTons() {
        return realTons;
    }

    public void setRealTons(String realTons) {
        this.realTons = realTons;
    }

    public String getRealCost() {
        return realCost;
    }

    public void setRealCost(String realCost) {
        this.realCost = realCost;
    }

    public double getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
