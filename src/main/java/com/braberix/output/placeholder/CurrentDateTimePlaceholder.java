package com.braberix.output.placeholder;

import com.braberix.output.OutputContext;
import com.braberix.output.formatter.DateValueFormatter;

import java.util.Date;

/**
 * The current date and time, formatted by the formatter (by default an ISO-8601 one).
 */
public class CurrentDateTimePlaceholder extends PlaceholderBase {
  /**
   * By default, the ISO-8601 pattern in the JVM zone and locale.
   */
  private DateValueFormatter mFormatter = new DateValueFormatter();

  public CurrentDateTimePlaceholder() {
  }

  public void setFormatter(DateValueFormatter formatter) {
    mFormatter = formatter;
  }

  @Override
  public Object getValue(OutputContext ctx) {
    // Evaluated on each use, so two uses in one template can differ.
    return mFormatter.format(new Date());
  }
}
