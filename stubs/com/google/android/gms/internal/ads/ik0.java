package com.google.android.gms.internal.ads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for a Google Mobile Ads SDK internal (obfuscated in the SDK itself): {@code ik0.a} is
 * the SDK's shared background executor, whose {@code h(Runnable)} submits a task.
 */
public final class ik0 {
    public static final ik0 a = new ik0();

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "AdBackground");
        thread.setDaemon(true);
        return thread;
    });

    public w83<Void> h(Runnable task) {
        Task future = new Task(task);
        executor.execute(future);
        return future;
    }

    private static final class Task extends FutureTask<Void> implements w83<Void> {
        Task(Runnable task) {
            super(task, null);
        }
    }
}
