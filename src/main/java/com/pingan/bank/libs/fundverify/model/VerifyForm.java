/*
 * Holds one verification run as it moves between the verification pages; it is Serializable so it
 * can travel as an Intent extra. The setters fill in the caller's fields once, and the getters
 * give them back under the names the pages use. The user's input (code, passwords, verify code,
 * pin value) is set and read back as the pages go on.
 */
package com.pingan.bank.libs.fundverify.model;

import com.pingan.bank.libs.fundverify.Config;

import java.io.Serializable;

/**
 * 核实页面之间传递的表单（"form_data"）：调用方数据加上用户输入的验证码和密码。
 * 银行卡号取 custAccId，机构号取 P2PCode，证件号取 thirdCustId，报文号取 orderId。
 */
public class VerifyForm implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderId;
    private String p2PCode;
    private String thirdCustId;
    private String custAccId;
    private String mobile;
    private String orig;
    // 证件类型：1 身份证
    private String idType = "1";

    /**
     * These user-input fields stay null until a page sets them.
     */
    private String code;
    private String password;
    private String oldPassword;
    private String verifyCode;
    private String pinValue;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setP2PCode(String p2PCode) {
        this.p2PCode = p2PCode;
    }

    public void setThirdCustId(String thirdCustId) {
        this.thirdCustId = thirdCustId;
    }

    public void setCustAccId(String custAccId) {
        this.custAccId = custAccId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOrig(String orig) {
        this.orig = orig;
    }

    public String getBankCardNumber() {
        return custAccId;
    }

    public String getOrgNumber() {
        return p2PCode;
    }

    public String getPhoneNumber() {
        return mobile;
    }

    /**
     * 同 getPhoneNumber
     */
    public String getMobileNo() {
        return mobile;
    }

    public String getIdentifyNumber() {
        return thirdCustId;
    }

    /**
     * Always "1" in this form, because idType has no setter and only its initializer sets it.
     */
    public String getIdType() {
        return idType;
    }

    public String getMessageId() {
        return orderId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getPinValue() {
        return pinValue;
    }

    public void setPinValue(String pinValue) {
        this.pinValue = pinValue;
    }

    /**
     * 加密密码用的公钥
     */
    public String getKey() {
        // Read from the static Config.publicKey on each call, so none of it is stored in the form
        // or serialized with it.
        return Config.publicKey;
    }

    /**
     * 同 getKey
     */
    public String getPinKey() {
        return Config.publicKey;
    }
}
