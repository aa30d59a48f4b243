package com.braberix.output;

/**
 * Gives the text written in place of a template placeholder.
 */
public interface Placeholder {

  String getName();

  /**
   * A null value writes nothing. Other values are written as String.valueOf.
   */
  Object getValue(OutputContext ctx);
}
