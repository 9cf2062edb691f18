/*
 * Stand-in for the Alipay client's pay call (the Alipay SDK, which no registry serves). No Alipay
 * app or cashier can be reached here, so every payment ends unpaid: pay() answers "6001" (the user
 * left without paying). Only a test's own setAnswerForTest call makes it answer another code
 * ("9000": paid).
 */
package com.alipay.sdk;

import android.app.Activity;
import android.util.Log;

public class PayClient {
    private static final String TAG = "PayClient";
    /** The user left the cashier without paying. */
    private static final String CODE_NOT_PAID = "6001";

    private static volatile String sAnswerForTest;

    /** activity: the screen the cashier would be shown over; there is no cashier here. */
    public PayClient(Activity activity) {
    }

    /**
     * Sets the code every later pay() answers; null restores "6001". For tests only.
     */
    public static void setAnswerForTest(String code) {
        sAnswerForTest = code;
    }

    /**
     * Runs the payment of orderInfo and returns its status code. Blocking: call it off the main
     * thread. Here there is no cashier to wait for, so it answers at once.
     */
    public String pay(String orderInfo) {
        String test = sAnswerForTest;
        String code = test != null ? test : CODE_NOT_PAID;
        Log.i(TAG, "pay: "
                + (test != null ? "answer set by test: " : "no Alipay cashier on this device, not paid: ")
                + code + " (order info: " + orderInfo + ")");
        return code;
    }
}
