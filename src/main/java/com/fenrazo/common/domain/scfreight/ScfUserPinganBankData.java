package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;
import com.fenrazo.common.domain.enumeric.BankCode2;

import java.util.Map;

/**
 * 用户绑定的平安支付银行卡
 */
@SuppressWarnings("unchecked")
public class ScfUserPinganBankData extends BaseData {

	private static final long serialVersionUID = -1L;
	private String openId = ""; // 绑卡标识
	private BankCode2 bankCode = null; // 银行
	private PayCardData payCardData = null; // 卡信息

	public ScfUserPinganBankData() {
	}

	/**
	 * bankCode arrives as a BankCode2 constant name and payCardData as a nested map. Without
	 * payCardData the card stays null, and the card lists skip it.
	 */
	public ScfUserPinganBankData(Map<String, Object> attributes) {
		if (attributes != null && !attributes.isEmpty()) {
			if (attributes.get("openId") != null)
				this.openId = (String) attributes.get("openId");
			if (attributes.get("bankCode") != null)
				this.bankCode = BankCode2.valueOf((String) attributes.get("bankCode"));
			if (attributes.get("payCardData") != null)
				this.payCardData = new PayCardData((Map<String, Object>) attributes.get("payCardData"));
		}
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public BankCode2 getBankCode() {
		return bankCode;
	}

	public PayCardData getPayCardData() {
		return payCardData;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * 银行卡信息: the bank's name and id on the pay platform, the card number as shown (its
	 * tail) and the card's openId.
	 */
	public static class PayCardData extends BaseData {

		private static final long serialVersionUID = -1L;
		private String plantBankName = ""; // 银行名称
		private String plantBankId = ""; // 银行编号
		private String accNo = ""; // 卡号
		private String openId = ""; // 绑卡标识

		public PayCardData() {
		}

		public PayCardData(Map<String, Object> attributes) {
			if (attributes != null && !attributes.isEmpty()) {
				if (attributes.get("plantBankName") != null)
					this.plantBankName = (String) attributes.get("plantBankName");
				if (attributes.get("plantBankId") != null)
					this.plantBankId = (String) attributes.get("plantBankId");
				if (attributes.get("accNo") != null)
					this.accNo = (String) attributes.get("accNo");
				if (attributes.get("openId") != null)
					this.openId = (String) attributes.get("openId");
			}
		}

		public String getPlantBankName() {
			return plantBankName;
		}

		public String getPlantBankId() {
			return plantBankId;
		}

		public String getAccNo() {
			return accNo;
		}

		public String getOpenId() {
			return openId;
		}

		public void setOpenId(String openId) {
			this.openId = openId;
		}
	}
}
