package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;

/**
 * 平台管理人员. Only held as the pusher of a freight track entry; no field of it is read.
 */
public class ScfAdminInfoData extends BaseData {

	private static final long serialVersionUID = -1L;

	public ScfAdminInfoData() {
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
