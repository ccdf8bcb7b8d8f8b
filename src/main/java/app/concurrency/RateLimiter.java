package app.concurrency;

import javax.annotation.concurrent.GuardedBy;
import com.google.android.gms.common.util.DefaultClock;

/** Imposes a minimum interval between actions. */
public final class RateLimiter {
  private final Object lock = new Object();
  /**
   * Starting at Long.MIN_VALUE lets the first tryAcquire succeed for a non-negative interval and
   * clock reading.
   */
  @GuardedBy("lock")
  private long lastAllowedTimeMillis = Long.MIN_VALUE;
  private long minIntervalMillis;

  public RateLimiter(long minIntervalMillis) {
    this.minIntervalMillis = minIntervalMillis;
  }

  public final void setMinIntervalMillis(long minIntervalMillis) {
    synchronized (lock) {
      this.minIntervalMillis = minIntervalMillis;
    }
  }

  /**
   * Tries to acquire a token which would allow for a single action, if the
   * minimum interval since the last action time has elapsed.
   * @return true if the caller is now allowed to perform the action; false else
   */
  public final boolean tryAcquire() {
    synchronized (lock) {
      long nowMillis = DefaultClock.getInstance().currentTimeMillis();
      // With last 1000 and interval 500, 1499 is refused and 1500 allowed. Only a success moves
      // the window.
      if (lastAllowedTimeMillis + minIntervalMillis > nowMillis) {
        return false;
      } else {
        lastAllowedTimeMillis = nowMillis;
        return true;
      }
    }
  }
}
