package com.braberix.http.output.placeholder;

import com.braberix.output.formatter.DateValueFormatter;
import com.braberix.output.placeholder.CurrentDateTimePlaceholder;

import java.util.Locale;

/**
 * Generates the current date/time formatted for use in an HTTP date header field,
 * using the pattern below in the GMT time zone with English day and month names.
 *
 * E, dd MMM yyyy HH:mm:ss z
 *
 * z 	Time zone 	    General time zone 	Pacific Standard Time; PST; GMT-08:00
 * E    Day of week     Text 	            Tuesday; Tue
 *
 * For example, Wed, 21 Oct 2015 07:28:00 GMT
 */
public class HttpHeaderDatePlaceholder extends CurrentDateTimePlaceholder {

    public HttpHeaderDatePlaceholder() {
        DateValueFormatter formatter = new DateValueFormatter();
        formatter.setPattern("E, dd MMM yyyy HH:mm:ss z");
        // The English locale keeps names such as Wed and Oct fixed whatever the JVM default locale
        // is, and the GMT zone makes z print as GMT.
        formatter.setTimeZoneID("GMT");
        formatter.setLocale(Locale.ENGLISH);
        setFormatter(formatter);
    }
}
