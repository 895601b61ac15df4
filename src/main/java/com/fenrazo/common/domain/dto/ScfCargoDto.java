/*
 * Carries one cargo record as a serializable data object with plain getters and setters, and can
 * be filled from a Map<String, Object> keyed by field name. The map constructor copies each
 * present, non-null key into the field of the same name. Strings are cast as given, and numbers
 * must arrive as Double, then are unboxed or truncated to int. Enum fields are looked up by
 * constant name (through enumOf, or directly for payStyle), so an unknown name is printed and
 * skipped. The five fields with no map key (shipName, tons, orderId, shipId and cargoSubType) are
 * set only through their setters.
 */
package com.fenrazo.common.domain.dto;

import com.fenrazo.common.domain.enumeric.CargoSubType;
import com.fenrazo.common.domain.enumeric.ScfCargoBigTypeCode;
import com.fenrazo.common.domain.enumeric.ScfCargoStandardCode;
import com.fenrazo.common.domain.enumeric.ScfCargoTypeCode;
import com.fenrazo.common.domain.enumeric.ScfEscortCode;
import com.fenrazo.common.domain.enumeric.ScfFillFreightCode;
import com.fenrazo.common.domain.enumeric.ScfGoodsMngType;
import com.fenrazo.common.domain.enumeric.ScfGoodsTypeCode;
import com.fenrazo.common.domain.enumeric.ScfMeasureCode;
import com.fenrazo.common.domain.enumeric.ScfPayStyleCode;
import com.fenrazo.common.domain.enumeric.ScfTaxRateCode;
import com.fenrazo.common.domain.enumeric.ScfTradeTypeCode;
import com.fenrazo.common.domain.enumeric.ScfYesNoCode;
import com.fenrazo.common.domain.enumeric.SettlementTerm;

import java.util.Map;

public class ScfCargoDto extends BaseDto {

    /**
     * Fixed at 1L and also returned by the static getSerialVersionUID; Java serialization compares
     * it when reading a stream back into this class.
     */
    private static final long serialVersionUID = 1L;

    private String status; // 货量状态

    /**
     * Filled from the map by truncating a Double, so 3.0 and 3.9 both give 3.
     */
    private int freightCount; // 承运次数

    private String cargoId;

    private String cargoGroupId;

    /**
     * The only field with a non-default starting value; the map constructor passes it as the
     * fallback, so it stays no when the key is absent or names no constant.
     */
    private ScfYesNoCode mdfTonTeu = ScfYesNoCode.no;

    /**
     * Has no key in the map constructor; only setShipName changes it from null.
     */
    private String shipName; // 船名

    /**
     * Not read from the map, so it stays 0 until setTons; nothing here derives it from tonTeu or
     * sumTons.
     */
    private int tons; // 货物吨位

    /**
     * Not read from the map; only setOrderId sets it.
     */
    private String orderId;

    /**
     * Not read from the map; only setShipId sets it.
     */
    private String shipId;

    /**
     * Not read from the map and has no default, so it stays null unless setCargoSubType is called.
     */
    private CargoSubType cargoSubType;

    private String cargoCompName; // 货主名称

    private String ownerId;

    private String layStartDate;

    private String layEndDate;

    private String effectDays; // 运单有效期

    private String specifyShip;

    /**
     * Unboxed from a Double in the map constructor; the value is stored as given with no range
     * check.
     */
    private double demurrage; // 滞期费

    private ScfYesNoCode mdfDemurrage;

    /**
     * Whole number, truncated from the map's Double, so 12.7 becomes 12.
     */
    private int upCargoTime; // 航次上货时间

    private int downCargoTime; // 航次卸货时间

    private ScfTaxRateCode taxRate; // 税率

    private ScfPayStyleCode payStyle; // 付款方式

    /**
     * Copied last in the map constructor, through enumOf with a null fallback.
     */
    private SettlementTerm payPeriod; // 付款间隔

    private ScfFillFreightCode fillFreight;

    private ScfYesNoCode mdfSurety;

    private ScfYesNoCode mdfDeposit;

    private String description;

    private double deposit;

    private double surety;

    private double quoteMoney;

    private String startPortData;

    private String startPortNo;

    private String endPortData;

