/*
 * Response from the verification function, holding the Boolean results read from the JSON key
 * verifiedArray.
 */
package com.cyronia.mslibraries.msbilling.gpbilling.PurchaseVerification;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PurchaseVerificationGpResponseClass
{
    @SerializedName("verifiedArray")
    List<Boolean> verifiedArray;

    public PurchaseVerificationGpResponseClass(List<Boolean> verifiedArray)
    {
        // Both this constructor and the setter copy the given list, and either throws
        // NullPointerException on null.
        this.verifiedArray = new ArrayList<>(verifiedArray);
    }

    // no args constructor
    public PurchaseVerificationGpResponseClass()
    {
    }

    /**
     * Stays null when the object was built without arguments and never filled, and
     * PurchaseVerifier forwards that value unchanged.
     */
    public List<Boolean> getVerifiedArray()
    {
        return verifiedArray;
    }

    public void setVerifiedArray(List<Boolean> v)
    {
        this.verifiedArray = new ArrayList<>(v);
    }
}
