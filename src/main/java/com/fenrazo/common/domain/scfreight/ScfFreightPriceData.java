package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;
import com.fenrazo.common.domain.enumeric.ScfCargoBigTypeCode;
import com.fenrazo.common.domain.enumeric.ScfCargoStandardCode;
import com.fenrazo.common.domain.enumeric.ScfCargoTypeCode;
import com.fenrazo.common.domain.enumeric.ScfEscortCode;
import com.fenrazo.common.domain.enumeric.ScfGoodsMngType;
import com.fenrazo.common.domain.enumeric.ScfGoodsTypeCode;
import com.fenrazo.common.domain.enumeric.ScfMeasureCode;
import com.fenrazo.common.domain.enumeric.ScfTradeTypeCode;
import com.fenrazo.common.domain.enumeric.ScfYesNoCode;

import java.util.Map;

/**
 * 运输单物理对象
 */
public class ScfFreightPriceData extends BaseData {

    /**
     * Every class in this package uses -1L; changing it makes instances serialized under the old
     * value fail to deserialize.
     */
    private static final long serialVersionUID = -1L;

    /** ID */
    private Long id = 0L;

    /** 运价条目，在此用来提供缺省数据的 */
    private Long freightId = 0L;

    /** 起运港口标识 */
    private String startPortNo = "";

    /** 目的港口标识 */
    private String endPortNo = "";

    /** 起运港口 */
    private String startPortData = null;

    /** 目的港口 */
    private String endPortData = null;

    /** 货物大类 */
    private ScfCargoBigTypeCode cargoBigType = null;

    /** 货名 */
    private ScfCargoTypeCode cargoType = null;

    /** 货名 */
    private String cargoName = "";

    /** 贸易类型 */
    private ScfTradeTypeCode tradeType = null;

    /** 状态 */
    private ScfGoodsTypeCode goodsType = null;

    /** 计量单位 */
    private ScfMeasureCode measure = null;

    /** 货量 */
    private Integer tonTeu = 0;

    /** 总吨位 */
    private Integer sumTons = 0;

    /** 运费单价 */
    private Double price = 0.0;

    /** 是否重新设置运费单价 */
    private ScfYesNoCode mdfPrice = null;

    /** 运费小计 */
    private Double subtotal = 0.0;

    /** 滞期/速遣费 */
    private Double demurrage = 0.0;

    /** 是否重新修改滞期? */
    private ScfYesNoCode mdfDemurrage = null;

    /** 可装货时间 */
    private Double upCargoTime = 0.0;

    /** 可卸货时间 */
    private Double downCargoTime = 0.0;

    /** 仓储/切结 */
    private ScfGoodsMngType cargoMngType = ScfGoodsMngType.ordinary;

    /** 短少率 */
    private Double shortageRate = 0.0;

    /** 是否重新设置短少率? */
    private ScfYesNoCode mdfShortageRate = null;

    /** 扫舱做舱费 */
    private ScfYesNoCode sailCloth = null;

    /** 甲醇提供押运人员 */
    private ScfEscortCode escort = null;

    /** 是否重新设置货量? */
    private ScfYesNoCode mdfTonTeu = null;

    /** 最少可配载吨位 */
    private Integer tonTeuMin = 0;

    /** 多货物备注 */
    private String content = "";

    /** 与货物类型绑定的map数据 */
    private Map<String, Object> cargoTypeMap = null;

    /** 计量单位为"件/箱"时,对应的"件/箱"数量. */
    private Integer piece;

    /** 类型为集装箱时，对应的集装箱类型 */
    private ScfCargoStandardCode standard;

    /** 类型为散货时，对应的体积 */
    private String volume;

    /** 类型为散货时，货物的密度 */
    private Double weight;

    /**
     * Leaves every field at its declared default. cargoTypeMap stays null until set.
     */
    public ScfFreightPriceData() {
        super();
    }