    private String endPortNo;

    private ScfTradeTypeCode tradeType;

    private ScfCargoTypeCode cargoType;

    private ScfGoodsTypeCode goodsType;

    /**
     * Truncated from a Double like every int field read from the map; no check keeps it at or
     * below tonTeu.
     */
    private int tonTeuMin;

    private int tonTeu;

    private double price;

    private ScfYesNoCode mdfPrice;

    private double subtotal;

    private ScfCargoBigTypeCode cargoBigType;

    private ScfMeasureCode measure;

    private String cargoName;

    private double shortageRate;

    private ScfYesNoCode mdfShortageRate;

    private ScfYesNoCode sailCloth;

    private ScfGoodsMngType cargoMngType;

    private ScfEscortCode escort;

    private ScfCargoStandardCode standard;

    private int piece;

    /**
     * Kept as a String, unlike weight, so the map must give it as a String.
     */
    private String volume;

    private double weight;

    /**
     * Truncated from the map's Double; it is stored as given, with no sum taken here from tons or
     * tonTeu.
     */
    private int sumTons;

    /**
     * Leaves every field at its default: zero for numbers, null for references, and no for
     * mdfTonTeu.
     */
    public ScfCargoDto() {
        super();
    }

    /**
     * Reads each key named after a field, and a key that is missing or mapped to null leaves its
     * field unchanged. Example: a map with cargoId "C1", tonTeu 25.6 and a taxRate name that
     * matches no ScfTaxRateCode constant gives cargoId C1 and tonTeu 25. taxRate stays null after
     * a printed trace, and every other field keeps its default.
     */
    public ScfCargoDto(Map<String, Object> value) {
        super();
        // A null or empty map reads no key and keeps the defaults set by the field initialisers.
        if (value != null && !value.isEmpty()) {
            // Enum names go through enumOf, so an unknown name is printed and leaves only its own
            // field at its default; the copy goes on with the rest.
            try {
                // Each key is fetched twice, once for the null test and once for the cast; a key
                // present with a null value counts as absent.
                if (value.get("cargoId") != null) {
                    this.cargoId = (String) value.get("cargoId");
                }

                if (value.get("cargoGroupId") != null) {
                    this.cargoGroupId = (String) value.get("cargoGroupId");
                }

                if (value.get("status") != null) {
                    this.status = (String) value.get("status");
                }

                if (value.get("freightCount") != null) {
                    // Numeric values must be Double. An Integer or Long here throws
                    // ClassCastException, which the catch below does not handle, so the
                    // constructor fails. intValue truncates toward zero, so 7.8 gives 7 and -2.5
                    // gives -2.
                    this.freightCount = ((Double) value.get("freightCount")).intValue();
                }

                if (value.get("mdfTonTeu") != null) {
                    // The fallback is the current value, so an unknown name keeps the default no
                    // rather than clearing it.
                    this.mdfTonTeu = enumOf(ScfYesNoCode.class, value.get("mdfTonTeu"), this.mdfTonTeu);
                }

                if (value.get("cargoCompName") != null) {
                    this.cargoCompName = (String) value.get("cargoCompName");
                }

                if (value.get("ownerId") != null) {
                    this.ownerId = (String) value.get("ownerId");
                }

                if (value.get("layEndDate") != null) {
                    this.layEndDate = (String) value.get("layEndDate");
                }

                if (value.get("layStartDate") != null) {
                    this.layStartDate = (String) value.get("layStartDate");
                }

                if (value.get("effectDays") != null) {
                    this.effectDays = (String) value.get("effectDays");
                }

                if (value.get("specifyShip") != null) {
                    this.specifyShip = (String) value.get("specifyShip");
                }

                if (value.get("demurrage") != null) {
                    // The null check above is what keeps the unboxing into a primitive double from
                    // throwing NullPointerException.
                    this.demurrage = (Double) value.get("demurrage");
                }

                if (value.get("mdfDemurrage") != null) {
                    // The fallback is this.mdfDemurrage, which is still null at this point, so an
                    // unknown name leaves the field null.
                    this.mdfDemurrage = enumOf(ScfYesNoCode.class, value.get("mdfDemurrage"), this.mdfDemurrage);
                }

                if (value.get("upCargoTime") != null) {
                    this.upCargoTime = ((Double) value.get("upCargoTime")).intValue();
                }

                if (value.get("downCargoTime") != null) {
                    this.downCargoTime = ((Double) value.get("downCargoTime")).intValue();
                }

                if (value.get("taxRate") != null) {
                    this.taxRate = enumOf(ScfTaxRateCode.class, value.get("taxRate"), this.taxRate);
                }

                if (value.get("payStyle") != null) {
                    try {
                        // Uses valueOf with its own catch instead of enumOf, with the same
                        // outcome: an unknown name prints a trace and payStyle stays null, while a
                        // non-String value fails the cast.
                        this.payStyle = ScfPayStyleCode.valueOf((String) value.get("payStyle"));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

                if (value.get("fillFreight") != null) {
                    // Same enumOf pattern as the other enum keys; the fallback is null here
                    // because no earlier step sets fillFreight.
                    this.fillFreight = enumOf(ScfFillFreightCode.class, value.get("fillFreight"), this.fillFreight);
                }
                if (value.get("mdfSurety") != null) {
                    this.mdfSurety = enumOf(ScfYesNoCode.class, value.get("mdfSurety"), this.mdfSurety);
                }

                if (value.get("mdfDeposit") != null) {
                    this.mdfDeposit = enumOf(ScfYesNoCode.class, value.get("mdfDeposit"), this.mdfDeposit);
                }

                if (value.get("description") != null) {
                    this.description = (String) value.get("description");
                }

                if (value.get("deposit") != null) {
                    // deposit, surety and quoteMoney are each unboxed on their own; none is
                    // derived from another or from price here.
                    this.deposit = (Double) value.get("deposit");
                }

                if (value.get("surety") != null) {
                    this.surety = (Double) value.get("surety");
                }

                if (value.get("quoteMoney") != null) {
                    this.quoteMoney = (Double) value.get("quoteMoney");
                }

                if (value.get("startPortData") != null) {
                    this.startPortData = (String) value.get("startPortData");
                }

                if (value.get("startPortNo") != null) {
                    this.startPortNo = (String) value.get("startPortNo");
                }

                if (value.get("endPortData") != null) {
                    this.endPortData = (String) value.get("endPortData");
                }

                if (value.get("endPortNo") != null) {
                    this.endPortNo = (String) value.get("endPortNo");
                }

                if (value.get("tradeType") != null) {
                    this.tradeType = enumOf(ScfTradeTypeCode.class, value.get("tradeType"), this.tradeType);
                }

                if (value.get("cargoType") != null) {
                    this.cargoType = enumOf(ScfCargoTypeCode.class, value.get("cargoType"), this.cargoType);
                }

                if (value.get("goodsType") != null) {
                    this.goodsType = enumOf(ScfGoodsTypeCode.class, value.get("goodsType"), this.goodsType);
                }

                if (value.get("tonTeuMin") != null) {
                    this.tonTeuMin = ((Double) value.get("tonTeuMin")).intValue();
                }

                if (value.get("tonTeu") != null) {
                    // Truncated like the other int fields, so 25.6 gives 25; tonTeuMin and tonTeu
                    // are copied independently.
                    this.tonTeu = ((Double) value.get("tonTeu")).intValue();
                }

                if (value.get("price") != null) {
                    this.price = (Double) value.get("price");
                }

                if (value.get("mdfPrice") != null) {
                    this.mdfPrice = enumOf(ScfYesNoCode.class, value.get("mdfPrice"), this.mdfPrice);
                }

                if (value.get("subtotal") != null) {
                    // Copied as given; subtotal is not recomputed from price and tonTeu anywhere
                    // in this class.
                    this.subtotal = (Double) value.get("subtotal");
                }

                if (value.get("cargoBigType") != null) {
                    this.cargoBigType = enumOf(ScfCargoBigTypeCode.class, value.get("cargoBigType"), this.cargoBigType);
                }

                if (value.get("measure") != null) {
                    this.measure = enumOf(ScfMeasureCode.class, value.get("measure"), this.measure);
                }

                if (value.get("cargoName") != null) {
                    this.cargoName = (String) value.get("cargoName");
                }

                if (value.get("shortageRate") != null) {
                    // Stored as given with no range check, so any Double the map holds, negative
                    // or above 1, is kept.
                    this.shortageRate = (Double) value.get("shortageRate");
                }

                if (value.get("mdfShortageRate") != null) {
                    this.mdfShortageRate = enumOf(ScfYesNoCode.class, value.get("mdfShortageRate"), this.mdfShortageRate);
                }

                if (value.get("sailCloth") != null) {
                    this.sailCloth = enumOf(ScfYesNoCode.class, value.get("sailCloth"), this.sailCloth);
                }

                if (value.get("cargoMngType") != null) {
                    this.cargoMngType = enumOf(ScfGoodsMngType.class, value.get("cargoMngType"), this.cargoMngType);
                }

                if (value.get("escort") != null) {
                    this.escort = enumOf(ScfEscortCode.class, value.get("escort"), this.escort);
                }

                if (value.get("standard") != null) {
                    this.standard = enumOf(ScfCargoStandardCode.class, value.get("standard"), this.standard);
                }

                if (value.get("piece") != null) {
                    this.piece = ((Double) value.get("piece")).intValue();
                }

                if (value.get("volume") != null) {
                    // Cast to String, so a numeric volume in the map throws ClassCastException,
                    // while weight just below must be a Double.
                    this.volume = (String) value.get("volume");
                }

                if (value.get("weight") != null) {
                    this.weight = (Double) value.get("weight");
                }

                if (value.get("sumTons") != null) {
                    this.sumTons = ((Double) value.get("sumTons")).intValue();
                }

                if (value.get("payPeriod") != null) {
                    // The last key read, so any earlier key that throws an uncaught exception
                    // stops the copy before it.
                    this.payPeriod = enumOf(SettlementTerm.class, value.get("payPeriod"), this.payPeriod);
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The constant of that name, or fallback when the name is unknown (printed), so one unknown
     * name does not stop the copy of the fields after it.
     */
    private static <E extends Enum<E>> E enumOf(Class<E> type, Object name, E fallback) {
        // Enum.valueOf needs the exact, case-sensitive constant name. name must be a String, or
        // the cast throws ClassCastException, which this catch does not handle.
        try {
            return Enum.valueOf(type, (String) name);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning the caller's current value makes an unknown name a no-op for that field.
            return fallback;
        }
    }

    /**
     * 货量状态
     * 
     * @return the status
     */
    public String getStatus() {
        // A free-form String, copied from the map as given and checked against no code set.
        return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 承运次数
     * 
     * @return the freightCount
     */
    public int getFreightCount() {
        // Truncated from a Double when the map constructor was used.
        return freightCount;
    }

    /**
     * @param freightCount
     *            the freightCount to set
     */
    public void setFreightCount(int freightCount) {
        this.freightCount = freightCount;
    }

    public String getCargoCompName() {
        return cargoCompName;
    }

    public void setCargoCompName(String cargoCompName) {
        this.cargoCompName = cargoCompName;
    }

    /**
     * @return the layEndDate
     */
    public String getLayEndDate() {
        return layEndDate;
    }

    /**
     * @param layEndDate
     *            the layEndDate to set
     */
    public void setLayEndDate(String layEndDate) {
        this.layEndDate = layEndDate;
    }

    /**
     * @return the layStartDate
     */
    public String getLayStartDate() {
        return layStartDate;
    }

    /**
     * @param layStartDate
     *            the layStartDate to set
     */
    public void setLayStartDate(String layStartDate) {
        this.layStartDate = layStartDate;
    }

    /**
     * 运单有效期
     * 
     * @return the effectDays
     */
    public String getEffectDays() {
        return effectDays;
    }

    /**
     * @param effectDays
     *            the effectDays to set
     */
    public void setEffectDays(String effectDays) {
        this.effectDays = effectDays;
    }

    public String getSpecifyShip() {
        return specifyShip;
    }

    public void setSpecifyShip(String specifyShip) {
        this.specifyShip = specifyShip;
    }

    /**
     * 滞期费
     * 
     * @return the demurrage
     */
    public double getDemurrage() {
        return demurrage;
    }

    /**
     * @param demurrage
     *            the demurrage to set
     */
    public void setDemurrage(double demurrage) {
        this.demurrage = demurrage;
    }

    /**
     * @return the mdfDemurrage
     */
    public ScfYesNoCode getMdfDemurrage() {
        // Null unless set by the map or the setter; unlike mdfTonTeu it has no default.
        return mdfDemurrage;
    }

    /**
     * @param mdfDemurrage
     *            the mdfDemurrage to set
     */
    public void setMdfDemurrage(ScfYesNoCode mdfDemurrage) {
        this.mdfDemurrage = mdfDemurrage;
    }

    public int getUpCargoTime() {
        return upCargoTime;
    }

    public void setUpCargoTime(int upCargoTime) {
        this.upCargoTime = upCargoTime;
    }

    public int getDownCargoTime() {
        return downCargoTime;
    }

    public void setDownCargoTime(int downCargoTime) {
        this.downCargoTime = downCargoTime;
    }

    /**
     * @return the taxRate
     */
    public ScfTaxRateCode getTaxRate() {
        // Null when the map lacked taxRate or gave a name that matches no constant.
        return taxRate;
    }

    /**
     * @param taxRate
     *            the taxRate to set
     */
    public void setTaxRate(ScfTaxRateCode taxRate) {
        this.taxRate = taxRate;
    }

    /**
     * @return the payStyle
     */
    public ScfPayStyleCode getPayStyle() {
        // May be null: the map constructor leaves it null on an absent or unknown name.
        return payStyle;
    }

    /**
     * @param payStyle
     *            the payStyle to set
     */
    public void setPayStyle(ScfPayStyleCode payStyle) {
        this.payStyle = payStyle;
    }

    /**
     * 付款期限
     */
    public SettlementTerm getPayPeriod() {
        // Null when the map lacked payPeriod or named no SettlementTerm constant.
        return payPeriod;
    }

    /**
     * 付款期限
     */
    public void setPayPeriod(SettlementTerm payPeriod) {
        this.payPeriod = payPeriod;
    }

    /**
     * @return the fillFreight
     */
    public ScfFillFreightCode getFillFreight() {
        return fillFreight;
    }

    /**
     * @param fillFreight
     *            the fillFreight to set
     */
    public void setFillFreight(ScfFillFreightCode fillFreight) {
        this.fillFreight = fillFreight;
    }

    /**
     * @return the mdfSurety
     */
    public ScfYesNoCode getMdfSurety() {
        return mdfSurety;
    }

    /**
     * @param mdfSurety
     *            the mdfSurety to set
     */
    public void setMdfSurety(ScfYesNoCode mdfSurety) {
        this.mdfSurety = mdfSurety;
    }

    /**
     * @return the mdfDeposit
     */
    public ScfYesNoCode getMdfDeposit() {
        return mdfDeposit;
    }

    /**
     * @param mdfDeposit
     *            the mdfDeposit to set
     */
    public void setMdfDeposit(ScfYesNoCode mdfDeposit) {
        this.mdfDeposit = mdfDeposit;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the deposit
     */
    public double getDeposit() {
        // Zero when the map lacked deposit, which getDeposit cannot tell apart from a real deposit
        // of 0.
        return deposit;
    }

    /**
     * @param deposit
     *            the deposit to set
     */
    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    /**
     * @return the surety
     */
    public double getSurety() {
        return surety;
    }

    /**
     * @param surety
     *            the surety to set
     */
    public void setSurety(double surety) {
        this.surety = surety;
    }

    /**
     * @return the quoteMoney
     */
    public double getQuoteMoney() {
        return quoteMoney;
    }

    /**
     * @param quoteMoney
     *            the quoteMoney to set
     */
    public void setQuoteMoney(double quoteMoney) {
        this.quoteMoney = quoteMoney;
    }

    /**
     * @return the ownerId
     */
    public String getOwnerId() {
        return ownerId;
    }

    /**
     * @param ownerId
     *            the ownerId to set
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * @return the startPortData
     */
    public String getStartPortData() {
        return startPortData;
    }

    /**
     * @param startPortData
     *            the startPortData to set
     */
    public void setStartPortData(String startPortData) {
        this.startPortData = startPortData;
    }

    /**
     * @return the startPortNo
     */
    public String getStartPortNo() {
        return startPortNo;
    }

    /**
     * @param startPortNo
     *            the startPortNo to set
     */
    public void setStartPortNo(String startPortNo) {
        this.startPortNo = startPortNo;
    }

    /**
     * @return the endPortData
     */
    public String getEndPortData() {
        return endPortData;
    }

    /**
     * @param endPortData
     *            the endPortData to set
     */
    public void setEndPortData(String endPortData) {
        this.endPortData = endPortData;
    }

    /**
     * @return the endPortNo
     */
    public String getEndPortNo() {
        return endPortNo;
    }

    /**
     * @param endPortNo
     *            the endPortNo to set
     */
    public void setEndPortNo(String endPortNo) {
        this.endPortNo = endPortNo;
    }

    /**
     * @return the tradeType
     */
    public ScfTradeTypeCode getTradeType() {
        return tradeType;
    }

    /**
     * @param tradeType
     *            the tradeType to set
     */
    public void setTradeType(ScfTradeTypeCode tradeType) {
        this.tradeType = tradeType;
    }

    /**
     * @return the cargoType
     */
    public ScfCargoTypeCode getCargoType() {
        return cargoType;
    }

    /**
     * @param cargoType
     *            the cargoType to set
     */
    public void setCargoType(ScfCargoTypeCode cargoType) {
        this.cargoType = cargoType;
    }

    /**
     * @return the goodsType
     */
    public ScfGoodsTypeCode getGoodsType() {
        return goodsType;
    }

    /**
     * @param goodsType
     *            the goodsType to set
     */
    public void setGoodsType(ScfGoodsTypeCode goodsType) {
        this.goodsType = goodsType;
    }

    /**
     * @return the tonTeuMin
     */
    public int getTonTeuMin() {
        return tonTeuMin;
    }

    /**
     * @param tonTeuMin
     *            the tonTeuMin to set
     */
    public void setTonTeuMin(int tonTeuMin) {
        this.tonTeuMin = tonTeuMin;
    }

    /**
     * @return the tonTeu
     */
    public int getTonTeu() {
        // Holds the truncated whole number, so a map value of 25.6 reads back as 25.
        return tonTeu;
    }

    /**
     * @param tonTeu
     *            the tonTeu to set
     */
    public void setTonTeu(int tonTeu) {
        this.tonTeu = tonTeu;
    }

    /**
     * @return the price
     */
    public double getPrice() {
        return price;
    }

    /**
     * @param price
     *            the price to set
     */
    public void setPrice(double price) {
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
     *            the mdfPrice to set
     */
    public void setMdfPrice(ScfYesNoCode mdfPrice) {
        this.mdfPrice = mdfPrice;
    }

    /**
     * @return the subtotal
     */
    public double getSubtotal() {
        return subtotal;
    }

    /**
     * @param subtotal
     *            the subtotal to set
     */
    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    /**
     * @return the cargoBigType
     */
    public ScfCargoBigTypeCode getCargoBigType() {
        return cargoBigType;
    }

    /**
     * @param cargoBigType
     *            the cargoBigType to set
     */
    public void setCargoBigType(ScfCargoBigTypeCode cargoBigType) {
        this.cargoBigType = cargoBigType;
    }

    /**
     * @return the cargoName
     */
    public String getCargoName() {
        return cargoName;
    }

    /**
     * @param cargoName
     *            the cargoName to set
     */
    public void setCargoName(String cargoName) {
        this.cargoName = cargoName;
    }

    /**
     * @return the measure
     */
    public ScfMeasureCode getMeasure() {
        return measure;
    }

    /**
     * @param measure
     *            the measure to set
     */
    public void setMeasure(ScfMeasureCode measure) {
        this.measure = measure;
    }

    /**
     * @return the shortageRate
     */
    public double getShortageRate() {
        return shortageRate;
    }

    /**
     * @param shortageRate
     *            the shortageRate to set
     */
    public void setShortageRate(double shortageRate) {
        this.shortageRate = shortageRate;
    }

    /**
     * @return the mdfShortageRate
     */
    public ScfYesNoCode getMdfShortageRate() {
        return mdfShortageRate;
    }

    /**
     * @param mdfShortageRate
     *            the mdfShortageRate to set
     */
    public void setMdfShortageRate(ScfYesNoCode mdfShortageRate) {
        this.mdfShortageRate = mdfShortageRate;
    }

    /**
     * @return the sailCloth
     */
    public ScfYesNoCode getSailCloth() {
        return sailCloth;
    }

    /**
     * @param sailCloth
     *            the sailCloth to set
     */
    public void setSailCloth(ScfYesNoCode sailCloth) {
        this.sailCloth = sailCloth;
    }

    /**
     * @return the cargoMngType
     */
    public ScfGoodsMngType getCargoMngType() {
        return cargoMngType;
    }

    /**
     * @param cargoMngType
     *            the cargoMngType to set
     */
    public void setCargoMngType(ScfGoodsMngType cargoMngType) {
        this.cargoMngType = cargoMngType;
    }

    /**
     * @return the escort
     */
    public ScfEscortCode getEscort() {
        return escort;
    }

    /**
     * @param escort
     *            the escort to set
     */
    public void setEscort(ScfEscortCode escort) {
        this.escort = escort;
    }

    /**
     * @return the piece
     */
    public int getPiece() {
        return piece;
    }

    /**
     * @param piece
     *            the piece to set
     */
    public void setPiece(int piece) {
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
     *            the standard to set
     */
    public void setStandard(ScfCargoStandardCode standard) {
        this.standard = standard;
    }

    /**
     * @return the volume
     */
    public String getVolume() {
        // Returned as the same String the map or setter supplied, with no parsing into a number.
        return volume;
    }

    /**
     * @param volume
     *            the volume to set
     */
    public void setVolume(String volume) {
        this.volume = volume;
    }

    /**
     * @return the weight
     */
    public double getWeight() {
        return weight;
    }

    /**
     * @param weight
     *            the weight to set
     */
    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * @return the sumTons
     */
    public int getSumTons() {
        return sumTons;
    }

    /**
     * @param sumTons
     *            the sumTons to set
     */
    public void setSumTons(int sumTons) {
        this.sumTons = sumTons;
    }

    /**
     * @return the cargoId
     */
    public String getCargoId() {
        return cargoId;
    }

    /**
     * @param cargoId
     *            the cargoId to set
     */
    public void setCargoId(String cargoId) {
        this.cargoId = cargoId;
    }

    /**
     * @return the cargoGroupId
     */
    public String getCargoGroupId() {
        return cargoGroupId;
    }

    /**
     * @param cargoGroupId
     *            the cargoGroupId to set
     */
    public void setCargoGroupId(String cargoGroupId) {
        this.cargoGroupId = cargoGroupId;
    }

    /**
     * @return the mdfTonTeu
     */
    public ScfYesNoCode getMdfTonTeu() {
        // Never null after either constructor, since enumOf returns a constant or the default no,
        // but setMdfTonTeu accepts null.
        return mdfTonTeu;
    }

    /**
     * @param mdfTonTeu
     *            the mdfTonTeu to set
     */
    public void setMdfTonTeu(ScfYesNoCode mdfTonTeu) {
        this.mdfTonTeu = mdfTonTeu;
    }

    /**
     * Null unless setShipName was called, because the map constructor never reads a shipName key.
     */
    public String getShipName() {
        return shipName;
    }

    public void setShipName(String shipName) {
        this.shipName = shipName;
    }

    /**
     * Zero unless setTons was called, because the map constructor never reads a tons key.
     */
    public int getTons() {
        return tons;
    }

    public void setTons(int tons) {
        this.tons = tons;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getShipId() {
        return shipId;
    }

    public void setShipId(String shipId) {
        this.shipId = shipId;
    }

    /**
     * Null unless setCargoSubType was called; unlike the list row type, it has no default here.
     */
    public CargoSubType getCargoSubType() {
        return cargoSubType;
    }

    public void setCargoSubType(CargoSubType cargoSubType) {
        this.cargoSubType = cargoSubType;
    }

    /**
     * @return the serialVersionUID
     */
    public static long getSerialVersionUID() {
        // Static, so callers read the fixed 1L without an instance.
        return serialVersionUID;
    }

}
