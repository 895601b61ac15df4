package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;
import com.fenrazo.common.domain.enumeric.ScfCancelCode;
import com.fenrazo.common.domain.enumeric.ScfCargoOrderStatus;
import com.fenrazo.common.domain.enumeric.ScfFreightCode;
import com.fenrazo.common.domain.enumeric.ScfOptionCode;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.domain.enumeric.ScfShipOrderStatus;

import java.util.Map;

/**
 * 货物状态
 */
public class ScfFreightStateData extends BaseData {

    /**
     * Shares the -1L value with the other classes here; changing it breaks deserialization of
     * stored instances.
     */
    private static final long serialVersionUID = -1L;

    /** ID */
    private Long id = 0L;

    private Long freightId = 0L;

    /**
     * Stays in effect when the map has no "role" key, so roleMap is built from it.
     */
    private ScfRoleCode role = ScfRoleCode.cargo;

    private Long userId = 0L;

    /** 货物当前状态 */
    private ScfFreightCode status = null;

    /** 当前可供选择的操作动作 */
    private ScfOptionCode optcode = null;

    /**
     * Stays in effect when the map has no "cancelcode" key, so cancelcodeMap is built from it.
     */
    private ScfCancelCode cancelcode = ScfCancelCode.toSelves;

    /** 通用描述信息 */
    private String description = "";

    private String createTime = "";

    /** 货主订单状态 */
    private ScfCargoOrderStatus cargoStatus = null;

    /** 船舶订单状态 */
    private ScfShipOrderStatus shipStatus = null;

    private Map<String, Object> roleMap = null;

    private Map<String, Object> statusMap = null;

    private Map<String, Object> optcodeMap = null;

    private Map<String, Object> cancelcodeMap = null;

    /**
     * Leaves all four display maps null. Only the map constructor fills them.
     */
    public ScfFreightStateData() {
        super();
    }

    /**
     * 由简单Map结构集合转化为物理对象
     * 
     * @param item
     * 属性名到属性值的Map
     */
    public ScfFreightStateData(Map<String, Object> item) {
        // A null or empty map skips the copy but still builds roleMap and cancelcodeMap from the
        // defaults. Numbers must be Double.
        super();
        if (item != null && !item.isEmpty()) {
            // id, freightId and userId are required. A missing key throws NullPointerException.
            this.id = ((Double) item.get("id")).longValue();
            this.freightId = ((Double) item.get("freightId")).longValue();
            if (item.get("role") != null) {
                this.role = ScfRoleCode.valueOf((String) item.get("role"));
            }
            this.userId = ((Double) item.get("userId")).longValue();
            // 货物状态数据读取
            if (item.get("status") != null) {
                this.status = ScfFreightCode.valueOf((String) item.get("status"));
            }
            if (item.get("optcode") != null) {
                this.optcode = ScfOptionCode.valueOf((String) item.get("optcode"));
            }
            if (item.get("cancelcode") != null) {
                this.cancelcode = ScfCancelCode.valueOf((String) item.get("cancelcode"));
            }
            // A missing key overwrites the "" default with null. createTime behaves the same way.
            this.description = (String) item.get("description");
            this.createTime = (String) item.get("createTime");
        }
        // 上述数据属性转化为界面使用的 Map 对象
        if (this.role != null) {
            // This runs outside the map check, so it happens for every map-built instance. The
            // maps are built only at construction.
            this.roleMap = this.role.getMap();
        }
        if (this.status != null) {
            this.statusMap = this.status.getMap();
        }
        if (this.optcode != null) {
            this.optcodeMap = this.optcode.getMap();
        }
        if (this.cancelcode != null) {
            this.cancelcodeMap = this.cancelcode.getMap();
        }
    }

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id
     * the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return the freightId
     */
    public Long getFreightId() {
        return freightId;
    }

    /**
     * @param freightId
     * the freightId to set
     */
    public void setFreightId(Long freightId) {
        this.freightId = freightId;
    }

    /**
     * @return the role
     */
    public ScfRoleCode getRole() {
        return role;
    }

    /**
     * @param role
     * the role to set
     */
    public void setRole(ScfRoleCode role) {
        this.role = role;
    }

    /**
     * @return the userId
     */
    public Long getUserId() {
        return userId;
    }

    /**
     * @param userId
     * the userId to set
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * @return the status
     */
    public ScfFreightCode getStatus() {
        return status;
    }

    /**
     * @param status
     * the status to set
     */
    public void setStatus(ScfFreightCode status) {
        // This does not refresh statusMap. The same applies to setRole, setOptcode and
        // setCancelcode and their maps.
        this.status = status;
    }

    /**
     * @return the optcode
     */
    public ScfOptionCode getOptcode() {
        return optcode;
    }

    /**
     * @param optcode
     * the optcode to set
     */
    public void setOptcode(ScfOptionCode optcode) {
        this.optcode = optcode;
    }

    /**
     * @return the cancelcode
     */
    public ScfCancelCode getCancelcode() {
        return cancelcode;
    }

    /**
     * @param cancelcode
     * the cancelcode to set
     */
    public void setCancelcode(ScfCancelCode cancelcode) {
        this.cancelcode = cancelcode;
    }

    /**
     * @return the roleMap
     */
    public Map<String, Object> getRoleMap() {
        return roleMap;
    }

    /**
     * @param roleMap
     * the roleMap to set
     */
    public void setRoleMap(Map<String, Object> roleMap) {
        this.roleMap = roleMap;
    }

    /**
     * @return the statusMap
     */
    public Map<String, Object> getStatusMap() {
        return statusMap;
    }

    /**
     * @param statusMap
     * the statusMap to set
     */
    public void setStatusMap(Map<String, Object> statusMap) {
        this.statusMap = statusMap;
    }

    /**
     * @return the optcodeMap
     */
    public Map<String, Object> getOptcodeMap() {
        return optcodeMap;
    }

    /**
     * @param optcodeMap
     * the optcodeMap to set
     */
    public void setOptcodeMap(Map<String, Object> optcodeMap) {
        this.optcodeMap = optcodeMap;
    }

    /**
     * @return the cancelcodeMap
     */
    public Map<String, Object> getCancelcodeMap() {
        return cancelcodeMap;
    }

    /**
     * @param cancelcodeMap
     * the cancelcodeMap to set
     */
    public void setCancelcodeMap(Map<String, Object> cancelcodeMap) {
        this.cancelcodeMap = cancelcodeMap;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     * the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the createTime
     */
    public String getCreateTime() {
        return createTime;
    }

    /**
     * @param createTime
     * the createTime to set
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * cargoStatus and shipStatus are never read from the map. They stay null unless set.
     */
    public ScfCargoOrderStatus getCargoStatus() {
        return cargoStatus;
    }

    public void setCargoStatus(ScfCargoOrderStatus cargoStatus) {
        this.cargoStatus = cargoStatus;
    }

    public ScfShipOrderStatus getShipStatus() {
        return shipStatus;
    }

    public void setShipStatus(ScfShipOrderStatus shipStatus) {
        this.shipStatus = shipStatus;
    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
