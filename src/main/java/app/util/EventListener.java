/*
 * Callback for each logged analytics event, given with its origin, parameters and timestamp.
 */
package app.util;

import android.os.Bundle;

/**
 * Told of each analytics event as it is logged.
 */
public interface EventListener {

    void onEvent(String origin, String name, Bundle params, long timestampMillis);
}
