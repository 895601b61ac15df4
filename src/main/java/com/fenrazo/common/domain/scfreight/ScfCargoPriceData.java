/*
 * Holds one freight-rate entry for a cargo listing: the route, the cargo's classes and form,
 * quantities, unit price, subtotal, demurrage, shortage rate, handling times and several
 * may-be-adjusted flags. It is filled either through setters or in one pass from a string-keyed
 * map, in which numbers must arrive as Double and enum values as constant names. The map
 * constructor also derives cargoTypeMap from the parsed cargo type. toString joins the route,
 * cargo type descriptions, quantity and prices into one display line. The getters and setters only
 * read and write fields and do no checks between them.
 */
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
 * 运价信息
 *
 */
public class ScfCargoPriceData extends BaseData {

    /**
     * Constant -1 version id, also returned by the static getSerialversionuid.
     */
    private static final long serialVersionUID = -1L;
    private Long id = 0L; // 运价信息编号
    private Long cargoId = 0L; // 货盘编号
    private String startPortNo = ""; // 装货港
    private String endPortNo = ""; // 卸货港
    /**
     * Free-form port text that toString prints, unlike the port numbers; null unless set or
     * present in the map.
     */
    private String startPortData = null; // 装货港数据
    private String endPortData = null; // 卸货港数据
    private ScfCargoBigTypeCode cargoBigType = null; // 货物大类
    private ScfCargoTypeCode cargoType = null; // 货物小类
    private String cargoName = ""; // 货物名称
    private ScfTradeTypeCode tradeType = null; // 贸易方式
    private ScfGoodsTypeCode goodsType = null; // 货物形态
    private ScfMeasureCode measure = null; // 计量单位
    private Integer tonTeu = 0; // 吨/TEU
    private Integer sumTons = 0; // 总吨数
    private Double price = 0d; // 运输单价（元）
    private ScfYesNoCode mdfPrice = null; // 是否可调整
    private Double subtotal = 0d; // 运费小计（元）
    private Double demurrage = 0d; // 滞期费
    private ScfYesNoCode mdfDemurrage = null; // 是否可调整
    private Double shortageRate = 0d; // 亏舱费比例
    private ScfYesNoCode mdfShortageRate = null; // 是否可调整
    private Double upCargoTime = 0d; // 装货时间
    private Double downCargoTime = 0d; // 卸货时间
    /**
     * Starts as ordinary, and the map constructor keeps that default whenever the cargoMngType key
     * is absent or null.
     */
    private ScfGoodsMngType cargoMngType = ScfGoodsMngType.ordinary; // 码头管理方式 装卸货
    private ScfYesNoCode sailCloth = null; // 是否需要篷布
    private ScfEscortCode escort = null; // 押运
    private ScfYesNoCode mdfTonTeu = null; // 是否可调整
    private Integer tonTeuMin = 0; // 最小吨/TEU
    private String content = ""; // 备注描述
    /**
     * Not read from the input map: the map constructor copies it from cargoType.getMap() when a
     * cargo type is present. setCargoType does not refresh it, so the two can disagree unless both
     * setters are called.
     */
    private Map<String, Object> cargoTypeMap = null;
    /**
     * These four have no initializer, so they stay null unless set or present in the map.
     */
    private Integer piece; // 件数
    private ScfCargoStandardCode standard; // 规格
    private String volume; // 体积
    private Double weight; // 总重量（吨）

    /**
     * Leaves every field at its declared default, for filling through setters.
     */
    public ScfCargoPriceData() {
    }

