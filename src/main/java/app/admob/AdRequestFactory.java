/*
 * Builds AdMob ad requests whose keywords are the app-wide list from QuickStocksApp followed by
 * the caller's list, with empty entries skipped. createWithCustomEvent adds a mediation
 * custom-event extras bundle to the same builder. toErrorString formats a load error for the
 * analytics logs.
 */
package app.admob;

import android.content.Context;
import android.os.Bundle;

import com.cyronia.quickstocks.QuickStocksApp;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.List;

import app.text.StringUtils;

/**
 * Builds AdMob requests carrying the remote-config ad keywords and the caller's own keywords.
 */
public final class AdRequestFactory {
    public static AdRequest create(Context context, List<String> keywords) {
        return builder(keywords).build();
    }

    /**
     * A request that also hands extras to a mediation custom event, such as the APS bid for an
     * APS slot.
     */
    public static AdRequest createWithCustomEvent(Context context, List<String> keywords, Class<?> customEvent, Bundle extras) {
        return builder(keywords).addCustomEventExtrasBundle(customEvent, extras).build();
    }

    public static String toErrorString(LoadAdError error) {
        return error.getCode() + ": " + error.getMessage();
    }

    private static AdRequest.Builder builder(List<String> keywords) {
        // The app list is copied into a new list, so adding the caller's keywords does not change
        // it, and a null caller list adds nothing; for example, app ["stocks"] plus caller
        // ["nyse"] gives the two keywords in that order.
        List<String> all = new ArrayList<>(QuickStocksApp.getInstance().getAdKeywords());
        if (keywords != null) all.addAll(keywords);
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String keyword : all) {
            // An unset remote list reads as one empty keyword.
            if (!StringUtils.isEmpty(keyword)) builder.addKeyword(keyword);
        }
        return builder;
    }
}
