/*
 * Checks two generated factories of the data transport runtime. The creation-context factory
 * builds a new object on every get from a context and two clocks. The metadata backend registry
 * reads backend factory class names from the discovery service's metadata and creates the backend
 * for a name. A service entry is registered in Robolectric's package manager so that discovery
 * finds this test's factory. The backend it builds echoes the wall-clock time, which shows that
 * the registry created it with a context from the managers factory.
 */
package app.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.backends.BackendFactory;
import com.google.android.datatransport.runtime.backends.BackendRequest;
import com.google.android.datatransport.runtime.backends.BackendResponse;
import com.google.android.datatransport.runtime.backends.CreationContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.datatransport.runtime.time.Clock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InjectFactoriesTest {

    /** A backend that keeps the CreationContext it was made with. */
    public static class TestBackendFactory implements BackendFactory {
        @Override
        public TransportBackend create(CreationContext creationContext) {
            return new TransportBackend() {
                @Override
                public EventInternal decorate(EventInternal event) {
                    return event;
                }

                @Override
                public BackendResponse send(BackendRequest request) {
                    // Returning the wall-clock time as the wait shows which clock the
                    // CreationContext carried: 42 from this test, not the 7 of the other clock.
                    return BackendResponse.ok(creationContext.getWallClock().getTime());
                }
            };
        }
    }

    @Test
    public void registryMakesDeclaredBackendOnceWithTheManagersContext() {
        Context context = RuntimeEnvironment.getApplication();
        ServiceInfo discovery = new ServiceInfo();
        discovery.packageName = context.getPackageName();
        discovery.name = TransportBackendDiscovery.class.getName();
        discovery.metaData = new Bundle();
        // The key is "backend:" followed by the factory's class name. The value lists the backend
        // names it serves, separated by a comma, and the test looks up cct.
        discovery.metaData.putString("backend:" + TestBackendFactory.class.getName(), "cct, other");
        shadowOf(context.getPackageManager()).addOrUpdateService(discovery);
        Clock wall = () -> 42L;
        CreationContextFactory_Factory managers = CreationContextFactory_Factory.create(() -> context, () -> wall, () -> () -> 7L);
        // Each get builds a fresh CreationContext rather than sharing one.
        assertNotSame(managers.get(), managers.get());

        MetadataBackendRegistry registry = MetadataBackendRegistry_Factory.create(() -> context, managers).get();
        TransportBackend backend = registry.get("cct");

        assertNotNull(backend);
        // The second lookup returns the same instance, so the backend for cct was created once and
        // kept.
        assertSame(backend, registry.get("cct"));
        assertEquals(42L, backend.send(null).getNextRequestWaitMillis());
        // A name found in no metadata value gives null rather than an exception.
        assertNull(registry.get("unknown"));
    }
}
