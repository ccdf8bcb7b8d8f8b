/*
 * Collects a user's feedback message and email into a request, adds a plain-text report of
 * caller-supplied info, app, OS, device and network details, and sends it through a Lambda invoker
 * proxy. The proxy is built with Cognito credentials in the US_EAST_1 region. The report is
 * assembled on the calling thread, then the invocation runs as a task on the shared executor. The
 * outcome is only logged, so sendFeedback returns before the send completes and reports nothing
 * back to its caller.
 */
package com.cyronia.mslibraries.msengage.send_feedback;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.environment.AppEnvironment;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.amazonaws.regions.Regions;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FeedbackSender {

    /**
     * Shared cached pool: each sendFeedback call submits one task, and idle threads are reused for
     * later calls.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void sendFeedback(String iMessage, String iEmail, Map<String, String> customInfo) {

        // Credentials and the invoker factory both use US_EAST_1; the identity pool and the
        // function region have to agree.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                AppEnvironment.getInstance().getApplication().getApplicationContext(),
                "us-east-1:YOUR_IDENTITY_POOL_ID", // Identity pool ID
                Regions.US_EAST_1 // Region
        );

        LambdaInvokerFactory factory = LambdaInvokerFactory.builder()
                .context(AppEnvironment.getInstance().getApplication().getApplicationContext())
                .region(Regions.US_EAST_1)
                .credentialsProvider(credentialsProvider)
                .build();

        final FeedbackLambdaApi feedbackLambdaApi = factory.build(FeedbackLambdaApi.class);
        final ProcessFeedbackApi processFeedbackApi = factory.build(ProcessFeedbackApi.class);

        // All report data is read now, on the caller's thread, so the network and device details
        // describe the moment of the call. The app name gets " (Android)" appended.
        final SendFeedbackRequestClass requestClass = new SendFeedbackRequestClass(
                AppEnvironment.getInstance().getAppName() + " (Android)",
                iMessage,
                iEmail,
                buildReport(customInfo));

        // process is a blocking network call, so it runs on the executor instead of the caller's
        // thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {

                SendFeedbackResponseClass response = null;

                // AmazonClientException covers a failing function (LambdaFunctionException) and a
                // call that cannot be made, e.g. without network; neither may crash the app.
                try {
                    response = processFeedbackApi.process(requestClass);

                } catch (AmazonClientException lfe) {
                    Log.e("Kestrel", "Failed to invoke Lambda ProcessFeedbackAndroid: ", lfe);
                }

                // response is still null after a caught exception, so this branch logs both a
                // failed call and a call that returned null.
                if (response == null) {
                    Log.e("Kestrel", "SendFeedback result is null");
                } else {
                    Log.d("Kestrel", "SendFeedback resultCode " + response.getResultCode());
                }
            }
        });
    }

    /**
     * Builds sections in a fixed order: Custom Info, App Info, OS Info, Device Info, Network Info.
     * Each entry is one indented "key: value" line, e.g. an entry ("plan", "pro") becomes "  plan:
     * pro". A null customInfo leaves only the Custom Info heading.
     */
    private static String buildReport(Map<String, String> customInfo) {

        final Application app = AppEnvironment.getInstance().getApplication();

        StringBuilder sb = new StringBuilder();

        sb.append("Custom Info:\n");

        if (customInfo != null) {
            for (Map.Entry<String, String> entry : customInfo.entrySet()) {
                sb.append("  " + entry.getKey() + ": " + entry.getValue() + "\n");
            }
        }

        sb.append("\nApp Info:\n")
                .append("  Package Name: " + app.getPackageName() + "\n")
                .append("  Version Name: " + AppEnvironment.getInstance().getVersionName() + "\n")
                .append("  Version Code: " + AppEnvironment.getInstance().getVersionCode() + "\n")
                .append("  Installer: " + AppEnvironment.getInstance().getInstallerName() + "\n")
                .append("\nOS Info:\n")
                .append("  Name: Android\n")
                .append("  Version: " + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName() + "\n")
                .append("  API Level: " + Build.VERSION.SDK_INT + "\n")
                .append("\nDevice Info:\n")
                .append("  Manufacturer: " + Build.MANUFACTURER + "\n")
                .append("  Brand: " + Build.BRAND + "\n")
                .append("  Model: " + Build.MODEL + "\n")
                .append("\nNetwork Info:\n")
                .append("  Network Type: " + getNetworkType() + "\n")
                .append("  Carrier | SimOperator: " + getCarrierInfo() + "\n");

        return sb.toString();
    }

    /**
     * On API 23 and later this reports the active network's NetworkCapabilities as text; earlier
     * versions report the legacy type name, such as "WIFI" or "MOBILE". When neither gives data,
     * it returns "Unknown/NotConnected".
     */
    private static String getNetworkType() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) AppEnvironment.getInstance().getApplication().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            if (capabilities != null) {
                return capabilities.toString();
            }
        } else {
            NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
            if (ni != null)
                return ni.getTypeName();
        }

        return "Unknown/NotConnected";
    }

    /**
     * Joins the network operator name and the SIM operator name with " | ", e.g. "CarrierA |
     * CarrierB".
     */
    private static String getCarrierInfo() {
        final TelephonyManager manager = (TelephonyManager)AppEnvironment.getInstance().getApplication().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName() + " | " + manager.getSimOperatorName();
    }
}
