package com.braberix.output.placeholder;

import com.braberix.output.Placeholder;

/**
 * A placeholder with a name (its key in the simlet).
 */
public abstract class PlaceholderBase implements Placeholder {
  /**
   * Null until setName is called.
   */
  private String mName = null;

  @Override
  public String getName() {
    return mName;
  }

  public void setName(String name) {
    mName = name;
  }
}
