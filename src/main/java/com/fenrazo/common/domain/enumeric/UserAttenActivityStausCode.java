package com.fenrazo.common.domain.enumeric;

/**
 * 用户参加活动的状态。Only canjoin lets the app store the activity.
 */
public enum UserAttenActivityStausCode {
	canjoin("可参加"),
	joined("已参加"),
	ended("活动已结束");

	private String description;

	UserAttenActivityStausCode(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
