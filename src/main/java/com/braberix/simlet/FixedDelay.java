package com.braberix.simlet;

/**
 * A delay of a fixed number of milliseconds.
 */
public class FixedDelay implements Delay {

  /**
   * Zero until set, so an unset delay adds no wait.
   */
  private long mMillis = 0;

  public void setMillis(long millis) {
    mMillis = millis;
  }

  @Override
  public long getDelayMillis() {
    return mMillis;
  }
}
