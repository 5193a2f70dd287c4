/*
 * Copies the three entries of a payment result map into strings once, at construction.
 */
package ltd.onestep.jzy.model;

import java.util.Map;

/**
 * Result map of Alipay's PayTask.payV2: resultStatus ("9000" is paid), result and memo. Missing
 * keys read as "".
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * Later changes to the map do not reach this object.
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
        memo = getValue(rawResult, "memo");
    }

    private static String getValue(Map<String, String> rawResult, String key) {
        // A null map and a missing key both give "", so no getter ever returns null.
        String value = rawResult == null ? null : rawResult.get(key);
        return value == null ? "" : value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
