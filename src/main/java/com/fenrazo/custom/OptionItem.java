/*
 * Holds one option as plain string fields (id, name, code, remark, memo), each starting as an
 * empty string and read and written through getters and setters. toString returns only the name,
 * so any widget that renders items through toString shows the name.
 */
package com.fenrazo.custom;

public class OptionItem {

	private String id = "";
	
	private String memo = "";

	private String name = "";

    private String code = "";

	private String remark = "";
	
	/**
	 * Every field keeps its empty-string default, so no getter returns null unless a setter or
	 * constructor is passed null.
	 */
	public OptionItem() {
		this.id = "";
		this.name = "";
	}
	
	/**
	 * The code, remark and memo fields keep their empty-string defaults.
	 */
	public OptionItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

    public OptionItem(String id, String name, String code, String remark) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.remark = remark;
    }

    private boolean selected = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public String toString() {
		// Returns null if setName was given null.
		return this.name;
	}

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
