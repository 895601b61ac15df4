/*
 * A freight-order record that starts with field defaults or is filled from a loosely typed map
 * whose numbers arrive as Double and whose enum values arrive as constant names. The map
 * constructor copies scalars and turns enum names into constants with valueOf. It builds each
 * nested record by handing that record's sub-map to the record's own map constructor, and it
 * rebuilds each list of sub-maps as a fresh list of records. It also derives invalidTime from
 * restTime and the current clock, and statusMap from status. Lombok generates the accessors, and
 * toString prints a one-line summary.
 */
package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;
import com.fenrazo.common.domain.enumeric.ScfCargoOrderStatus;
import com.fenrazo.common.domain.enumeric.ScfFillFreightCode;
import com.fenrazo.common.domain.enumeric.ScfFreightCode;
import com.fenrazo.common.domain.enumeric.ScfMoneyStatus;
import com.fenrazo.common.domain.enumeric.ScfPayStyleCode;
import com.fenrazo.common.domain.enumeric.ScfShipOrderStatus;
import com.fenrazo.common.domain.enumeric.ScfTaxRateCode;
import com.fenrazo.common.domain.enumeric.ScfYesNoCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * 运单的实体定义
 */
@Getter
@Setter
public class ScfFreightData extends BaseData {
    /**
     * Returned unchanged by the static getSerialversionuid accessor at the end of the class.
     */
    private static final long serialVersionUID = -1L;

    //运单基础信息
    private Long id = 0L;// "id":Long, //货运单号
    private String shipCompName = "";// "shipCompName":String, //运单船方公司名称
    private Long shipId = 0L;// "shipId":Long, //运单船方ID
    private String arriveTime = "";// "arriveTime":String, //计划运达时间
    private String contact = "";// "contact":String, //运单货方联系人
    private String contactMobile = "";// "contactMobile":String, //运单货方联系人电话
    private Long cargoId = 0L;// "cargoId":Long, //运单货物ID
    private ScfTaxRateCode taxRate = null;// "taxRate":ScfTaxRateCode.code, //运单含税比例
    private Double quoteMoney = 0.0;// "quoteMoney":Double, //运单总运费
    private String squoteMoney = "";// "squoteMoney":String, //运费
    private ScfPayStyleCode payStyle = null;// "payStyle":ScfPayStyleCode.code, //运单结算方式
    private Integer payPeriod = 0;// "payPeriod":Integer, //运单结算账期
    private ScfFillFreightCode fillFreight = null;// "fillFreight":ScfFillFreightCode.code, //运单是否补货
    private ScfYesNoCode mdfSurety = null;// "mdfSurety":ScfYesNoCode.code,              //运单保证金是否须修改
    private Double surety = 0.0;// "surety":Double, //运单保证金
    private ScfMoneyStatus suretyStatus = null;// "suretyStatus":ScfMoneyStatus.code, //运单保证金状态
    private ScfYesNoCode mdfDeposit = null;// "mdfDeposit":ScfYesNoCode.code,               //运单定金是否须修改
    private Double deposit = 0.0;// "deposit":Double, //运单定金
    private ScfMoneyStatus cargoDepositStatus = null;// "cargoDepositStatus":ScfMoneyStatus.code,//货方定金状态
    private ScfMoneyStatus shipDepositStatus = null;// "shipDepositStatus":ScfMoneyStatus.code, //船方定金状态

    /**
     * Starts as rushed and is replaced only when the map has a non-null "status" name. Because
     * valueOf never yields null, status is non-null when the map constructor calls
     * status.getMap().
     */
    private ScfFreightCode status = ScfFreightCode.rushed;// "status":ScfFreightCode.code, //运单状态
    private String createTime = "";// "createTime":String, //运单创建时间
    private Long restTime = 0L;// "restTime":Long, //抢单剩余时间(秒)
    /**
     * Set only in the map constructor as the clock time plus restTime seconds. For example,
     * restTime 120 read at clock 1,000,000 ms gives 1,120,000. Calling setRestTime later does not
     * recompute it.
     */
    private Long invalidTime = 0L;// 抢单失效时间(毫秒时间戳),由restTime推算

    private ScfUserData owner = null;// "owner":ScfUserData,          //系统操作发起人
    private ScfUserData master = null;// "master":ScfUserData,         //船方负责人
    private ScfCargoData cargo = null;// "cargo":ScfCargoData,       //运单货物信息
    private ScfShipData ship = null;// "ship":ScfShipData,         //运单船舶信息
    private ScfCompanyData companyData = null;// "companyData":ScfCompanyData, //货方公司信息
    private ScfEvaluateData cargoEvaluate = null;// "cargoEvaluate":ScfEvaluateData, // 货方对船方的评价
    private ScfEvaluateData shipEvaluate = null;// "shipEvaluate":ScfEvaluateData, // 船方对货方的评价

