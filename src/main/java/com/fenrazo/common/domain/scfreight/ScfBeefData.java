/*
 * Holds one grab-order record that ties a freight id to two user ids and their user objects, with
 * free text, a creation time string and a list of attribute records. The map constructor rebuilds
 * a record from a map whose numbers arrive as Double. It narrows those numbers to Long and builds
 * the nested user and attribute objects from sub-maps. The no-arg constructor plus setters is the
 * other way to fill it.
 */
package com.fenrazo.common.domain.scfreight;

import com.fenrazo.common.domain.BaseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 抢单数据对象
 * 
 * 
 */
@SuppressWarnings("unchecked")
public class ScfBeefData extends BaseData {

	private static final long serialVersionUID = -1L;
	/**
	 * These defaults of 0, empty string, null and an empty list stay in place when the map
	 * constructor gets a null or empty map.
	 */
	private Long id = 0L;
	private Long freightId = 0L;
	private Long beeferId = 0L;
	private Long beefederId = 0L;
	private String beefContent = "";
	private String createTime = "";
	private ScfUserData beefer = null;
	private ScfUserData beefeder = null;
	private List<ScfBeefAttrData> beefAttrDatas = new ArrayList<ScfBeefAttrData>();

	public ScfBeefData() {
	}

	public ScfBeefData(Map<String, Object> attributes) {
		if (attributes != null && !attributes.isEmpty()) {
			// Each of these four keys must be present and hold a Double; a missing key fails on
			// longValue and an Integer value fails on the cast.
			this.id = ((Double) attributes.get("id")).longValue();
			this.freightId = ((Double) attributes.get("freightId")).longValue();
			this.beeferId = ((Double) attributes.get("beeferId")).longValue();
            this.beefederId = ((Double) attributes.get("beefederId")).longValue();
            // The list is replaced by a new one, so only entries from this map are kept, and a
            // missing or empty beefAttrDatas list leaves it empty.
            this.beefAttrDatas = new ArrayList<ScfBeefAttrData>();
            List<Map<String,Object>> bathattrs = (List<Map<String, Object>>) attributes.get("beefAttrDatas");
            if(bathattrs!=null && bathattrs.size()>0){
				for(Map<String,Object> attrs : bathattrs){
					// Each attribute sub-map becomes one record, appended in list order.
					ScfBeefAttrData beefAttrData = new ScfBeefAttrData(attrs);
					this.beefAttrDatas.add(beefAttrData);
				}
	        }
            // Absent string keys set the field to null, replacing the empty-string default.
            this.beefContent = (String) attributes.get("beefContent");
			this.createTime = (String) attributes.get("createTime");
			// Both user objects are built even when their sub-map is absent, in which case null is
			// passed to the ScfUserData constructor.
			this.beefer = new ScfUserData((Map<String, Object>) attributes.get("beefer"));
            this.beefeder = new ScfUserData((Map<String, Object>) attributes.get("beefeder"));
		}
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getFreightId() {
		return freightId;
	}

	public void setFreightId(Long freightId) {
		this.freightId = freightId;
	}

	public Long getBeeferId() {
		return beeferId;
	}

	public void setBeeferId(Long beeferId) {
		this.beeferId = beeferId;
	}

	public Long getBeefederId() {
		return beefederId;
	}

	public void setBeefederId(Long beefederId) {
		this.beefederId = beefederId;
	}

	public String getBeefContent() {
		return beefContent;
	}

	public void setBeefContent(String beefContent) {
		this.beefContent = beefContent;
	}

	public List<ScfBeefAttrData> getBeefAttrDatas() {
		return beefAttrDatas;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through
	 * getBeefAttrDatas.
	 */
	public void setBeefAttrDatas(List<ScfBeefAttrData> beefAttrDatas) {
		this.beefAttrDatas = beefAttrDatas;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public ScfUserData getBeefer() {
		return beefer;
	}

	public void setBeefer(ScfUserData beefer) {
		this.beefer = beefer;
	}

	public ScfUserData getBeefeder() {
		return beefeder;
	}

	public void setBeefeder(ScfUserData beefeder) {
		this.beefeder = beefeder;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
