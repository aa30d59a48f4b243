package com.braberix.http.util;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Collection of utility methods dealing with HTTP requests and responses.
 *
 */
public class HttpUtils {

    private static final Class<?> CLASS = HttpUtils.class;
    private static final String CLASS_NAME = CLASS.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

    /** Charset for text content that declares none (used for debug text). */
    public static final Charset DEFAULT_TEXT_CONTENT_CHARSET = StandardCharsets.ISO_8859_1;


    /**
     * Parses a GET request query string and adds the query parameters to {@code parms}.
     * @param parms a map of String keys and lists of String values.
     * @param qs a query string portion of a GET request URI.
     */
    public static void parseQueryString(Map<String, List<String>> parms, String qs) {
        // Used only to prefix exception messages.
        final String signature =
                CLASS_NAME + ".parseQueryString(Map<String, String[]> parms, String s)";

        if(parms == null)
            throw new IllegalArgumentException(signature + ": " +
                    "query parameters map argument is null");

        // A null query string adds nothing; the map is left as it was.
        if(qs == null)
            return;

        // StringTokenizer skips empty segments, so "a=1&&b=2" yields only two pairs.
        StringTokenizer qsTokens = new StringTokenizer(qs, "&");
        while (qsTokens.hasMoreTokens()) {

            String nameValue = qsTokens.nextToken();
            int pos = nameValue.indexOf('=');
            String name, value;
            // A name without '=' is kept with an empty value, e.g. "flag" gives flag=[""].
            if (pos == -1) {
                name = nameValue;
                value = "";
            } else {
                // Splits at the first '=' only, so "a=b=c" gives name "a" and value "b=c".
                name = nameValue.substring(0, pos);
                value = nameValue.substring(pos + 1, nameValue.length());
            }
            addQueryParameter(parms, name, value, "UTF-8");
        }
    }

    public static void addQueryParameter(Map<String, List<String>> parms,
                                         String name,
                                         String value,
                                         final String charset) {

        final String signature = CLASS_NAME +
                ".addQueryParameter(Map<String, List<String>> parms, String name, String value, String charset)";

        if(parms == null)
            throw new IllegalArgumentException(signature + ": " +
                    "query parameters map argument is null");

        // Both parts are decoded after splitting, so an encoded "%26" or "%3D" never acts as a
        // delimiter.
        name = decodeUriPart(name, charset);
        value = decodeUriPart(value, charset);

        // see if there are multiple values for a query parameter with the same name
        if(parms.containsKey(name)) {
            // Repeated names append in order of appearance instead of replacing the earlier value.
            parms.get(name).add(value);
        }
        else { // add a new query parameter
            List<String> values = new ArrayList<String>();
            values.add(value);
            parms.put(name, values);
        }
    }

    /**
     * Returns the decoded form of a percent-encoded (aka url-encoded) URI part.
     * @param part an encoded URI part.
     * @param charset the charset to use for decoding.
     * @return the URI part decoded based on the given charset.
     */
    public static String decodeUriPart(String part, final String charset) {

        final String signature = CLASS_NAME + ".decodeUriPart(String value, String charset)";

        // Null passes through unchanged.
        if(part != null) {
            try {
                // %-encoding supported by URLDecoder
                part = URLDecoder.decode(part, charset);
            }
            catch (UnsupportedEncodingException uee) {
                final String msg = signature + ": " +
                        "unsupported charset while performing url decoding. charset=" + charset;
                // the cause is attached only when debug logging is enabled
                if (LOGGER.isDebugEnabled())
                    throw new RuntimeException(msg, uee);
                else
                    throw new RuntimeException(msg);
            }
        }
        return part;
    }
    private HttpUtils() {}
}
