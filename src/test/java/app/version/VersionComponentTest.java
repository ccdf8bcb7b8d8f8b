/*
 * Builds a Firebase ComponentRuntime by hand from the application context, the version components
 * and two version entries, one fixed and one computed from the context. It then checks that the
 * user-agent provider joins every registered entry as name/version, separated by spaces. The
 * kotlin entry is registered on the VersionInfoProvider singleton after the runtime is built and
 * still appears. The result is compared as a set, so entry order doesn't affect the test.
 */
package app.version;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionComponentTest {

    @Test
    public void userAgentJoinsRegisteredVersionEntries() {
        Context context = RuntimeEnvironment.getApplication();
        // Runnable::run as the executor runs any eager component work on the calling thread.
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(context, Context.class),
                VersionComponent.getComponents(),
                VersionComponentRegistrar.createVersionEntry("fire-core", "20.0.0"),
                VersionComponentRegistrar.createVersionComponent("android-target-sdk",
                        c -> String.valueOf(c.getApplicationInfo().targetSdkVersion)));
        VersionInfoProvider.getInstance().registerVersion("kotlin", VersionUtils.getVersion());

        String userAgent = runtime.get(UserAgentProvider.class).getUserAgent();

        // The value 34 is the targetSdkVersion that Robolectric gives the application here, read
        // through the computed entry.
        assertEquals(new HashSet<>(Arrays.asList("fire-core/20.0.0", "android-target-sdk/34", "kotlin/" + kotlin.KotlinVersion.CURRENT)),
                new HashSet<>(Arrays.asList(userAgent.split(" "))));
    }
}
