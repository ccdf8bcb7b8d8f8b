package com.cyronia.mslibraries.msbilling.gpbilling.PurchaseVerification;

/**
 * One purchase as sent for verification; purchaseData and purchaseSignature are also the inputs to
 * the local signature check.
 */
public class PurchaseVerificationGpInput
{
    @b8.c_2("purchaseData")
    public String purchaseData;

    @b8.c_2("purchaseSignature")
    public String purchaseSignature;

    @b8.c_2("subscriptionSku")
    public String subscriptionSku;

    @b8.c_2("purchaseToken")
    public String purchaseToken;

    /**
     * The signature argument is stored in purchaseSignature; argument order matches the call in
     * PurchaseVerifier.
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
