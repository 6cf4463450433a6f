// Stand-in for the Alipay SDK's com.alipay.sdk.app.AuthTask (not served): there is no Alipay app here, so every authorization is refused.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    /** Answers as the SDK does when the user does not authorize: resultStatus 6001, no auth code. */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消授权");
        return result;
    }
}
