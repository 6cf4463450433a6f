/*
 * Copies resultStatus, result and memo from the raw map, then pulls result_code out of result by
 * splitting it on '&'. A null map or an empty result leaves the later fields null, and
 * getResultCode stays null when no pair starts with result_code=.
 */
package payment;

import android.text.TextUtils;

import java.util.Map;

/**
 * The result of an Alipay authorization (AuthTask.authV2). Its "result" is a query string whose
 * result_code "200" marks success; removeBrackets strips the braces some values come wrapped in.
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) return;
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (TextUtils.isEmpty(result)) return;
        // For example, "a=1&result_code=200&b=2" gives resultCode "200"; if result_code appears
        // twice, the later one wins.
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = pair.substring("result_code=".length());
                // Removes every quote and brace, not only the outer ones: "{200}" becomes 200.
                if (removeBrackets) resultCode = resultCode.replace("\"", "").replace("{", "").replace("}", "");
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
