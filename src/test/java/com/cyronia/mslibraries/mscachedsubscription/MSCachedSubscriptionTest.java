/*
 * Checks that the cached subscription flag is persisted and read back by a new singleton. It also
 * checks that a stored update stamp in the future makes the flag read as false, both on the live
 * instance and on one registered afterwards.
 */
package com.cyronia.mslibraries.mscachedsubscription;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MSCachedSubscriptionTest {
    private static MSCachedSubscription newInstance(Application app) {
        // Each call starts from a null static instance, so a value read later must come from
        // storage written by an earlier instance, not from one object's memory.
        MSCachedSubscription.instance = null;
        MSCachedSubscription.register(app);
        return MSCachedSubscription.getInstance();
    }

    @Test
    public void flagIsReadBackByNewInstanceAndFutureStampResetsIt() {
        Application app = RuntimeEnvironment.getApplication();
        newInstance(app).setSubscribed(true);

        MSCachedSubscription cache = newInstance(app);
        assertTrue(cache.isSubscribed());

        // a stamp later than now: the clock was set back
        app.getSharedPreferences("com.cyronia.mscacheds.data", Context.MODE_PRIVATE).edit()
                .putLong("last_updated_timestamp", System.currentTimeMillis() + 3600000L).commit();
        assertFalse(cache.isSubscribed());
        assertFalse(newInstance(app).isSubscribed());
    }
}
