/*
 * Holds the feedback function's numeric result, which callers read through getResultCode.
 */
package com.cyronia.mslibraries.msengage.send_feedback;

import com.google.gson.annotations.SerializedName;

/**
 * The feedback function's answer.
 */
public class SendFeedbackResponseClass {

    /**
     * Gson fills this from the JSON key resultCode; it stays 0 when that key is absent.
     */
    @SerializedName("resultCode")
    int resultCode;

    public int getResultCode() {
        return resultCode;
    }
}
