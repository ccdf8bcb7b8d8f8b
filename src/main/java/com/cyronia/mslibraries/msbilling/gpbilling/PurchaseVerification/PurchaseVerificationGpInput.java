/*
 * Carries one purchase to the verification function: its raw JSON, its signature, one SKU and the
 * purchase token, each under the JSON key shown.
 */
package com.cyronia.mslibraries.msbilling.gpbilling.PurchaseVerification;

import com.google.gson.annotations.SerializedName;

public class PurchaseVerificationGpInput
{
    /**
     * Fields are public because PurchaseVerifier's local fallback reads purchaseData and
     * purchaseSignature directly instead of through the getters.
     */
    @SerializedName("purchaseData")
    public String purchaseData;

    @SerializedName("purchaseSignature")
    public String purchaseSignature;

    @SerializedName("subscriptionSku")
    public String subscriptionSku;

    @SerializedName("purchaseToken")
    public String purchaseToken;

    /**
     * The signature parameter is stored in purchaseSignature, and the values are kept as given,
     * with no check for null.
     */
    public PurchaseVerificationGpInput(String purchaseData, String signature, String subscriptionSku, String purchaseToken)
    {
        this.purchaseData = purchaseData;
        this.purchaseSignature = signature;
        this.subscriptionSku = subscriptionSku;
        this.purchaseToken = purchaseToken;
    }

    // no args constructor
    public PurchaseVerificationGpInput()
    {
    }

    /**
     * The getters and setters are plain accessors, so a serializer can work through either the
     * fields or the properties.
     */
    public String getPurchaseData()
    {
        return purchaseData;
    }

    public String getPurchaseSignature()
    {
        return purchaseSignature;
    }

    public String getPurchaseToken()
    {
        return purchaseToken;
    }

    public String getSubscriptionSku()
    {
        return subscriptionSku;
    }

    public void setPurchaseData(String purchaseData)
    {
        this.purchaseData = purchaseData;
    }

    public void setPurchaseSignature(String purchaseSignature)
    {
        this.purchaseSignature = purchaseSignature;
    }

    public void setPurchaseToken(String purchaseToken)
    {
        this.purchaseToken = purchaseToken;
    }

    public void setSubscriptionSku(String subscriptionSku)
    {
        this.subscriptionSku = subscriptionSku;
    }
}
