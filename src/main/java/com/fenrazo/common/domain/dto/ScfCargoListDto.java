/*
 * Holds one row of a cargo listing, built either empty or from a Map<String, Object> keyed by
 * field name. Strings are cast as given, numbers must arrive as Double, cargoType is truncated to
 * int, and authed, vip and status are looked up from truncated numbers through valueOf_Ordinal.
 * unit is derived from both the unit and cargoType keys, and cargoSubType from the remark field
 * inherited from the base class, starting as web. Any failed cast or parse ends the constructor
 * with an exception; only an unknown remark name is caught.
 */
package com.fenrazo.common.domain.dto;

import com.fenrazo.common.domain.enumeric.CargoSubType;
import com.fenrazo.common.domain.enumeric.ScfFreightCode;
import com.fenrazo.common.domain.enumeric.ScfMeasureCode;
import com.fenrazo.common.domain.enumeric.ScfYesNoCode;

import java.util.Map;

public class ScfCargoListDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as web and changes only when the map's remark names another CargoSubType constant, or
     * through the setter.
     */
    private CargoSubType cargoSubType = CargoSubType.web;

    private String cargoId;

    /**
     * Truncated from a Double; the unit branch compares the raw Double with 1, not this int.
     */
    private int cargoType;

    private String cargoName;

    /**
     * Starts empty, so getUnit returns an empty string rather than null when unit or cargoType is
     * missing.
     */
    private String unit = "";

    /**
     * A String here, copied from the map without conversion.
     */
    private String tonTeu;

    private String startPort;

    private String endPort;

    private String publishTime;

    private String effectDays;

    private String inputPerson;

    private String contact;

    private String contactMobile;

    private String source;

    /**
     * Set from a number through valueOf_Ordinal; null when the key is absent.
     */
    private ScfYesNoCode authed;

    private ScfYesNoCode vip;

    private ScfFreightCode status;

    public ScfCargoListDto() {
        super();
    }

    /**
     * Reads each known key that is present and non-null. Unlike the full cargo type, no try wraps
     * the whole copy, so a ClassCastException or NumberFormatException leaves the constructor at
     * once.
     */
    public ScfCargoListDto(Map<String, Object> value) {
        super();
        // A null or empty map keeps cargoSubType web, unit empty and every other field at its
        // default.
        if (value != null && !value.isEmpty()) {
            if (value.get("cargoId") != null) {
                this.cargoId = (String) value.get("cargoId");
            }

            if (value.get("cargoType") != null) {
                // intValue truncates toward zero, so 2.9 is stored as 2.
                this.cargoType = ((Double) value.get("cargoType")).intValue();
            }

            if (value.get("cargoName") != null) {
                this.cargoName = (String) value.get("cargoName");
            }

            if (value.get("tonTeu") != null) {
                this.tonTeu = (String) value.get("tonTeu");
            }

            if (value.get("startPort") != null) {
                this.startPort = (String) value.get("startPort");
            }

            if (value.get("endPort") != null) {
                this.endPort = (String) value.get("endPort");
            }

            if (value.get("publishTime") != null) {
                this.publishTime = (String) value.get("publishTime");
            }

            if (value.get("effectDays") != null) {
                this.effectDays = (String) value.get("effectDays");
            }

            if (value.get("inputPerson") != null) {
                this.inputPerson = (String) value.get("inputPerson");
            }

            if (value.get("contact") != null) {
                this.contact = (String) value.get("contact");
            }

            if (value.get("contactMobile") != null) {
                this.contactMobile = (String) value.get("contactMobile");
            }

            if (value.get("source") != null) {
                this.source = (String) value.get("source");
            }

            if (value.get("authed") != null) {
                // The Double is truncated first, so 1.0 and 1.9 both look up with 1.
                this.authed = ScfYesNoCode.valueOf_Ordinal(((Double) value.get("authed")).intValue());
            }

            if (value.get("vip") != null) {
                this.vip = ScfYesNoCode.valueOf_Ordinal(((Double) value.get("vip")).intValue());
            }

            if (value.get("status") != null) {
                // status is a ScfFreightCode looked up the same way as authed and vip.
                this.status = ScfFreightCode.valueOf_Ordinal(((Double) value.get("status")).intValue());
            }

            // Needs both keys; with either one absent, unit stays empty.
            if (value.get("unit") != null && value.get("cargoType") != null) {
                // Compares the Double itself, so 1.0 takes the first branch while 1.5 takes the
                // else branch, even though cargoType is stored as 1.
                if (((Double) value.get("cargoType")).doubleValue() == 1) {
                    // Used as given, and must be a String.
                    this.unit = (String) value.get("unit");
                } else {
                    // Here unit must be a String of decimal digits such as "3". Integer.parseInt
                    // throws NumberFormatException on anything else, and nothing here catches it.
                    // The stored text is what ScfMeasureCode.getDescription returns for that
                    // number.
                    this.unit = ScfMeasureCode.getDescription(Integer.parseInt((String) value.get("unit")));
                }
            }
            if (value.get("remark") != null) {
                // remark is the inherited field and is stored even when its text names no
                // CargoSubType constant.
                this.remark = (String) value.get("remark");
                try {
                    // An empty remark leaves cargoSubType at web; a non-empty one must match a
                    // constant name exactly, case included.
                    if (!this.remark.equals("")) {
                        this.cargoSubType = CargoSubType.valueOf((String) value.get("remark"));
                    }
                } catch (IllegalArgumentException e) {
                    // An unknown name prints a trace and keeps cargoSubType at web.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 货量编号
     * 
     * @return the cargoId
     */
    public String getCargoId() {
        return cargoId;
    }

    /**
     * @param cargoId
     *            the cargoId to set
     */
    public void setCargoId(String cargoId) {
        this.cargoId = cargoId;
    }

    /**
     * 货量类型
     * 
     * @return the cargoType
     */
    public int getCargoType() {
        // Truncated from the map's Double, so it may be 1 even when the unit branch did not treat
        // the row as type 1.
        return cargoType;
    }

    /**
     * @param cargoType
     *            the cargoType to set
     */
    public void setCargoType(int cargoType) {
        this.cargoType = cargoType;
    }

    /**
     * 货量名称
     * 
     * @return the cargoName
     */
    public String getCargoName() {
        return cargoName;
    }

    /**
     * @param cargoName
     *            the cargoName to set
     */
    public void setCargoName(String cargoName) {
        this.cargoName = cargoName;
    }

    /**
     * 吨位
     * 
     * @return the tonTeu
     */
    public String getTonTeu() {
        return tonTeu;
    }

    /**
     * @param tonTeu
     *            the tonTeu to set
     */
    public void setTonTeu(String tonTeu) {
        this.tonTeu = tonTeu;
    }

    /**
     * 起始港
     * 
     * @return the startPort
     */
    public String getStartPort() {
        return startPort;
    }

    /**
     * @param startPort
     *            the startPort to set
     */
    public void setStartPort(String startPort) {
        this.startPort = startPort;
    }

    /**
     * 目的港
     * 
     * @return the endPort
     */
    public String getEndPort() {
        return endPort;
    }

    /**
     * @param endPort
     *            the endPort to set
     */
    public void setEndPort(String endPort) {
        this.endPort = endPort;
    }

    /**
     * 发布时间
     * 
     * @return the publishTime
     */
    public String getPublishTime() {
        return publishTime;
    }

    /**
     * @param publishTime
     *            the publishTime to set
     */
    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    /**
     * @return the effectDays
     */
    public String getEffectDays() {
        return effectDays;
    }

    /**
     * @param effectDays
     *            the effectDays to set
     */
    public void setEffectDays(String effectDays) {
        this.effectDays = effectDays;
    }

    /**
     * 录入人
     * 
     * @return the inputPerson
     */
    public String getInputPerson() {
        return inputPerson;
    }

    /**
     * @param inputPerson
     *            the inputPerson to set
     */
    public void setInputPerson(String inputPerson) {
        this.inputPerson = inputPerson;
    }

    /**
     * 联系人
     * 
     * @return the contact
     */
    public String getContact() {
        return contact;
    }

    /**
     * @param contact
     *            the contact to set
     */
    public void setContact(String contact) {
        this.contact = contact;
    }

    /**
     * @return the contactMobile
     */
    public String getContactMobile() {
        return contactMobile;
    }

    /**
     * @param contactMobile
     *            the contactMobile to set
     */
    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    /**
     * 来源
     * 
     * @return the source
     */
    public String getSource() {
        return source;
    }

    /**
     * @param source
     *            the source to set
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * @return the authed
     */
    public ScfYesNoCode getAuthed() {
        return authed;
    }

    /**
     * @param authed
     *            the authed to set
     */
    public void setAuthed(ScfYesNoCode authed) {
        this.authed = authed;
    }

    /**
     * @return the vip
     */
    public ScfYesNoCode getVip() {
        return vip;
    }

    /**
     * @param vip
     *            the vip to set
     */
    public void setVip(ScfYesNoCode vip) {
        this.vip = vip;
    }

    public CargoSubType getCargoSubType() {
        return cargoSubType;
    }

    public void setCargoSubType(CargoSubType cargoSubType) {
        this.cargoSubType = cargoSubType;
    }

    public String getUnit() {
        // Either the map's unit text, a ScfMeasureCode description, or the initial empty string.
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public ScfFreightCode getStatus() {
        return status;
    }

    public void setStatus(ScfFreightCode status) {
        this.status = status;
    }

    /**
     * @return the serialVersionUID
     */
    public static long getSerialVersionUID() {
        // Static, so callers read the fixed 1L without an instance.
        return serialVersionUID;
    }

}
