package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;
import com.fenrazo.common.domain.enumeric.FinCompanyCertTypeCode;
import com.fenrazo.common.domain.enumeric.VerifyStatusCode;

import java.util.Map;

/**
 * 公司信息
 */
public class ScfCompanyData extends BaseData {

	private static final long serialVersionUID = -1L;
	private Long id = null; // 公司编号
	private String compName = ""; // 公司名称
	private FinCompanyCertTypeCode ctCode = null; // 证件类型
	private String ctCodeStr = ""; // 证件号码
	private String address = ""; // 地址
	private String url = ""; // 证件图片
	private VerifyStatusCode verifyStatus = null; // 认证状态

	public ScfCompanyData() {
	}

	/**
	 * Numbers arrive as Double and enums as constant names. A null or empty map, or a missing
	 * key, keeps the default; an unknown enum name makes valueOf throw.
	 */
	public ScfCompanyData(Map<String, Object> attributes) {
		if (attributes != null && !attributes.isEmpty()) {
			if (attributes.get("id") != null)
				this.id = ((Double) attributes.get("id")).longValue();
			if (attributes.get("compName") != null)
				this.compName = (String) attributes.get("compName");
			if (attributes.get("ctCode") != null)
				this.ctCode = FinCompanyCertTypeCode.valueOf((String) attributes.get("ctCode"));
			if (attributes.get("ctCodeStr") != null)
				this.ctCodeStr = (String) attributes.get("ctCodeStr");
			if (attributes.get("address") != null)
				this.address = (String) attributes.get("address");
			if (attributes.get("url") != null)
				this.url = (String) attributes.get("url");
			if (attributes.get("verifyStatus") != null)
				this.verifyStatus = VerifyStatusCode.valueOf((String) attributes.get("verifyStatus"));
		}
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public FinCompanyCertTypeCode getCtCode() {
		return ctCode;
	}

	public String getCtCodeStr() {
		return ctCodeStr;
	}

	public String getAddress() {
		return address;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public VerifyStatusCode getVerifyStatus() {
		return verifyStatus;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