    private List<ScfBeefData> cargoBeefDatas = new ArrayList<ScfBeefData>();// "cargoBeefDatas":List<ScfBeefData>, //货方对运单的异议
    private List<ScfBeefData> shipBeefDatas = new ArrayList<ScfBeefData>();// "shipBeefDatas":List<ScfBeefData>, //船方对运单的异议
    /**
     * Unlike the two dispute lists above, this list and the next one have no initializer. They are
     * null after the default constructor and an empty or non-empty list after the map constructor.
     */
    private List<ScfFreightPriceData> freightPriceDatas;// "freightPriceDatas":List<ScfFreightPriceData>, //运单运费变更记录信息
    private List<ScfFreightStateData> freightStateDatas;// "freightStateDatas":List<ScfFreightStateData>, //运单状态变更记录

    private ScfFreightTrackData freightTrackData = null;// "freightTrackData":ScfFreightTrackData,
    // 运单跟踪信息

    private Map<String, Object> statusMap = null;// 运单状态Map,由status生成
    private String pdfFileName = "";// "pdfFileName":String,  //运单合同文件名称
    private String content = "";// "content":String,  //扩展属性信息

    private ScfYesNoCode createOrder = ScfYesNoCode.no;// "createOrder":ScfYesNoCode.code, //是否已创建订单
    /**
     * Keeps 1000 only when the default constructor or an empty map is used, because the map
     * constructor reads "no" without a null check.
     */
    private Integer no = 1000;// "no":Integer,           //运单序号
    private String cargoStatusStr = "";// "cargoStatusStr":String,   //货方操作状态说明
    private String shipStatusStr = "";// "shipStatusStr":String,    //船方操作状态说明

    /**
     * This field and the three below keep their defaults when the map lacks their keys, because
     * the map constructor guards each one.
     */
    private Double demurrage = 0.0;//装卸货,滞期费
    private ScfYesNoCode mdfDemurrage = ScfYesNoCode.no;//滞期费是否须修改
    private Double upCargoTime = 0.0;//装货时间
    private Double downCargoTime = 0.0;//卸货时间

    /**
     * This field and the next have no default. They stay null unless the map supplies a non-null
     * name.
     */
    private ScfCargoOrderStatus cargoStatus;// 货方在运单上的操作状态
    private ScfShipOrderStatus shipStatus;// 船方在运单上的操作状态

    /**
     * Bean的默认构造函数
     */
    public ScfFreightData() {
    }

