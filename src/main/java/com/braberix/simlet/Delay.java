package com.braberix.simlet;

/**
 * How long to wait before the first byte of a simlet's response.
 */
public interface Delay {

  /**
   * Zero or less means no wait, since the render step sleeps only for values above zero.
   */
  long getDelayMillis();
}
