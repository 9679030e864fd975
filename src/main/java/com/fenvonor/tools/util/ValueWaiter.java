package com.fenvonor.tools.util;

/**
 * The purpose of this class is to wait for a certain
 * value of a variable.
 * <p/>
 * E.g. when you have a thread that should be in a
 * certain position. With this helper you can
 * wait for the thread to reach this place.
 */
public class ValueWaiter {

  private volatile Object value;

  public ValueWaiter (Object value) {
    setValue(value);
  }

  /**
   * Waiters are woken only when the value actually changes; setting an equal value does nothing.
   */
  public void setValue (Object value) {
    synchronized (this) {
      if (areEqual(value, this.value)) return;
      this.value = value;
      notifyAll();
    }
  }

  public Object getValue () {
    return value;
  }

  public void waitForValue (Object value)
      throws InterruptedException {
    waitForValues(new Object[]{value});
  }

  public Object waitForValues (Object[] values)
      throws InterruptedException {
    return waitForValues(values, 0);
  }

  public void waitForValue (Object value, long timeout_milli)
      throws InterruptedException {
    waitForValues(new Object[]{value}, timeout_milli);
  }

  /**
   * A timeout of 0 waits without limit. A negative one returns null at once, without checking the
   * value. Otherwise returns the matched value, or null when the time runs out.
   */
  public Object waitForValues (Object[] values, long timeout_milli)
      throws InterruptedException {
    if (values.length == 0) {
      throw new IllegalArgumentException("values array is empty");
    }

    synchronized (this) {
      boolean checkTimeout = (timeout_milli > 0);

      long end_time = System.currentTimeMillis() + timeout_milli;

      // Every wake-up rechecks all values, since notifyAll also fires for values nobody waits for.
      while (timeout_milli >= 0) {
        for (int n = 0; n < values.length; n++) {
          if (areEqual(values[n], value)) return value;
        }
        // The remaining time is recomputed after each wake-up: with 500 ms and a wake at 200 ms,
        // the next wait is 300 ms.
        if (checkTimeout) {
          // Will get the correct times on potentially multiple wait calls.
          long sleep = end_time - System.currentTimeMillis();
          if (sleep < 1L) {
            // Enough waiting...
            return null;
          }
          wait(sleep);
        } else {
        // Just wait indefinitely.
          wait();
        }
      }

      // Reached only for a negative timeout.
      return null;
    }
  }

  private static boolean areEqual (Object o1, Object o2) {
    return o1 == o2
        || (o1 != null && o1.equals(o2));
  }

}