    /**
     * 根据Map集合数据创建Bean对象
     */
    @SuppressWarnings("unchecked")
    public ScfFreightData(Map<String, Object> map) {
        // A null or empty map leaves every field at its declared default, so the nested records
        // stay null and the two lists without initializers stay null.
        if (map == null || map.isEmpty()) {
            return;
        }

        // The keys id, shipId, cargoId, payPeriod, restTime and no are cast to Double and unboxed
        // without a null check. A missing key throws NullPointerException, and an Integer or Long
        // value throws ClassCastException. Unguarded strings and the Double fields quoteMoney,
        // surety and deposit instead become null when their key is absent, which replaces their ""
        // or 0.0 defaults.
        id = ((Double) map.get("id")).longValue();
        shipCompName = (String) map.get("shipCompName");
        shipId = ((Double) map.get("shipId")).longValue();
        arriveTime = (String) map.get("arriveTime");
        contact = (String) map.get("contact");
        contactMobile = (String) map.get("contactMobile");
        cargoId = ((Double) map.get("cargoId")).longValue();
        if (map.get("taxRate") != null) {
            // The null check only skips absent keys. A name that matches no constant still makes
            // valueOf throw IllegalArgumentException, and the same holds for every enum read
            // below.
            taxRate = ScfTaxRateCode.valueOf((String) map.get("taxRate"));
        }
        quoteMoney = (Double) map.get("quoteMoney");
        squoteMoney = (String) map.get("squoteMoney");
        if (map.get("payStyle") != null) {
            payStyle = ScfPayStyleCode.valueOf((String) map.get("payStyle"));
        }
        payPeriod = ((Double) map.get("payPeriod")).intValue();
        if (map.get("fillFreight") != null) {
            fillFreight = ScfFillFreightCode.valueOf((String) map.get("fillFreight"));
        }
        if (map.get("mdfSurety") != null) {
            mdfSurety = ScfYesNoCode.valueOf((String) map.get("mdfSurety"));
        }
        surety = (Double) map.get("surety");
        if (map.get("suretyStatus") != null) {
            suretyStatus = ScfMoneyStatus.valueOf((String) map.get("suretyStatus"));
        }
        if (map.get("mdfDeposit") != null) {
            mdfDeposit = ScfYesNoCode.valueOf((String) map.get("mdfDeposit"));
        }
        deposit = (Double) map.get("deposit");
        if (map.get("cargoDepositStatus") != null) {
            cargoDepositStatus = ScfMoneyStatus.valueOf((String) map.get("cargoDepositStatus"));
        }
        if (map.get("shipDepositStatus") != null) {
            shipDepositStatus = ScfMoneyStatus.valueOf((String) map.get("shipDepositStatus"));
        }
        if (map.get("status") != null) {
            status = ScfFreightCode.valueOf((String) map.get("status"));
        }
        createTime = (String) map.get("createTime");
        restTime = ((Double) map.get("restTime")).longValue();
        // This is computed after restTime is read, so it uses the value from this map.
        invalidTime = restTime * 1000L + System.currentTimeMillis();

        // A new record is built for each of these seven fields even when its sub-map is absent, in
        // which case null is passed to that record's constructor. These fields are therefore never
        // left null by this constructor unless a record's constructor throws.
        owner = new ScfUserData((Map<String, Object>) map.get("owner"));
        master = new ScfUserData((Map<String, Object>) map.get("master"));
        cargo = new ScfCargoData((Map<String, Object>) map.get("cargo"));
        ship = new ScfShipData((Map<String, Object>) map.get("ship"));
        companyData = new ScfCompanyData((Map<String, Object>) map.get("companyData"));
        cargoEvaluate = new ScfEvaluateData((Map<String, Object>) map.get("cargoEvaluate"));
        shipEvaluate = new ScfEvaluateData((Map<String, Object>) map.get("shipEvaluate"));

        // A fresh list replaces the initial one. Each element map becomes one record in list
        // order, and an absent or empty list leaves the list empty.
        cargoBeefDatas = new ArrayList<ScfBeefData>();
        List<Map<String, Object>> innerList = (List<Map<String, Object>>) map.get("cargoBeefDatas");
        if (innerList != null && innerList.size() > 0) {
            for (Map<String, Object> properties : innerList) {
                ScfBeefData ob = new ScfBeefData(properties);
                cargoBeefDatas.add(ob);
            }
        }

        shipBeefDatas = new ArrayList<ScfBeefData>();
        // innerList is reused for each list key, so each block must reassign it before iterating.
        innerList = (List<Map<String, Object>>) map.get("shipBeefDatas");
        if (innerList != null && innerList.size() > 0) {
            for (Map<String, Object> properties : innerList) {
                ScfBeefData ob = new ScfBeefData(properties);
                shipBeefDatas.add(ob);
            }
        }
        freightPriceDatas = new ArrayList<ScfFreightPriceData>();
        innerList = (List<Map<String, Object>>) map.get("freightPriceDatas");
        if (innerList != null && innerList.size() > 0) {
            for (Map<String, Object> properties : innerList) {
                ScfFreightPriceData ob = new ScfFreightPriceData(properties);
                freightPriceDatas.add(ob);
            }
        }

        freightStateDatas = new ArrayList<ScfFreightStateData>();
        innerList = (List<Map<String, Object>>) map.get("freightStateDatas");
        if (innerList != null && innerList.size() > 0) {
            for (Map<String, Object> properties : innerList) {
                ScfFreightStateData ob = new ScfFreightStateData(properties);
                freightStateDatas.add(ob);
            }
        }
        freightTrackData = new ScfFreightTrackData((Map<String, Object>) map.get("freightTrackData"));

        // Must run after status has been read from the map, so that statusMap matches the final
        // status rather than the rushed default.
        statusMap = status.getMap();
        pdfFileName = (String) map.get("pdfFileName");
        content = (String) map.get("content");
        no = ((Double) map.get("no")).intValue();

        if (map.get("cargoStatus") != null) {
            cargoStatus = ScfCargoOrderStatus.valueOf((String) map.get("cargoStatus"));
        }
        if (map.get("shipStatus") != null) {
            shipStatus = ScfShipOrderStatus.valueOf((String) map.get("shipStatus"));
        }
        if (map.get("createOrder") != null) {
            createOrder = ScfYesNoCode.valueOf((String) map.get("createOrder"));
        }
        // These two strings become null when their key is absent, replacing their "" defaults.
        shipStatusStr = (String) map.get("shipStatusStr");
        cargoStatusStr = (String) map.get("cargoStatusStr");

        // Each of these four values is read only when present, so an absent key keeps 0.0 or no
        // rather than overwriting it with null as the unguarded fields above do.
        if (map.get("demurrage") != null) {
            demurrage = (Double) map.get("demurrage");
        }
        if (map.get("mdfDemurrage") != null) {
            mdfDemurrage = ScfYesNoCode.valueOf((String) map.get("mdfDemurrage"));
        }
        if (map.get("upCargoTime") != null) {
            upCargoTime = (Double) map.get("upCargoTime");
        }
        if (map.get("downCargoTime") != null) {
            downCargoTime = (Double) map.get("downCargoTime");
        }
    }

    @Override
    public String toString() {
        // master and ship are null after the default constructor or an empty map; their names then
        // print as null. The label is "派单" only for sended; every other status prints "抢单".
        return new StringBuilder("运单号:").append(this.getId()).append(", 总运费:").append(this.getQuoteMoney())
                .append("元, 船方:").append(this.getMaster() == null ? null : this.getMaster().getTrueName())
                .append(", 船名:").append(this.getShip() == null ? null : this.getShip().getShipName())
                .append(", ").append(ScfFreightCode.sended == this.getStatus() ? "派单" : "抢单").append("时间:")
                .append(this.getCreateTime()).toString();
    }

    /**
     * Exposes the serialization constant through a static method. It always returns -1.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
