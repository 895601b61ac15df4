package com.fenrazo.common.domain.dto;

import com.fenrazo.common.domain.enumeric.FeeItemCode;
import com.fenrazo.common.domain.enumeric.PayStatusCode;

import java.util.Map;

/**
 * 钱包账单
 * <p>
 * feeItem and paymentStatus arrive as constant names. paymentStatus is never null: without the
 * key it stays WAIT_PAY.
 */
public class BillDto extends BaseDto {
	private static final long serialVersionUID = 1L;

	private String gmtPayment; // 支付时间
	private String body; // 账单内容
	private FeeItemCode feeItem; // 费项
	private PayStatusCode paymentStatus = PayStatusCode.WAIT_PAY; // 支付状态

	public BillDto() {
		super();
	}

	public BillDto(Map<String, Object> map) {
		if (map != null && map.size() > 0) {
			if (map.get("gmtPayment") != null)
				gmtPayment = (String) map.get("gmtPayment");
			if (map.get("body") != null)
				body = (String) map.get("body");
			// An unknown name makes valueOf throw IllegalArgumentException.
			if (map.get("feeItem") != null)
				feeItem = FeeItemCode.valueOf((String) map.get("feeItem"));
			if (map.get("paymentStatus") != null)
				paymentStatus = PayStatusCode.valueOf((String) map.get("paymentStatus"));
		}
	}

	public String getGmtPayment() {
		return gmtPayment;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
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
}
