// Stand-in for Google Mobile Ads' ad request (com.google.android.gms.ads.AdRequest): keeps what the app puts
// in it, for a test to read.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Set<String> keywords;
    private final Map<Class<?>, Bundle> customEventExtras;

    private AdRequest(Builder builder) {
        keywords = new HashSet<>(builder.keywords);
        customEventExtras = new HashMap<>(builder.customEventExtras);
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public Bundle getCustomEventExtrasBundle(Class<?> customEventClass) {
        return customEventExtras.get(customEventClass);
    }

    public static class Builder {
        private final Set<String> keywords = new HashSet<>();
        private final Map<Class<?>, Bundle> customEventExtras = new HashMap<>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder addCustomEventExtrasBundle(Class<?> customEventClass, Bundle extras) {
            customEventExtras.put(customEventClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
