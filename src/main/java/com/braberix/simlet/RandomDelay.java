package com.braberix.simlet;

import java.util.concurrent.ThreadLocalRandom;

/**
 * A delay of a random number of milliseconds in [minMillis, maxMillis].
 */
public class RandomDelay implements Delay {

  private long mMinMillis = 0;
  private long mMaxMillis = 0;

  public void setMinMillis(long minMillis) {
    mMinMillis = minMillis;
  }

  public void setMaxMillis(long maxMillis) {
    mMaxMillis = maxMillis;
  }

  @Override
  public long getDelayMillis() {
    // The upper bound of nextLong is exclusive, hence the +1. Min equal to max always gives min;
    // min above max throws, and so does a max of Long.MAX_VALUE, where the +1 overflows.
    return ThreadLocalRandom.current().nextLong(mMinMillis, mMaxMillis + 1);
  }
}
