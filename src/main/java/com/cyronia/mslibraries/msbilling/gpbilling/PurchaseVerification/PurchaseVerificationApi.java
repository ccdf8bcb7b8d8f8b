package com.cyronia.mslibraries.msbilling.gpbilling.PurchaseVerification;

/**
 * Lambda proxy for the verification service as a whole; PurchaseVerifier builds it alongside the
 * verify() function but calls nothing on it.
 */
public interface PurchaseVerificationApi
{
}
