/*
 * Adapter handed to an executor: the thread that runs it is recorded as the task's runner, and
 * then the task executes.
 */
package app.concurrency;

/**
 * Runs a {@link BackgroundTask} on the thread that picks it up, first noting that thread as the
 * task's runner.
 */
final class TaskRunnable implements Runnable {
  private final BackgroundTask task;

  TaskRunnable(BackgroundTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    // Recorded before execute, so the runner is known for the whole run.
    BackgroundTask.setRunner(task, Thread.currentThread());
    task.execute();
  }
}
