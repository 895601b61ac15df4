package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;
import com.fenrazo.common.domain.enumeric.ScfYesNoCode;

import java.util.Map;

/**
 * 用户信息: the logged-in user, or a party of a freight, cargo, dispute or evaluation.
 */
public class ScfUserData extends BaseData {

	private static final long serialVersionUID = -1L;
	private Long id = 0L; // 用户编号
	private String loginName = ""; // 登录名
	private String nickName = ""; // 昵称
	private String trueName = ""; // 真实姓名
	private String mobile = ""; // 手机号
	private String email = ""; // 邮箱
	private String idCardNo = ""; // 身份证号
	private String userLogo = ""; // 头像
	private String bindingCode = ""; // 绑定码，自动登录时使用
	private String sessionId = ""; // 会话id
	private ScfYesNoCode isVip = ScfYesNoCode.no; // 是否VIP

	public ScfUserData() {
	}

	/**
	 * Numbers arrive as Double and isVip as a constant name. A null or empty map, which the
	 * nested parties get when their key is absent, or a missing key keeps the defaults, so no
	 * getter returns null.
	 */
	public ScfUserData(Map<String, Object> attributes) {
		if (attributes != null && !attributes.isEmpty()) {
			if (attributes.get("id") != null)
				this.id = ((Double) attributes.get("id")).longValue();
			if (attributes.get("loginName") != null)
				this.loginName = (String) attributes.get("loginName");
			if (attributes.get("nickName") != null)
				this.nickName = (String) attributes.get("nickName");
			if (attributes.get("trueName") != null)
				this.trueName = (String) attributes.get("trueName");
			if (attributes.get("mobile") != null)
				this.mobile = (String) attributes.get("mobile");
			if (attributes.get("email") != null)
				this.email = (String) attributes.get("email");
			if (attributes.get("idCardNo") != null)
				this.idCardNo = (String) attributes.get("idCardNo");
			if (attributes.get("userLogo") != null)
				this.userLogo = (String) attributes.get("userLogo");
			if (attributes.get("bindingCode") != null)
				this.bindingCode = (String) attributes.get("bindingCode");
			if (attributes.get("sessionId") != null)
				this.sessionId = (String) attributes.get("sessionId");
			if (attributes.get("isVip") != null)
				this.isVip = ScfYesNoCode.valueOf((String) attributes.get("isVip"));
		}
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public String getBindingCode() {
		return bindingCode;
	}

	public String getSessionId() {
		return sessionId;
	}

	public ScfYesNoCode getIsVip() {
		return isVip;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