    /**
     * Builds the object from a flat attribute map. A null or empty map keeps all defaults. Numbers
     * must arrive as Double: an Integer or Long value throws ClassCastException.
     */
    public ScfFreightPriceData(Map<String, Object> item) {
        super();
        if (item != null && !item.isEmpty()) {
            // id, freightId, tonTeu, tonTeuMin and sumTons are required. A missing key throws
            // NullPointerException here.
            this.id = ((Double) item.get("id")).longValue();
            this.freightId = ((Double) item.get("freightId")).longValue();
            // Plain String fields are copied as-is, so a missing key replaces the "" default with
            // null. The same holds for cargoName, content and volume.
            this.startPortNo = (String) item.get("startPortNo");
            this.endPortNo = (String) item.get("endPortNo");
            this.startPortData = (String) item.get("startPortData");
            this.endPortData = (String) item.get("endPortData");
            if (item.get("cargoBigType") != null) {
                // Enum keys are read only when present, so an absent key keeps the null default. A
                // name that is not a constant throws IllegalArgumentException.
                this.cargoBigType = ScfCargoBigTypeCode.valueOf((String) item.get("cargoBigType"));
            }
            if (item.get("cargoType") != null) {
                this.cargoType = ScfCargoTypeCode.valueOf((String) item.get("cargoType"));
            }
            this.cargoName = (String) item.get("cargoName");
            if (item.get("tradeType") != null) {
                this.tradeType = ScfTradeTypeCode.valueOf((String) item.get("tradeType"));
            }
            if (item.get("goodsType") != null) {
                this.goodsType = ScfGoodsTypeCode.valueOf((String) item.get("goodsType"));
            }
            if (item.get("measure") != null) {
                this.measure = ScfMeasureCode.valueOf((String) item.get("measure"));
            }
            // intValue drops the fraction without rounding, for example 12.7 becomes 12.
            this.tonTeu = ((Double) item.get("tonTeu")).intValue();
            this.tonTeuMin = ((Double) item.get("tonTeuMin")).intValue();
            this.sumTons = ((Double) item.get("sumTons")).intValue();
            // price, subtotal and shortageRate have no presence check. A missing key sets them to
            // null, not 0.0.
            this.price = (Double) item.get("price");
            if (item.get("mdfPrice") != null) {
                this.mdfPrice = ScfYesNoCode.valueOf((String) item.get("mdfPrice"));
            }
            this.subtotal = (Double) item.get("subtotal");
            // Unlike price, demurrage keeps its 0.0 default when the key is absent. upCargoTime
            // and downCargoTime behave the same way.
            if (item.get("demurrage") != null) {
                this.demurrage = (Double) item.get("demurrage");
            }
            if (item.get("mdfDemurrage") != null) {
                this.mdfDemurrage = ScfYesNoCode.valueOf((String) item.get("mdfDemurrage"));
            }
            if (item.get("upCargoTime") != null) {
                this.upCargoTime = (Double) item.get("upCargoTime");
            }
            if (item.get("downCargoTime") != null) {
                this.downCargoTime = (Double) item.get("downCargoTime");
            }
            // When the key is absent the declared default ScfGoodsMngType.ordinary stays in place.
            if (item.get("cargoMngType") != null) {
                this.cargoMngType = ScfGoodsMngType.valueOf((String) item.get("cargoMngType"));
            }
            this.shortageRate = (Double) item.get("shortageRate");
            if (item.get("mdfShortageRate") != null) {
                this.mdfShortageRate = ScfYesNoCode.valueOf((String) item.get("mdfShortageRate"));
            }
            if (item.get("sailCloth") != null) {
                this.sailCloth = ScfYesNoCode.valueOf((String) item.get("sailCloth"));
            }
            if (item.get("escort") != null) {
                this.escort = ScfEscortCode.valueOf((String) item.get("escort"));
            }
            if (item.get("mdfTonTeu") != null) {
                this.mdfTonTeu = ScfYesNoCode.valueOf((String) item.get("mdfTonTeu"));
            }
            this.content = (String) item.get("content");
            // 与货物类型绑定上
            if (this.cargoType != null) {
                // This must run after cargoType is parsed above. Without a cargoType the map stays
                // null.
                this.cargoTypeMap = this.cargoType.getMap();
            }
            // 件/箱
            if (item.get("piece") != null) {
                // piece, standard and weight stay null when absent, because their fields have no
                // default.
                this.piece = ((Double) item.get("piece")).intValue();
            }
            // 箱
            if (item.get("standard") != null) {
                this.standard = ScfCargoStandardCode.valueOf((String) item.get("standard"));
            }
            // 散
            this.volume = (String) item.get("volume");
            if (item.get("weight") != null) {
                this.weight = (Double) item.get("weight");
            }
        }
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

    /**
     * @return the freightId
     */
    public Long getFreightId() {
        return freightId;
    }

    /**
     * @param freightId
     * the freightId to set
     */
    public void setFreightId(Long freightId) {
        this.freightId = freightId;
    }

    /**
     * @return the startPortNo
     */
    public String getStartPortNo() {
        return startPortNo;
    }

    /**
     * @param startPortNo
     * the startPortNo to set
     */
    public void setStartPortNo(String startPortNo) {
        this.startPortNo = startPortNo;
    }

    /**
     * @return the endPortNo
     */
    public String getEndPortNo() {
        return endPortNo;
    }

    /**
     * @param endPortNo
     * the endPortNo to set
     */
    public void setEndPortNo(String endPortNo) {
        this.endPortNo = endPortNo;
    }

    /**
     * @return the startPortData
     */
    public String getStartPortData() {
        return startPortData;
    }

    /**
     * @param startPortData
     * the startPortData to set
     */
    public void setStartPortData(String startPortData) {
        this.startPortData = startPortData;
    }

    /**
     * @return the endPortData
     */
    public String getEndPortData() {
        return endPortData;
    }

    /**
     * @param endPortData
     * the endPortData to set
     */
    public void setEndPortData(String endPortData) {
        this.endPortData = endPortData;
    }

    /**
     * @return the cargoBigType
     */
    public ScfCargoBigTypeCode getCargoBigType() {
        return cargoBigType;
    }

    /**
     * @param cargoBigType
     * the cargoBigType to set
     */
    public void setCargoBigType(ScfCargoBigTypeCode cargoBigType) {
        this.cargoBigType = cargoBigType;
    }

    /**
     * @return the cargoType
     */
    public ScfCargoTypeCode getCargoType() {
        return cargoType;
    }

    /**
     * @param cargoType
     * the cargoType to set
     */
    public void setCargoType(ScfCargoTypeCode cargoType) {
        // This does not refresh cargoTypeMap. Set both if the map must match the new cargo type.
        this.cargoType = cargoType;
    }

    /**
     * @return the cargoName
     */
    public String getCargoName() {
        return cargoName;
    }

    /**
     * @param cargoName
     * the cargoName to set
     */
    public void setCargoName(String cargoName) {
        this.cargoName = cargoName;
    }

    /**
     * @return the tradeType
     */
    public ScfTradeTypeCode getTradeType() {
        return tradeType;
    }

    /**
     * @param tradeType
     * the tradeType to set
     */
    public void setTradeType(ScfTradeTypeCode tradeType) {
        this.tradeType = tradeType;
    }

    /**
     * @return the goodsType
     */
    public ScfGoodsTypeCode getGoodsType() {
        return goodsType;
    }

    /**
     * @param goodsType
     * the goodsType to set
     */
    public void setGoodsType(ScfGoodsTypeCode goodsType) {
        this.goodsType = goodsType;
    }

    /**
     * @return the measure
     */
    public ScfMeasureCode getMeasure() {
        return measure;
    }

    /**
     * @param measure
     * the measure to set
     */
    public void setMeasure(ScfMeasureCode measure) {
        this.measure = measure;
    }

    /**
     * @return the tonTeu
     */
    public Integer getTonTeu() {
        return tonTeu;
    }

    /**
     * @param tonTeu
     * the tonTeu to set
     */
    public void setTonTeu(Integer tonTeu) {
        this.tonTeu = tonTeu;
    }

    /**
     * @return the mdfDemurrage
     */
    public ScfYesNoCode getMdfDemurrage() {
        return mdfDemurrage;
    }

    /**
     * @param mdfDemurrage
     * the mdfDemurrage to set
     */
    public void setMdfDemurrage(ScfYesNoCode mdfDemurrage) {
        this.mdfDemurrage = mdfDemurrage;
    }

    /**
     * @return the upCargoTime
     */
    public Double getUpCargoTime() {
        return upCargoTime;
    }

    /**
     * @param upCargoTime
     * the upCargoTime to set
     */
    public void setUpCargoTime(Double upCargoTime) {
        this.upCargoTime = upCargoTime;
    }

    /**
     * @return the downCargoTime
     */
    public Double getDownCargoTime() {
        return downCargoTime;
    }

    /**
     * @param downCargoTime
     * the downCargoTime to set
     */
    public void setDownCargoTime(Double downCargoTime) {
        this.downCargoTime = downCargoTime;
    }

    /**
     * @return the cargoMngType
     */
    public ScfGoodsMngType getCargoMngType() {
        return cargoMngType;
    }

    /**
     * @param cargoMngType
     * the cargoMngType to set
     */
    public void setCargoMngType(ScfGoodsMngType cargoMngType) {
        this.cargoMngType = cargoMngType;
    }

    /**
     * @return the mdfShortageRate
     */
    public ScfYesNoCode getMdfShortageRate() {
        return mdfShortageRate;
    }

    /**
     * @param mdfShortageRate
     * the mdfShortageRate to set
     */
    public void setMdfShortageRate(ScfYesNoCode mdfShortageRate) {
        this.mdfShortageRate = mdfShortageRate;
    }

    /**
     * @return the sumTons
     */
    public Integer getSumTons() {
        return sumTons;
    }

    /**
     * @param sumTons
     * the sumTons to set
     */
    public void setSumTons(Integer sumTons) {
        this.sumTons = sumTons;
    }

    /**
     * @return the price
     */
    public Double getPrice() {
        return price;
    }

    /**
     * @param price
     * the price to set
     */
    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * @return the mdfPrice
     */
    public ScfYesNoCode getMdfPrice() {
        return mdfPrice;
    }

    /**
     * @param mdfPrice
     * the mdfPrice to set
     */
    public void setMdfPrice(ScfYesNoCode mdfPrice) {
        this.mdfPrice = mdfPrice;
    }

    /**
     * @return the subtotal
     */
    public Double getSubtotal() {
        return subtotal;
    }

    /**
     * @param subtotal
     * the subtotal to set
     */
    public void setSubtotal(Double subtotal) {
        this.subtotal = subtotal;
    }

    /**
     * @return the demurrage
     */
    public Double getDemurrage() {
        return demurrage;
    }

    /**
     * @param demurrage
     * the demurrage to set
     */
    public void setDemurrage(Double demurrage) {
        this.demurrage = demurrage;
    }

    /**
     * @return the shortageRate
     */
    public Double getShortageRate() {
        return shortageRate;
    }

    /**
     * @param shortageRate
     * the shortageRate to set
     */
    public void setShortageRate(Double shortageRate) {
        this.shortageRate = shortageRate;
    }

    /**
     * @return the sailCloth
     */
    public ScfYesNoCode getSailCloth() {
        return sailCloth;
    }

    /**
     * @param sailCloth
     * the sailCloth to set
     */
    public void setSailCloth(ScfYesNoCode sailCloth) {
        this.sailCloth = sailCloth;
    }

    /**
     * @return the escort
     */
    public ScfEscortCode getEscort() {
        return escort;
    }

    /**
     * @param escort
     * the escort to set
     */
    public void setEscort(ScfEscortCode escort) {
        this.escort = escort;
    }

    /**
     * @return the mdfTonTeu
     */
    public ScfYesNoCode getMdfTonTeu() {
        return mdfTonTeu;
    }

    /**
     * @param mdfTonTeu
     * the mdfTonTeu to set
     */
    public void setMdfTonTeu(ScfYesNoCode mdfTonTeu) {
        this.mdfTonTeu = mdfTonTeu;
    }

    /**
     * @return the tonTeuMin
     */
    public Integer getTonTeuMin() {
        return tonTeuMin;
    }

    /**
     * @param tonTeuMin
     * the tonTeuMin to set
     */
    public void setTonTeuMin(Integer tonTeuMin) {
        this.tonTeuMin = tonTeuMin;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content
     * the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the cargoTypeMap
     */
    public Map<String, Object> getCargoTypeMap() {
        return cargoTypeMap;
    }

    /**
     * @param cargoTypeMap
     * the cargoTypeMap to set
     */
    public void setCargoTypeMap(Map<String, Object> cargoTypeMap) {
        this.cargoTypeMap = cargoTypeMap;
    }

    /**
     * @return the piece
     */
    public Integer getPiece() {
        return piece;
    }

    /**
     * @param piece
     * the piece to set
     */
    public void setPiece(Integer piece) {
        this.piece = piece;
    }

    /**
     * @return the standard
     */
    public ScfCargoStandardCode getStandard() {
        return standard;
    }

    /**
     * @param standard
     * the standard to set
     */
    public void setStandard(ScfCargoStandardCode standard) {
        this.standard = standard;
    }

    /**
     * @return the volume
     */
    public String getVolume() {
        return volume;
    }

    /**
     * @param volume
     * the volume to set
     */
    public void setVolume(String volume) {
        this.volume = volume;
    }

    /**
     * @return the weight
     */
    public Double getWeight() {
        return weight;
    }

    /**
     * @param weight
     * the weight to set
     */
    public void setWeight(Double weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // A null cargoBigType, cargoType or measure is printed as empty text. No separator is put
        // between the end port and the cargo big type
        // description. The measure description appears both after the quantity and after "元/".
        String bigTypeDesc = getCargoBigType() == null ? "" : getCargoBigType().getDescription();
        String cargoTypeDesc = getCargoType() == null ? "" : getCargoType().getDescription();
        String measureDesc = getMeasure() == null ? "" : getMeasure().getDescription();
        return getStartPortData() + " - " + getEndPortData() + bigTypeDesc + "." + cargoTypeDesc + " " + getTonTeu()
                + measureDesc + " " + getPrice() + "元/" + measureDesc + " 运费小计" + getSubtotal() + "元";

    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid() {
        // Returns the constant -1L.
        return serialVersionUID;
    }
}
