/*
 * Describes one evaluation entry that links an evaluation item to a payment order and to the users
 * giving and receiving it, with a star score and free text. The map constructor fills only the
 * item id and name, so the order id, user ids and text must be set afterwards. The five-argument
 * constructor sets the ids and item name but leaves otherEval null.
 */
package com.fenrazo.common.domain.dto;

import java.util.Map;

public class EvaluateDto extends BaseDto {
	private static final long serialVersionUID = 1L;

	private String evaluateItemId;

	/**
	 * Stays at 5 unless setStarValue is called, because no constructor assigns it.
	 */
	private int starValue = 5;

	private String otherEval;

	private String evaluateItemName;

	private String orderPayId;

	private String fromUserId;

	private String toUserId;

	public EvaluateDto() {
	}

	public EvaluateDto(String evaluateItemId, String evaluateItemName, String orderPayId, String fromUserId, String toUserId) {
		this.evaluateItemId = evaluateItemId;
		this.evaluateItemName = evaluateItemName;
		this.orderPayId = orderPayId;
		this.fromUserId = fromUserId;
		this.toUserId = toUserId;
	}

	@SuppressWarnings("unchecked")
	public EvaluateDto(Map<String, Object> evalItemMap) {
		if (null != evalItemMap && !evalItemMap.isEmpty()) {

			if (evalItemMap.get("id") != null) {
				// The item id comes from the key id, and the name from itemName, not from keys
				// matching the field names.
				this.evaluateItemId = (String) evalItemMap.get("id");
			}

			if (evalItemMap.get("itemName") != null) {
				this.evaluateItemName = (String) evalItemMap.get("itemName");
			}
		}
	}

	public void setOrderPayId(String orderPayId) {
		this.orderPayId = orderPayId;
	}

	public String getOrderPayId() {
		return orderPayId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setEvaluateItemId(String evaluateItemId) {
		this.evaluateItemId = evaluateItemId;
	}

	public String getEvaluateItemId() {
		return evaluateItemId;
	}

	public void setStarValue(Integer integer) {
		// The Integer argument is unboxed into the int field, so passing null throws
		// NullPointerException.
		this.starValue = integer;
	}

	public Integer getStarValue() {
		return starValue;
	}

	public void setOtherEval(String otherEval) {
		this.otherEval = otherEval;
	}

	public String getOtherEval() {
		return otherEval;
	}

	public String getEvaluateItemName() {
		return evaluateItemName;
	}

	public void setEvaluateItemName(String evaluateItemName) {
		this.evaluateItemName = evaluateItemName;
	}

}
