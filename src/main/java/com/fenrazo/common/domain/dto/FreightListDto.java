/*
 * Holds one freight order for a list view: cargo, ports, loading window, quantity, price and a
 * list of operation records. It is either built empty and filled through setters, or built from a
 * Map<String, Object> whose keys match the field names. The map constructor turns each entry under
 * "optList" into an OptDto, so a nested list of maps becomes a list of inner objects. String
 * fields start as "" and optList starts as an empty list, so a key missing from the map leaves a
 * non-null default.
 */
package com.fenrazo.common.domain.dto;

import java.util.ArrayList;
import java.util.Map;

public class FreightListDto extends BaseDto {
    private static final long serialVersionUID = 1L;
    private String orderId = "";//货运订单ID
    private String cargoName = "";//货物名称
    private String cargoBigType = "";//货物或融箱种类
    private String cargoType = "";//货物二级代码
    private String startPort = "";//装货开始港口编码
    private String endPort = "";//装货结束港口编码
    private String layStartDate = "";//装货开始时间
    private String layEndDate = "";//装货结束时间
    private String tonTeu = "";//吨/TEU
    private String price = "";//单价
    private String measure = "";//单价单位
    private ArrayList<OptDto> optList = new ArrayList<OptDto>();

    public FreightListDto() {
        super();
    }

    /**
     * Copies each key whose value is non-null, and a null or empty map leaves every field at its
     * default. Plain String fields are cast, so a value of another type throws ClassCastException,
     * which the catch below prints. Fields assigned before the failing key keep their values,
     * every later key is skipped, and the object is still returned.
     */
    public FreightListDto(Map<String, Object> map) {
        if (map != null && map.size() > 0) {
            try {
                if (map.get("orderId") != null)
                    orderId = (String) map.get("orderId");
                if (map.get("cargoName") != null)
                    cargoName = (String) map.get("cargoName");
                if (map.get("cargoBigType") != null)
                    cargoBigType = (String) map.get("cargoBigType");
                if (map.get("cargoType") != null)
                    cargoType = (String) map.get("cargoType");
                if (map.get("startPort") != null)
                    startPort = (String) map.get("startPort");
                if (map.get("endPort") != null)
                    endPort = (String) map.get("endPort");
                if (map.get("layStartDate") != null)
                    layStartDate = (String) map.get("layStartDate");
                if (map.get("layEndDate") != null)
                    layEndDate = (String) map.get("layEndDate");
                // tonTeu, price and measure use string concatenation, not a cast, so numbers are
                // accepted: a Double 12.5 becomes "12.5" and a whole Double 30.0 becomes "30.0",
                // not "30".
                if (map.get("tonTeu") != null)
                    tonTeu = "" + map.get("tonTeu");
                if (map.get("price") != null)
                    price = "" + map.get("price");
                if (map.get("measure") != null)
                    measure = "" + map.get("measure");
                if (map.get("optList") != null) {
                    // The cast is unchecked, so a list whose elements are not maps fails only when
                    // the loop reads them. Elements are appended in list order to the existing
                    // optList.
                    ArrayList<Map<String, Object>> listMap = (ArrayList<Map<String, Object>>) map.get("optList");
                    if (listMap.size() > 0) {
                        for (Map<String, Object> map1 : listMap) {
                            // OptDto is a non-static inner class, so it is created through this
                            // instance; code outside the class must write outer.new OptDto(...).
                            OptDto dto = new FreightListDto.OptDto(map1);
                            optList.add(dto);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds one operation on the freight order: its code, name, time and the operator's name and
     * id. As an inner class, each instance keeps a reference to the FreightListDto that created
     * it.
     */
    public class OptDto extends BaseDto {
        private static final long serialVersionUID = 1L;
        private int optCode;//操作代码
        private String optName = "";//接单/转发
        private String optTime = "";//操作时间
        private String linkName = "";//操作人名称
        private String linkUrl = "";//操作人id

        public OptDto() {
            super();
        }

        /**
         * Follows the same pattern as the outer map constructor: it reads non-null keys only, and
         * a failing cast is printed and skips the remaining keys. optCode must arrive as a Double,
         * and intValue truncates it, so both 3.0 and 3.9 give 3. optCode is read first, so an
         * Integer there leaves every field at its default.
         */
        public OptDto(Map<String, Object> map) {
            if (map != null && map.size() > 0) {
                try {
                    if (map.get("optCode") != null)
                        optCode = ((Double) map.get("optCode")).intValue();
                    if (map.get("optName") != null)
                        optName = (String) map.get("optName");
                    if (map.get("optTime") != null)
                        optTime = (String) map.get("optTime");
                    if (map.get("linkName") != null)
                        linkName = "" + map.get("linkName");
                    if (map.get("linkUrl") != null)
                        linkUrl = "" + map.get("linkUrl");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public int getOptCode() {
            return optCode;
        }

        public void setOptCode(int optCode) {
            this.optCode = optCode;
        }

        public String getOptName() {
            return optName;
        }

        public void setOptName(String optName) {
            this.optName = optName;
        }

        public String getOptTime() {
            return optTime;
        }

        public void setOptTime(String optTime) {
            this.optTime = optTime;
        }

        public String getLinkName() {
            return linkName;
        }

        public void setLinkName(String linkName) {
            this.linkName = linkName;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCargoName() {
        return cargoName;
    }

    public void setCargoName(String cargoName) {
        this.cargoName = cargoName;
    }

    public String getCargoBigType() {
        return cargoBigType;
    }

    public void setCargoBigType(String cargoBigType) {
        this.cargoBigType = cargoBigType;
    }

    public String getCargoType() {
        return cargoType;
    }

    public void setCargoType(String cargoType) {
        this.cargoType = cargoType;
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

    public String getTonTeu() {
        return tonTeu;
    }

    public void setTonTeu(String tonTeu) {
        this.tonTeu = tonTeu;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    /**
     * Returns the live list, not a copy, so adding to the result changes this object.
     */
    public ArrayList<OptDto> getOptList() {
        return optList;
    }

    public void setOptList(ArrayList<OptDto> optList) {
        this.optList = optList;
    }

    /**
     * Static accessor for the serialization version constant, which is 1.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
