/*
 * Carries the caller's verification data between screens as one Serializable map; the constructor
 * copies the given entries, and getData hands back that same internal map, so changes through it
 * are kept.
 */
package com.pingan.bank.libs.fundverify.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 调用方传入的核实数据（extra "data"）。键：orderid、P2PCode、thirdCustId、custAccId、mobile，可选 orig。
 */
public class VerifyDataHolder implements Serializable {

    private static final long serialVersionUID = 1L;

    private HashMap<String, Object> data = new HashMap<>();

    public VerifyDataHolder(Map<String, Object> data) {
        if (data != null) {
            this.data.putAll(data);
        }
    }

    public Map<String, Object> getData() {
        return data;
    }
}
