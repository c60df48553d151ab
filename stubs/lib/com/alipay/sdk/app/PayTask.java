/*
 * Billing stand-in for the Alipay SDK's PayTask (a payment service is not rebuilt): it always
 * answers unpaid, as if the user left the cashier (resultStatus 6001). Only a test's own call to
 * answerNextPayForTest may set another answer, for the next payment alone.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * pay ignores orderInfo and showLoading; Alipay's PayTask opens its cashier for the order.
 */
public class PayTask {

    private static String nextAnswer;

    public PayTask(Activity activity) {
    }

    /** Tests only: the answer the next pay() gives, e.g. "resultStatus={9000};memo={};result={}". */
    public static synchronized void answerNextPayForTest(String answer) {
        nextAnswer = answer;
    }

    public String pay(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            String answer = nextAnswer;
            nextAnswer = null;
            if (answer != null) {
                return answer;
            }
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
