package com.braberix.output.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats dates with a SimpleDateFormat pattern, time zone and locale. The defaults are an
 * ISO-8601 pattern, the JVM time zone and the JVM locale.
 */
public class DateValueFormatter {
  /**
   * XXX writes the zone offset, such as +01:00, or Z when the offset is zero.
   */
  private static final String DFLT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

  private String mPattern = DFLT_PATTERN;
  private String mTimeZoneID = null;
  private Locale mLocale = null;

  public DateValueFormatter() {
  }

  public void setPattern(String pattern) {
    mPattern = pattern;
  }

  public void setTimeZoneID(String timeZoneID) {
    mTimeZoneID = timeZoneID;
  }

  public void setLocale(Locale locale) {
    mLocale = locale;
  }

  /**
   * A new SimpleDateFormat on every call, since it is not thread-safe.
   */
  public String format(Date date) {
    // A null locale falls back to the JVM default locale at each call.
    SimpleDateFormat format =
        new SimpleDateFormat(mPattern, (mLocale != null) ? mLocale : Locale.getDefault());
    // An unknown zone ID gives GMT, not an error.
    format.setTimeZone((mTimeZoneID != null) ? TimeZone.getTimeZone(mTimeZoneID) : TimeZone.getDefault());
    return format.format(date);
  }
}
