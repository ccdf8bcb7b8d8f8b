package app.concurrency;

import com.google.android.gms.internal.ads.ik0;
import com.google.android.gms.internal.ads.w83;

/**
 * A {@link BackgroundTask} provides a {@link #submit()} method to run
 * {@link #execute()} on a background thread.
 */
public abstract class BackgroundTask {
  private final Runnable task = new TaskRunnable(this);
  private volatile Thread runner;

  /** The method to be executed on a background thread. */
  public abstract void execute();

  /**
   * Submits this task to the background executor.
   * @return the w83 handed back by the executor for this task.
   */
  public w83 submit() {
    return ik0.a.h(task);
  }

  /**
   * runner is volatile, so a thread stored here is visible to any other thread that later reads
   * it.
   */
  static void setRunner(BackgroundTask backgroundTask, Thread t) {
    backgroundTask.runner = t;
  }
}
