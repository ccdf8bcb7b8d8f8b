/*
 * Checks a rate limiter that admits one call per minimum interval, with an interval that can be
 * changed later, and a background task whose execute runs off the calling thread.
 */
package app.concurrency;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ConcurrencyPiecesTest {

    @Test
    public void rateLimiterLetsOneCallThroughPerInterval() {
        // With a 60 000 ms interval, a second immediate call is refused. Setting the interval to 0
        // lets the next call pass at once.
        RateLimiter limiter = new RateLimiter(60_000);
        assertTrue(limiter.tryAcquire());
        assertFalse(limiter.tryAcquire());
        limiter.setMinIntervalMillis(0);
        assertTrue(limiter.tryAcquire());
    }

    @Test
    public void backgroundTaskRunsOffTheCallingThread() throws Exception {
        Thread[] ran = new Thread[1];
        BackgroundTask task = new BackgroundTask() {
            @Override
            public void execute() {
                ran[0] = Thread.currentThread();
            }
        };
        // The bounded get checks that the future completes with null, and it also waits for
        // execute to have stored its thread before the comparison below.
        assertSame(null, task.submit().get(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), ran[0]);
    }
}
