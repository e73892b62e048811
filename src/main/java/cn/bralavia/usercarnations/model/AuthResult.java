package cn.bralavia.usercarnations.model;

import java.util.Map;

/**
 * The result map that Alipay's payV2 hands back. resultStatus "9000" means paid; resultCode is
 * the result_code entry of the "result" text (key=value pairs joined by '&'), null when absent.
 */
public class AuthResult {

    private String resultStatus;
    private String resultCode;

    /**
     * removeBrackets strips the quotes and braces that may wrap the result_code value.
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = pair.substring("result_code=".length());
                if (removeBrackets) {
                    resultCode = resultCode.replaceAll("^[\"{]+|[\"}]+$", "");
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
