/*
 * Holds one cargo order: contacts, loading dates, the number of ships wanted, quote and payment
 * terms, surety and deposit, status, counters, the owner and company objects, and lists of segment
 * prices and short freight records. The map constructor rebuilds an order from a map whose numbers
 * arrive as Double. It looks up enum-valued keys by constant name and turns nested sub-maps and
 * lists into their own data objects. toString gives a one-line summary built from the id, quote,
 * owner name and creation time.
 */
package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;
import com.fenrazo.common.domain.enumeric.ScfFillFreightCode;
import com.fenrazo.common.domain.enumeric.ScfFreightCode;
import com.fenrazo.common.domain.enumeric.ScfPayStyleCode;
import com.fenrazo.common.domain.enumeric.ScfTaxRateCode;
import com.fenrazo.common.domain.enumeric.ScfYesNoCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 货单数据对象
 * 
 */
@SuppressWarnings("unchecked")
public class ScfCargoData extends BaseData {

	private static final long serialVersionUID = -1L;
	// id
	private Long id = 0L;
	/**
	 * The company name is kept as a plain string beside companyData; the map constructor sets it
	 * to null when the key is absent.
	 */
	private String cargoCompName = "";
	/**
	 * Owner user id, read by the map constructor from the ownerId key, which must be present as a
	 * Double.
	 */
	private Long ownerId = 0L;
	// 联系人
	private String contact = "";
	// 联系人手机号
	private String contactMobile = "";
	// 港口联系人
	private String portContact = "";
	// 港口联系人手机号
	private String portContactMobile = "";
	// 装箱开始日期
	private String layStartDate = "";
	// 装箱结束日期
	private String layEndDate = "";
	// 委托船舶数量
	private Integer freightCount = 0;
	// 生效日期
	private String effectDays = "";
	// 指定船型
	private String specifyShip = "";
	// 税率
	private ScfTaxRateCode taxRate = null;
	// 总运费
	private Double quoteMoney = 0.0;
	// 支付方式
	private ScfPayStyleCode payStyle = null;
	// 支付期限
	private Integer payPeriod = 3;
	// 回单方式
	private ScfFillFreightCode fillFreight = null;
	// 是否有保证金
	private ScfYesNoCode mdfSurety = null;
	// 保证金金额
	private Double surety = 0.0;
	// 是否有装卸押金
	private ScfYesNoCode mdfDeposit = null;
	// 装卸押金金额
	private Double deposit = 0.0;
	// 描述
	private String description = "";
	// 状态
	private ScfFreightCode status = ScfFreightCode.edit;
	// 创建时间
	private String createTime = "";
	// 船主抢单数量
	private Integer dispatchCount = 0;
	// 绑定数量
	private Integer bindCount = 0;
	// 货主用户信息
	private ScfUserData owner = null;
	// 货主公司信息
	private ScfCompanyData companyData = null;
	// 航段报价列表
	private List<ScfCargoPriceData> cargoPriceDatas = new ArrayList<ScfCargoPriceData>();
	// 简要运单列表
	private List<ScfSimpleFreightData> simpleFreightDatas;
	// 内容
	private String content = "";
	// 港口滞期费标准
	private Double demurrage = 0.0;
	// 是否显示滞期费
	private ScfYesNoCode mdfDemurrage = ScfYesNoCode.no;
	// 船方上货时间
	private Double upCargoTime = 0.0;
	// 船方卸货时间
	private Double downCargoTime = 0.0;
	
	/**
	 * Leaves every field at its default: status edit, mdfDemurrage no, payPeriod 3, the other enum
	 * fields null, cargoPriceDatas an empty list and simpleFreightDatas null.
	 */
	public ScfCargoData() {
	}

