/*
 * Request payload sent by FeedbackSender, holding the app name, the user's message and email, and
 * extraInfo with the built text report. The SerializedName annotations pin the JSON keys to
 * appName, userMessage, userEmail and extraInfo, so renaming a field does not change what is sent.
 * FeedbackSender fills all four fields through the constructor.
 */
package com.cyronia.mslibraries.msengage.send_feedback;

import com.google.gson.annotations.SerializedName;

public class SendFeedbackRequestClass {

    @SerializedName("appName")
    String appName;
    @SerializedName("userMessage")
    String userMessage;
    @SerializedName("userEmail")
    String userEmail;
    @SerializedName("extraInfo")
    String extraInfo;

    public SendFeedbackRequestClass(String appName, String userMessage, String userEmail, String extraInfo) {
        this.appName = appName;
        this.userMessage = userMessage;
        this.userEmail = userEmail;
        this.extraInfo = extraInfo;
    }

    public String getAppName() {
        return appName;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    /**
     * A no-argument constructor with setters lets the object be created empty and filled field by
     * field, and every field stays null until it is set.
     */
    public SendFeedbackRequestClass() {}
}
