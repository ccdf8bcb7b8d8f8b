/*
 * Static helpers for the main looper.
 */
package util;

import android.os.Handler;
import android.os.Looper;

/**
 * The main (UI) thread: a check and a Handler to post work to it.
 */
public class MainThread {
    /**
     * Created once, when the class loads. The main looper already exists, so this works from any
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
        // Looper.myLooper() is null on a thread without a looper, so such a thread gives false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