	/**
	 * For a null or empty map nothing is assigned, so the object matches one made by the no-arg
	 * constructor.
	 */
	public ScfCargoData(Map<String, Object> attributes) {
		if (attributes != null && !attributes.isEmpty()) {
			// The numeric keys id, ownerId, freightCount, payPeriod, dispatchCount and bindCount
			// are cast to Double and then narrowed. Each must therefore be present as a Double, or
			// construction throws. The narrowing truncates, so a freightCount of 2.9 becomes 2.
			this.id = ((Double) attributes.get("id")).longValue();
			this.cargoCompName = (String)attributes.get("cargoCompName");
			this.ownerId = ((Double) attributes.get("ownerId")).longValue();
			this.contact = (String) attributes.get("contact");
			this.contactMobile = (String) attributes.get("contactMobile");
			this.portContact = (String) attributes.get("portContact");
			this.portContactMobile = (String) attributes.get("portContactMobile");
			this.layStartDate = (String) attributes.get("layStartDate");
			this.layEndDate = (String) attributes.get("layEndDate");
			this.freightCount = ((Double) attributes.get("freightCount")).intValue();
			this.effectDays = (String) attributes.get("effectDays");
			this.specifyShip = (String) attributes.get("specifyShip");
			// Enum keys are resolved with valueOf only when present. An absent key leaves taxRate
			// null, but a string that names no constant throws IllegalArgumentException.
			if (attributes.get("taxRate") != null)
				this.taxRate = ScfTaxRateCode.valueOf((String) attributes.get("taxRate"));

			// quoteMoney, surety and deposit are assigned with no null check, so an absent key
			// leaves these wrappers null instead of 0.0.
			this.quoteMoney = (Double) attributes.get("quoteMoney");
			if (attributes.get("payStyle") != null)
				this.payStyle = ScfPayStyleCode.valueOf((String) attributes.get("payStyle"));
			// An absent payPeriod key does not fall back to the default of 3, because intValue is
			// called on the null result.
			this.payPeriod = ((Double) attributes.get("payPeriod")).intValue();
			if (attributes.get("fillFreight") != null)
				this.fillFreight = ScfFillFreightCode.valueOf((String) attributes.get("fillFreight"));

			if (attributes.get("mdfSurety") != null)
				this.mdfSurety = ScfYesNoCode.valueOf((String) attributes.get("mdfSurety"));
			this.surety = (Double) attributes.get("surety");

			if (attributes.get("mdfDeposit") != null)
				this.mdfDeposit = ScfYesNoCode.valueOf((String) attributes.get("mdfDeposit"));
			this.deposit = (Double) attributes.get("deposit");

			this.description = (String) attributes.get("description");
			// Status keeps edit when the key is absent, because the default is replaced only when
			// a value is present.
			if (attributes.get("status") != null)
				this.status = ScfFreightCode.valueOf((String) attributes.get("status"));
			this.createTime = (String) attributes.get("createTime");
			this.dispatchCount = ((Double) attributes.get("dispatchCount")).intValue();
			this.bindCount = ((Double) attributes.get("bindCount")).intValue();

			// Owner and company objects are built even when their sub-maps are absent, passing
			// null into their constructors. toString reads the owner's true name through this
			// object.
			this.owner = new ScfUserData((Map<String, Object>) attributes.get("owner"));
			this.companyData = new ScfCompanyData((Map<String, Object>) attributes.get("companyData"));
			
			// Both lists are rebuilt from scratch. After this constructor, simpleFreightDatas is
			// an empty list rather than the null left by the no-arg constructor.
			this.cargoPriceDatas = new ArrayList<ScfCargoPriceData>();
			List<Map<String,Object>> cargoPriceBathDatas = (List<Map<String, Object>>) attributes.get("cargoPriceDatas");
			if(cargoPriceBathDatas!=null && cargoPriceBathDatas.size()>0){
				// Each sub-map becomes one segment price record, appended in the map's list order.
				for(Map<String,Object> basepriceData : cargoPriceBathDatas){
					ScfCargoPriceData cargoPriceData = new ScfCargoPriceData(basepriceData);
					this.cargoPriceDatas.add(cargoPriceData);
				}
			}

			this.simpleFreightDatas = new ArrayList<ScfSimpleFreightData>();
			List<Map<String,Object>> simfreightBathDatas = (List<Map<String, Object>>) attributes.get("simpleFreightDatas");
			if(simfreightBathDatas!=null && simfreightBathDatas.size()>0){
				for(Map<String,Object> freightsimData : simfreightBathDatas){
					// Each short freight sub-map is wrapped the same way, keeping list order.
					ScfSimpleFreightData freightsimpleData = new ScfSimpleFreightData(freightsimData);
					this.simpleFreightDatas.add(freightsimpleData);
				}
			}
			// content is assigned unguarded, so an absent key makes it null rather than empty.
			this.content = (String) attributes.get("content");
			// The last four keys are guarded. A map without them keeps demurrage and both cargo
			// times at 0.0 and mdfDemurrage at no, while present values must be a Double or an
			// enum constant name.
			if (attributes.get("demurrage") != null)
				this.demurrage = (Double) attributes.get("demurrage");
			if (attributes.get("mdfDemurrage") != null)
				this.mdfDemurrage = ScfYesNoCode.valueOf((String) attributes.get("mdfDemurrage"));
			if (attributes.get("upCargoTime") != null)
				this.upCargoTime = (Double) attributes.get("upCargoTime");
			if (attributes.get("downCargoTime") != null)
				this.downCargoTime = (Double) attributes.get("downCargoTime");
			
		}
	}

