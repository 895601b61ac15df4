package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;
import com.fenrazo.common.domain.enumeric.FeeItemCode;
import com.fenrazo.common.domain.enumeric.PayStatusCode;

import java.util.Map;

/**
 * 钱包支付单
 */
public class ScfWalletData extends BaseData {

	private static final long serialVersionUID = -1L;
	private String id = ""; // 支付单编号
	private String paymentNo = ""; // 支付流水号
	private String body = ""; // 支付内容
	private Double totalFee = 0.0; // 金额，单位元
	private FeeItemCode feeItem = null; // 费项
	private PayStatusCode paymentStatus = null; // 支付状态

	public ScfWalletData() {
	}

	/**
	 * totalFee arrives as a Double, feeItem and paymentStatus as constant names. A null or empty
	 * map, or a missing key, keeps the default.
	 */
	public ScfWalletData(Map<String, Object> attributes) {
		if (attributes != null && !attributes.isEmpty()) {
			if (attributes.get("id") != null)
				this.id = (String) attributes.get("id");
			if (attributes.get("paymentNo") != null)
				this.paymentNo = (String) attributes.get("paymentNo");
			if (attributes.get("body") != null)
				this.body = (String) attributes.get("body");
			if (attributes.get("totalFee") != null)
				this.totalFee = (Double) attributes.get("totalFee");
			if (attributes.get("feeItem") != null)
				this.feeItem = FeeItemCode.valueOf((String) attributes.get("feeItem"));
			if (attributes.get("paymentStatus") != null)
				this.paymentStatus = PayStatusCode.valueOf((String) attributes.get("paymentStatus"));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPaymentNo() {
		return paymentNo;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Double getTotalFee() {
		return totalFee;
	}

	public FeeItemCode getFeeItem() {
		return feeItem;
	}

	public void setFeeItem(FeeItemCode feeItem) {
		this.feeItem = feeItem;
	}

	public PayStatusCode getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(PayStatusCode paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
