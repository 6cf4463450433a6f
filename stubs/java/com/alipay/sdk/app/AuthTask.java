// Stand-in for the Alipay SDK's com.alipay.sdk.app.AuthTask (not served): there is no Alipay app here, so an authorization is refused unless a test gives the answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    /**
     * The activity is ignored, while the SDK's AuthTask uses it to open Alipay's authorization.
     */
    public AuthTask(Activity activity) {
    }

    /** The next answer instead of the refusal, once: a test sets it to play a user who authorizes. */
    public static Map<String, String> nextAnswer;

    /** Answers as the SDK does when the user does not authorize: resultStatus 6001, no auth code. */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        if (nextAnswer != null) {
            Map<String, String> answer = nextAnswer;
            nextAnswer = null;
            return answer;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消授权");
        return result;
    }
}
