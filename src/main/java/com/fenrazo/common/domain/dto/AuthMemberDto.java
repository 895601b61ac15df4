package com.fenrazo.common.domain.dto;

import java.util.Map;

/**
 * 用户实名认证信息
 * <p>
 * state: 0 under review, 1 passed, 2 refused (result then gives the reason). Absent keys leave
 * the strings null and state 0.
 */
public class AuthMemberDto extends BaseDto {
	private static final long serialVersionUID = 1L;

	private String bankCard; // 银行卡号
	private String idCardNo; // 身份证号
	private String cardFrontUrl; // 身份证正面
	private String cardBackUrl; // 身份证反面
	private int state; // 认证状态
	private String result; // 认证不通过的原因

	public AuthMemberDto() {
		super();
	}

	public AuthMemberDto(Map<String, Object> map) {
		if (map != null && map.size() > 0) {
			if (map.get("bankCard") != null)
				bankCard = (String) map.get("bankCard");
			if (map.get("idCardNo") != null)
				idCardNo = (String) map.get("idCardNo");
			if (map.get("cardFrontUrl") != null)
				cardFrontUrl = (String) map.get("cardFrontUrl");
			if (map.get("cardBackUrl") != null)
				cardBackUrl = (String) map.get("cardBackUrl");
			// Must be a Double, so 1.0 gives 1.
			if (map.get("state") != null)
				state = ((Double) map.get("state")).intValue();
			if (map.get("result") != null)
				result = (String) map.get("result");
		}
	}

	public String getBankCard() {
		return bankCard;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getCardFrontUrl() {
		return cardFrontUrl;
	}

	public String getCardBackUrl() {
		return cardBackUrl;
	}

	public int getState() {
		return state;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
