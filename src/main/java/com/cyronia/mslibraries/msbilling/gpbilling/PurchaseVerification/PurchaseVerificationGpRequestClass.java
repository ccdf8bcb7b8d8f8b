/*
 * Request body for the verification function: the app's name, version name and code, package and
 * installer, plus one input per purchase, each sent under the JSON key on its field.
 */
package com.cyronia.mslibraries.msbilling.gpbilling.PurchaseVerification;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PurchaseVerificationGpRequestClass
{
    @SerializedName("appName")
    String appName;

    @SerializedName("appVersionName")
    String appVersionName;

    /**
     * A primitive int, so it is always present and defaults to 0 when the object is built without
     * arguments.
     */
    @SerializedName("appVersionCode")
    int appVersionCode;

    @SerializedName("appPackage")
    String appPackage;

    @SerializedName("appInstaller")
    String appInstaller;

    @SerializedName("purchaseVerificationInputs")
    List<PurchaseVerificationGpInput> purchaseVerificationInputs;


    /**
     * A null string argument is replaced with the literal text "null". The four string keys
     * therefore always carry a string, and the version code passes through as given.
     */
    public PurchaseVerificationGpRequestClass(String appName, String versionName, int versionCode, String appPackage, String appInstaller, List<PurchaseVerificationGpInput> purchaseVerificationInputs)
    {
        this.appName = appName != null ? appName : "null";
        this.appVersionName = versionName != null ? versionName : "null";
        this.appVersionCode = versionCode;
        this.appPackage = appPackage != null ? appPackage : "null";
        this.appInstaller = appInstaller != null ? appInstaller : "null";
        // Copies the caller's list, so later changes to it do not alter the request. A null list
        // throws NullPointerException here.
        this.purchaseVerificationInputs = new ArrayList<>(purchaseVerificationInputs);
    }

    // no args constructor
    public PurchaseVerificationGpRequestClass()
    {
    }

    public String getAppInstaller()
    {
        return this.appInstaller;
    }

    public String getAppName()
    {
        return this.appName;
    }

    public String getAppPackage()
    {
        return this.appPackage;
    }

    public int getAppVersionCode()
    {
        return this.appVersionCode;
    }

    public String getAppVersionName()
    {
        return this.appVersionName;
    }

    /**
     * Returns the internal list itself, so changes made through it alter this request.
     */
    public List<PurchaseVerificationGpInput> getPurchaseVerificationInputs()
    {
        return this.purchaseVerificationInputs;
    }

    /**
     * The setters assign values directly, with neither the "null" substitution nor the list copy
     * that the constructor applies.
     */
    public void setAppInstaller(String appInstaller)
    {
        this.appInstaller = appInstaller;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public void setAppPackage(String appPackage)
    {
        this.appPackage = appPackage;
    }

    public void setAppVersionCode(int appVersionCode)
    {
        this.appVersionCode = appVersionCode;
    }

    public void setAppVersionName(String appVersionName)
    {
        this.appVersionName = appVersionName;
    }

    public void setPurchaseVerificationInputs(List<PurchaseVerificationGpInput> purchaseVerificationInputs)
    {
        this.purchaseVerificationInputs = purchaseVerificationInputs;
    }
}
