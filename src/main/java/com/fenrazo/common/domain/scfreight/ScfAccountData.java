package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;

import java.util.Map;

/**
 * 收款账户: the account holder's name and the account number.
 */
public class ScfAccountData extends BaseData {

	private static final long serialVersionUID = -1L;
	private String accounter = ""; // 户名
	private String accountNo = ""; // 账号

	public ScfAccountData() {
	}

	/**
	 * A null or empty map keeps the "" defaults; so does a missing key.
	 */
	public ScfAccountData(Map<String, Object> attributes) {
		if (attributes != null && !attributes.isEmpty()) {
			if (attributes.get("accounter") != null)
				this.accounter = (String) attributes.get("accounter");
			if (attributes.get("accountNo") != null)
				this.accountNo = (String) attributes.get("accountNo");
		}
	}

	public String getAccounter() {
		return accounter;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
