// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served): there is no Alipay app here, so every payment ends as one the user did not complete.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Answers as the SDK does when the user leaves the payment unfinished: resultStatus 6001. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Ignores orderInfo and showLoading, while the SDK submits the order to Alipay.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