	@Override
	public String toString() {
		// Produces text like 货单号:12, 总运费:3500.0元, 货方: followed by the owner's true name, 发布时间:
		// followed by the creation time. The quote prints through Double's toString, so 3500
		// appears as 3500.0, and a null quote prints as null.
		StringBuilder result = new StringBuilder();
		result.append("货单号:");
		result.append(this.getId());
		result.append(", 总运费:");
		result.append(this.getQuoteMoney());
		result.append("元, ");
		result.append("货方:");
		// owner is dereferenced directly, so toString throws NullPointerException on an object
		// whose owner was never set, such as one from the no-arg constructor without setOwner.
		result.append(this.getOwner().getTrueName());
		result.append(", 发布时间:");
		result.append(this.getCreateTime());

		return result.toString();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCargoCompName() {
		return cargoCompName;
	}


	public void setCargoCompName(String cargoCompName) {
		this.cargoCompName = cargoCompName;
	}

	public Long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getContactMobile() {
		return contactMobile;
	}

	public void setContactMobile(String contactMobile) {
		this.contactMobile = contactMobile;
	}

	public String getPortContact() {
		return portContact;
	}

	public void setPortContact(String portContact) {
		this.portContact = portContact;
	}

	public String getPortContactMobile() {
		return portContactMobile;
	}

	public void setPortContactMobile(String portContactMobile) {
		this.portContactMobile = portContactMobile;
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

	public Integer getFreightCount() {
		return freightCount;
	}

	public void setFreightCount(Integer freightCount) {
		this.freightCount = freightCount;
	}

	public String getEffectDays() {
		return effectDays;
	}

	public void setEffectDays(String effectDays) {
		this.effectDays = effectDays;
	}

	public String getSpecifyShip() {
		return specifyShip;
	}

	public void setSpecifyShip(String specifyShip) {
		this.specifyShip = specifyShip;
	}

	public ScfTaxRateCode getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(ScfTaxRateCode taxRate) {
		this.taxRate = taxRate;
	}

	public Double getQuoteMoney() {
		return quoteMoney;
	}

	public void setQuoteMoney(Double quoteMoney) {
		this.quoteMoney = quoteMoney;
	}

	public ScfPayStyleCode getPayStyle() {
		return payStyle;
	}

	public void setPayStyle(ScfPayStyleCode payStyle) {
		this.payStyle = payStyle;
	}

	public Integer getPayPeriod() {
		return payPeriod;
	}

	public void setPayPeriod(Integer payPeriod) {
		this.payPeriod = payPeriod;
	}

	public ScfFillFreightCode getFillFreight() {
		return fillFreight;
	}

	public void setFillFreight(ScfFillFreightCode fillFreight) {
		this.fillFreight = fillFreight;
	}

	public ScfYesNoCode getMdfSurety() {
		return mdfSurety;
	}

	public void setMdfSurety(ScfYesNoCode mdfSurety) {
		this.mdfSurety = mdfSurety;
	}

	public Double getSurety() {
		return surety;
	}

	public void setSurety(Double surety) {
		this.surety = surety;
	}

	public ScfYesNoCode getMdfDeposit() {
		return mdfDeposit;
	}

	public void setMdfDeposit(ScfYesNoCode mdfDeposit) {
		this.mdfDeposit = mdfDeposit;
	}

	public Double getDeposit() {
		return deposit;
	}

	public void setDeposit(Double deposit) {
		this.deposit = deposit;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ScfFreightCode getStatus() {
		return status;
	}

	public void setStatus(ScfFreightCode status) {
		this.status = status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public Integer getDispatchCount() {
		return dispatchCount;
	}

	public void setDispatchCount(Integer dispatchCount) {
		this.dispatchCount = dispatchCount;
	}

	public Integer getBindCount() {
		return bindCount;
	}

	public void setBindCount(Integer bindCount) {
		this.bindCount = bindCount;
	}

	public ScfUserData getOwner() {
		return owner;
	}

	public void setOwner(ScfUserData owner) {
		this.owner = owner;
	}

	public ScfCompanyData getCompanyData() {
		return companyData;
	}

	public void setCompanyData(ScfCompanyData companyData) {
		this.companyData = companyData;
	}

	public List<ScfCargoPriceData> getCargoPriceDatas() {
		return cargoPriceDatas;
	}

	/**
	 * Stores the caller's list itself rather than a copy, so later changes to that list show
	 * through getCargoPriceDatas.
	 */
	public void setCargoPriceDatas(List<ScfCargoPriceData> cargoPriceDatas) {
		this.cargoPriceDatas = cargoPriceDatas;
	}

	/**
	 * Returns null for an object built with the no-arg constructor that was never given a list;
	 * callers iterating it must check.
	 */
	public List<ScfSimpleFreightData> getSimpleFreightDatas() {
		return simpleFreightDatas;
	}

	/**
	 * Like the other list setter, keeps the caller's list reference as is.
	 */
	public void setSimpleFreightDatas(List<ScfSimpleFreightData> simpleFreightDatas) {
		this.simpleFreightDatas = simpleFreightDatas;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Double getDemurrage() {
		return demurrage;
	}

	public void setDemurrage(Double demurrage) {
		this.demurrage = demurrage;
	}

	/**
	 * Defaults to no, and the map constructor replaces it only when the mdfDemurrage key is
	 * present.
	 */
	public ScfYesNoCode getMdfDemurrage() {
		return mdfDemurrage;
	}

	public void setMdfDemurrage(ScfYesNoCode mdfDemurrage) {
		this.mdfDemurrage = mdfDemurrage;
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

	/**
	 * Static accessor returning the serialization id of -1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
	
}
