/*
 * Holds a company's verification request: its name, application time, logo and licence strings,
 * and two yes/no flags for certification and the safety management system. It is filled through
 * setters or from a string-keyed map. The two flags default to no unless the map names another
 * constant.
 */
package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;
import com.fenrazo.common.domain.enumeric.ScfYesNoCode;

import java.util.Map;

/**
 * 公司加V
 *
 */
public class ScfCompanyCertificateData extends BaseData {

    private static final long serialVersionUID = -1L;
    /**
     * Null, not 0, until set or read from the map.
     */
    private Long id = null; // 公司加V编号
    private String compName = ""; // 公司名称
    private String createTime = ""; // 申请时间
    private String compLogo = ""; // 公司LOGO
    private String compLicence = ""; // 营运执照
    private ScfYesNoCode certify = ScfYesNoCode.no; // 是否认证
    private ScfYesNoCode safety = ScfYesNoCode.no; // 安运管理体系

    public ScfCompanyCertificateData() {
    }

    /**
     * A null or empty map keeps the defaults. id must be present as a Double and is truncated to
     * long; the four strings become null when their keys are absent.
     */
    public ScfCompanyCertificateData(Map<String, Object> data) {
        if (data != null && !data.isEmpty()) {
            id = ((Double) data.get("id")).longValue();
            compName = (String) data.get("compName");
            createTime = (String) data.get("createTime");
            compLogo = (String) data.get("compLogo");
            compLicence = (String) data.get("compLicence");
            // An absent flag keeps the no default; a name that matches no constant makes valueOf
            // throw IllegalArgumentException.
            if (data.get("certify") != null) {
                certify = ScfYesNoCode.valueOf((String) data.get("certify"));
            }
            if (data.get("safety") != null) {
                safety = ScfYesNoCode.valueOf((String) data.get("safety"));
            }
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCompLogo() {
        return compLogo;
    }

    public void setCompLogo(String compLogo) {
        this.compLogo = compLogo;
    }

    public String getCompLicence() {
        return compLicence;
    }

    public void setCompLicence(String compLicence) {
        this.compLicence = compLicence;
    }

    public ScfYesNoCode getCertify() {
        return certify;
    }

    public void setCertify(ScfYesNoCode certify) {
        this.certify = certify;
    }

    public ScfYesNoCode getSafety() {
        return safety;
    }

    public void setSafety(ScfYesNoCode safety) {
        this.safety = safety;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