    /**
     * Fills the entry from a map keyed by field name; a null or empty map leaves all defaults in
     * place. Keys are read with different strictness: some are required, some overwrite the
     * default with null when absent, and some are guarded so the default survives.
     */
    public ScfCargoPriceData(Map<String, Object> data) {
        if (data != null && !data.isEmpty()) {
            // id and cargoId are required: a missing key makes the call on null throw
            // NullPointerException, and a number that is not a Double throws ClassCastException.
            // Fractions are cut off, so 12.9 becomes 12.
            id = ((Double) data.get("id")).longValue();
            cargoId = ((Double) data.get("cargoId")).longValue();
            // Unguarded string reads: an absent key replaces the empty-string default with null.
            startPortNo = (String) data.get("startPortNo");
            endPortNo = (String) data.get("endPortNo");
            startPortData = (String) data.get("startPortData");
            endPortData = (String) data.get("endPortData");

            // Enum keys are guarded only against null, so an absent key leaves the field null. A
            // string that names no constant makes valueOf throw IllegalArgumentException.
            if (data.get("cargoBigType") != null) {
                cargoBigType = ScfCargoBigTypeCode.valueOf((String) data.get("cargoBigType"));
            }
            if (data.get("cargoType") != null) {
                cargoType = ScfCargoTypeCode.valueOf((String) data.get("cargoType"));
            }
            cargoName = (String) data.get("cargoName");
            if (data.get("tradeType") != null) {
                tradeType = ScfTradeTypeCode.valueOf((String) data.get("tradeType"));
            }
            if (data.get("goodsType") != null) {
                goodsType = ScfGoodsTypeCode.valueOf((String) data.get("goodsType"));
            }
            if (data.get("measure") != null) {
                measure = ScfMeasureCode.valueOf((String) data.get("measure"));
            }

            // Like id, these three counts must be present as Double and are truncated to int, e.g.
            // 40.0 gives 40 and 7.5 gives 7.
            tonTeuMin = ((Double) data.get("tonTeuMin")).intValue();
            tonTeu = ((Double) data.get("tonTeu")).intValue();
            sumTons = ((Double) data.get("sumTons")).intValue();
            // Cast without a guard, so an absent price sets the field to null rather than 0; no
            // unboxing happens because the field is a Double. subtotal and shortageRate below
            // behave the same way.
            price = (Double) data.get("price");

            if (data.get("mdfPrice") != null) {
                mdfPrice = ScfYesNoCode.valueOf((String) data.get("mdfPrice"));
            }
            subtotal = (Double) data.get("subtotal");

            // Guarded, so demurrage keeps its 0 default when absent, as do the two cargo times
            // below.
            if (data.get("demurrage") != null) {
                demurrage = (Double) data.get("demurrage");
            }
            if (data.get("mdfDemurrage") != null) {
                mdfDemurrage = ScfYesNoCode.valueOf((String) data.get("mdfDemurrage"));
            }

            shortageRate = (Double) data.get("shortageRate");
            if (data.get("mdfShortageRate") != null) {
                mdfShortageRate = ScfYesNoCode.valueOf((String) data.get("mdfShortageRate"));
            }

            if (data.get("upCargoTime") != null) {
                upCargoTime = (Double) data.get("upCargoTime");
            }
            if (data.get("downCargoTime") != null) {
                downCargoTime = (Double) data.get("downCargoTime");
            }

            if (data.get("cargoMngType") != null) {
                cargoMngType = ScfGoodsMngType.valueOf((String) data.get("cargoMngType"));
            }

            if (data.get("sailCloth") != null) {
                sailCloth = ScfYesNoCode.valueOf((String) data.get("sailCloth"));
            }
            if (data.get("escort") != null) {
                escort = ScfEscortCode.valueOf((String) data.get("escort"));
            }

            if (data.get("mdfTonTeu") != null) {
                // Goes through the setter, which only assigns, so the effect matches the direct
                // assignments around it.
                setMdfTonTeu(ScfYesNoCode.valueOf((String) data.get("mdfTonTeu")));
            }

            content = (String) data.get("content");

            // Must run after cargoType is parsed, since the derived map comes from it; with no
            // cargo type, cargoTypeMap stays null.
            if (cargoType != null) {
                cargoTypeMap = cargoType.getMap();
            }

            // Optional: piece stays null when absent; otherwise it is truncated to int like the
            // other counts.
            if (data.get("piece") != null) {
                piece = ((Double) data.get("piece")).intValue();
            }

            if (data.get("standard") != null) {
                standard = ScfCargoStandardCode.valueOf((String) data.get("standard"));
            }

            // volume is read as a String, not a number, so a numeric value under this key throws
            // ClassCastException.
            volume = (String) data.get("volume");

            if (data.get("weight") != null) {
                weight = (Double) data.get("weight");
            }
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCargoId() {
        return cargoId;
    }

    public void setCargoId(Long cargoId) {
        this.cargoId = cargoId;
    }

    public String getStartPortNo() {
        return startPortNo;
    }

    public void setStartPortNo(String startPortNo) {
        this.startPortNo = startPortNo;
    }

    public String getEndPortNo() {
        return endPortNo;
    }

    public void setEndPortNo(String endPortNo) {
        this.endPortNo = endPortNo;
    }

    public String getStartPortData() {
        return startPortData;
    }

    public void setStartPortData(String startPortData) {
        this.startPortData = startPortData;
    }

    public String getEndPortData() {
        return endPortData;
    }

    public void setEndPortData(String endPortData) {
        this.endPortData = endPortData;
    }

    public ScfCargoBigTypeCode getCargoBigType() {
        return cargoBigType;
    }

    public void setCargoBigType(ScfCargoBigTypeCode cargoBigType) {
        this.cargoBigType = cargoBigType;
    }

    public ScfCargoTypeCode getCargoType() {
        return cargoType;
    }

    public void setCargoType(ScfCargoTypeCode cargoType) {
        this.cargoType = cargoType;
    }

    public String getCargoName() {
        return cargoName;
    }

    public void setCargoName(String cargoName) {
        this.cargoName = cargoName;
    }

    public ScfTradeTypeCode getTradeType() {
        return tradeType;
    }

    public void setTradeType(ScfTradeTypeCode tradeType) {
        this.tradeType = tradeType;
    }

    public ScfGoodsTypeCode getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(ScfGoodsTypeCode goodsType) {
        this.goodsType = goodsType;
    }

    public ScfMeasureCode getMeasure() {
        return measure;
    }

    public void setMeasure(ScfMeasureCode measure) {
        this.measure = measure;
    }

    public Integer getTonTeu() {
        return tonTeu;
    }

    public void setTonTeu(Integer tonTeu) {
        this.tonTeu = tonTeu;
    }

    public ScfYesNoCode getMdfDemurrage() {
        return mdfDemurrage;
    }

    public void setMdfDemurrage(ScfYesNoCode mdfDemurrage) {
        this.mdfDemurrage = mdfDemurrage;
    }

    public ScfYesNoCode getMdfShortageRate() {
        return mdfShortageRate;
    }

    public void setMdfShortageRate(ScfYesNoCode mdfShortageRate) {
        this.mdfShortageRate = mdfShortageRate;
    }

    public Double getUpCargoTime() {
        return upCargoTime;
    }

    public void setUpCargoTime(Double upCargoTime) {
        this.upCargoTime = upCargoTime;
    }

    public Double getDownCargoTime() {
        return downCargoTime;
    }

    public void setDownCargoTime(Double downCargoTime) {
        this.downCargoTime = downCargoTime;
    }

    public ScfGoodsMngType getCargoMngType() {
        return cargoMngType;
    }

    public void setCargoMngType(ScfGoodsMngType cargoMngType) {
        this.cargoMngType = cargoMngType;
    }

    public Integer getSumTons() {
        return sumTons;
    }

    public void setSumTons(Integer sumTons) {
        this.sumTons = sumTons;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public ScfYesNoCode getMdfPrice() {
        return mdfPrice;
    }

    public void setMdfPrice(ScfYesNoCode mdfPrice) {
        this.mdfPrice = mdfPrice;
    }

    public Double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(Double subtotal) {
        this.subtotal = subtotal;
    }

    public Double getDemurrage() {
        return demurrage;
    }

    public void setDemurrage(Double demurrage) {
        this.demurrage = demurrage;
    }

    public Double getShortageRate() {
        return shortageRate;
    }

    public void setShortageRate(Double shortageRate) {
        this.shortageRate = shortageRate;
    }

    public ScfYesNoCode getSailCloth() {
        return sailCloth;
    }

    public void setSailCloth(ScfYesNoCode sailCloth) {
        this.sailCloth = sailCloth;
    }

    public ScfEscortCode getEscort() {
        return escort;
    }

    public void setEscort(ScfEscortCode escort) {
        this.escort = escort;
    }

    public Integer getTonTeuMin() {
        return tonTeuMin;
    }

    public void setTonTeuMin(Integer tonTeuMin) {
        this.tonTeuMin = tonTeuMin;
    }

    public ScfYesNoCode getMdfTonTeu() {
        return mdfTonTeu;
    }

    public void setMdfTonTeu(ScfYesNoCode mdfTonTeu) {
        this.mdfTonTeu = mdfTonTeu;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Map<String, Object> getCargoTypeMap() {
        return cargoTypeMap;
    }

    public void setCargoTypeMap(Map<String, Object> cargoTypeMap) {
        this.cargoTypeMap = cargoTypeMap;
    }

    public Integer getPiece() {
        return piece;
    }

    public void setPiece(Integer piece) {
        this.piece = piece;
    }

    public ScfCargoStandardCode getStandard() {
        return standard;
    }

    public void setStandard(ScfCargoStandardCode standard) {
        this.standard = standard;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    /**
     * Builds a one-line summary of the route, the cargo big type and type, the quantity with its
     * unit, the price per unit and the freight subtotal. Null port texts and null enums become
     * empty strings first. tonTeu, price and subtotal are concatenated as they are, so a null one
     * prints as null.
     */
    public String toString() {
        String startPortData = "";
        String endPortData = "";
        String cargoBigType = "";
        String cargoType = "";
        String measure = "";

        if (this.getStartPortData() != null) {
            startPortData = this.getStartPortData();
        }

        if (this.getEndPortData() != null) {
            endPortData = this.getEndPortData();
        }

        // Enum parts show their getDescription text, not the constant name.
        if (this.getCargoBigType() != null) {
            cargoBigType = this.getCargoBigType().getDescription();
        }

        if (this.getCargoType() != null) {
            cargoType = this.getCargoType().getDescription();
        }

        if (this.getMeasure() != null) {
            measure = this.getMeasure().getDescription();
        }

        // The end port runs straight into the big type with no separator. Example: ports A and B,
        // no types or unit, tonTeu 0, price 0.0 and subtotal 0.0 give "A - B. 0 0.0元/ 运费小计0.0元".
        return startPortData + " - " + endPortData + cargoBigType + "." + cargoType + " " + this.getTonTeu() + measure + " " + this.getPrice() + "元/" + measure + " 运费小计" + this.getSubtotal() + "元";
    }

    /**
     * Static accessor for the version constant; it needs no instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
