/*
 * Holds one static flag for background refreshing. It is volatile, so a write from the main thread
 * is seen by other threads.
 */
package refresh;

/**
 * Background refreshing of the app's data. The main screen calls disableWhenStopped(false) on each
 * resume, so refreshing is not turned off while the app is stopped.
 */
public final class RefreshScheduler {

    /**
     * Starts true and stays true until a caller passes false.
     */
    private static volatile boolean disabledWhenStopped = true;

    public static void disableWhenStopped(boolean disable) {
        disabledWhenStopped = disable;
    }
}
