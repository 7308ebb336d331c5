/*
 * Holds the three string entries of a payment result map.
 */
package com.seltanor.happysignature.bean;

import java.util.Map;

import lombok.Data;

/**
 * Wraps the map returned by PayTask.payV2.
 */
@Data
public class AlipayPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * Each field is read by key from rawResult, so a missing key leaves that field null.
     */
    public AlipayPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }
}
