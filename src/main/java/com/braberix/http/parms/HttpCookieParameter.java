package com.braberix.http.parms;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.context.Context;
import com.braberix.parms.ParameterBase;
import com.braberix.util.LowerCaseStringNormalizer;
import com.braberix.util.StringNormalizer;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the value of a named cookie from the HTTP message Cookie header.
 * Cookie names are case-insensitive.
 *
 * COOKIE RULES:
 * - If the header starts with $Version, the $Path, $Domain and $Port attributes are skipped
 * - A cookie value extends up to the next semicolon
 */
public class HttpCookieParameter extends ParameterBase {


    private static final Class<?> CLASS = HttpCookieParameter.class;
    private static final String CLASS_NAME = CLASS.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

    /**
     * Names are lower-cased both when the map is built and at lookup, which makes cookie-name
     * matching case-insensitive.
     */
    private static final StringNormalizer clCookieNameNormalizer = LowerCaseStringNormalizer.getNormalizer();

    /**
     * Name of the cookie whose value will be returned.
     */
    private String mCookieName = null;


    public HttpCookieParameter() { }

    public HttpCookieParameter(String cookieName) {
        setCookieName(cookieName);
    }

    public String getCookieName() { return mCookieName; }

    public void setCookieName(String cookieName) {
        mCookieName = cookieName;
    }



    /**
     * Returns the value of the cookie, or null if the Cookie header or the cookie isn't present.
     */
    @Override
    protected Object doGetValue(Context context) {
        final String methodName = CLASS_NAME + ".doGetValue(Context)";

        String cookieHeaderName = "Cookie";
        // Reads the raw Cookie header, and a missing header returns null.
        HttpHeaderParameter parm = new HttpHeaderParameter(cookieHeaderName);
        Object result = parm.getValue(context);
        if (LOGGER.isDebugEnabled())
            LOGGER.debug(new StringBuilder()
                    .append(methodName)
                    .append(": ")
                    .append("extracted '")
                    .append(cookieHeaderName)
                    .append("' header=")
                    .append(result)
                    .toString());

        if (result == null) return null;

        String cookieHeaderValue = (String) result;
        return decodeCookie(context, cookieHeaderValue, getCookieName());
    }

    //------------------------------------------------------------
    // Cookie stuff
    //------------------------------------------------------------

    private static final String RFC2965_VERSION = "$Version";
    private static final String RFC2965_PATH = "$Path";
    private static final String RFC2965_DOMAIN = "$Domain";
    private static final String RFC2965_PORT = "$Port";

    /**
     * Returns the value of the named cookie from a Cookie header value, matching the name case-insensitively.
     */
    private static String decodeCookie(Context context, String cookieHeaderValue, String cookieName) {
        if ((cookieHeaderValue == null) || (cookieHeaderValue.trim().length() <= 0))
            return null;
        else if (cookieName == null)
            return null;

        String normalizedCookieName = clCookieNameNormalizer.normalize(cookieName);
        Map<String, String> attribs = decodeCookies(cookieHeaderValue);
        return attribs.get(normalizedCookieName);
    }

    /**
     * Parses a Cookie header value into a map of normalized (lower-case) cookie names to values.
     * Cookies without a value are left out.
     *
     * @param cookieHeader the Cookie header value
     * @return the cookies found
     */
    private static Map<String, String> decodeCookies(String cookieHeader) {
        if (cookieHeader == null)
            return Collections.emptyMap();

        int len = cookieHeader.length();

        Map<String, String> cookies = new TreeMap<String, String>();
        int i = 0;

        boolean isRFC2965 = false;

        // If present, a '$Version' cookie is at the head of the cookie header; it is skipped and then the
        // $Path, $Domain and $Port attributes are skipped as well.
        if (cookieHeader.regionMatches(true, i, RFC2965_VERSION, 0, RFC2965_VERSION.length())) {
            // ignore $Version cookie:
            // ';' is the only non-whitespace valid delimiter following a version number
            i = cookieHeader.indexOf(';') + 1;
            // $Version is matched case-insensitively and only at the very start. The $Path,
            // $Domain and $Port checks below are case-sensitive.
            isRFC2965 = true;
        }

        // Each pass skips separators, then consumes one name or name=value pair, leaving i at len
        // or on a ';'.
        while (i != len) {
            char c = cookieHeader.charAt(i);

            // skip whitespace and a few delimiters-of-opportunity
            if (c == '\t' || c == '\n' || c == 11 || c == '\f' || c == '\r'
                    || c == ' ' || c == ',' || c == ';') {
                i++;
                continue;
            }

            int cookieNameStart = i;
            int cookieNameEnd   = i;
            int cookieValueStart = -1;
            int cookieValueEnd   = -1;

            if (i == len) break;

            // Scans the name up to '=', ';' or the end of the text.
            while (true) {
                c = cookieHeader.charAt(i);
                // 'flag; a=1' records flag with no value, which initCookie drops. i stays on the
                // ';' for the outer loop to skip.
                if (c == ';') {
                    // Cookie with a name only (no value)
                    cookieNameEnd   = i;
                    cookieValueStart = -1;
                    cookieValueEnd   = -1;
                    break;
                }
                if (c == '=') {
                    cookieNameEnd   = i;
                    // Start the value scan and advance to the first character in the attribute value.
                    i++;
                    if (i == len) {
                        // If last (only) character is the =, then it means the
                        // attribute value is an empty string, not -1.
                        cookieValueStart = 0;
                        cookieValueEnd   = 0;
                        break;
                    }

                    // The value is taken verbatim up to ';', so spaces and quotes are kept: 'a="x
                    // y" ; b' gives a='"x y" ' with a trailing space.
                    cookieValueStart = i;
                    int semiColon = cookieHeader.indexOf(';', i);
                    if (semiColon > 0) {
                        cookieValueEnd = semiColon;
                    }
                    else {
                        cookieValueEnd = len;
                    }

                    // i lands on the ';' or on len, and the outer loop then skips the ';'.
                    i = cookieValueEnd;
                    break;
                }

                // Keep scanning until we find the = separator (or the ; delimiter)
                i++;
                // The name runs to the end of the text with no '=', so it has no value and is
                // dropped.
                if (i == len) {
                    cookieNameEnd  = i;
                    cookieValueStart = -1;
                    cookieValueEnd   = -1;
                    break;
                }
                else
                    continue;   // Looks for the = or ; delimiter
            }

            // Each attribute is matched as a case-sensitive prefix of the name, so '$Pathx' is
            // skipped as well.
            if (isRFC2965) {
                if (cookieHeader.regionMatches(cookieNameStart, RFC2965_PATH, 0, RFC2965_PATH.length())
                        || cookieHeader.regionMatches(cookieNameStart, RFC2965_DOMAIN, 0, RFC2965_DOMAIN.length())
                        || cookieHeader.regionMatches(cookieNameStart, RFC2965_PORT, 0, RFC2965_PORT.length())) {
                    // i already points past this attribute, so continuing advances the scan.
                    continue;
                }
            }

            // A later cookie with the same lower-cased name replaces an earlier one, so 'A=1; a=2'
            // gives a='2'.
            Map.Entry<String, String> attribute = initCookie(cookieHeader, cookieNameStart, cookieNameEnd,
                    cookieValueStart, cookieValueEnd);
            if (attribute != null) {
                String cookieName = attribute.getKey();
                String name = clCookieNameNormalizer.normalize(cookieName);
                cookies.put(name, attribute.getValue());
            }
        }

        return cookies;
    }

    /**
     * Creates a read-only Map.Entry for the cookie name and value at the given positions in the header value.
     * Returns null for an empty name or a missing value.
     *
     * @param text the Cookie header value
     * @param cookieNameStart start index of the name
     * @param cookieNameEnd end index of the name
     * @param cookieValueStart start index of the value, or -1 if there is no value
     * @param cookieValueEnd end index of the value
     * @return the name/value entry, or null
     */
    private static Map.Entry<String, String> initCookie(String text, int cookieNameStart, int cookieNameEnd,
                                                     int cookieValueStart, int cookieValueEnd) {
        // decodeCookies never passes -1 here. An empty name comes from input such as '=v', which
        // is dropped.
        if (cookieNameStart == -1 || cookieNameStart == cookieNameEnd) {
            // empty cookie
            return null;
        }
        if (cookieValueStart == -1) {
            // Value not found, return null object
            return null;
        }

        final String name = text.substring(cookieNameStart, cookieNameEnd);
        final String value = text.substring(cookieValueStart, cookieValueEnd);

        return new Map.Entry<String, String>() {
            @Override
            public String getKey() {
                return name;
            }

            @Override
            public String getValue() {
                return value;
            }

            @Override
            public String setValue(String value) {
                throw new UnsupportedOperationException();
            }
        };
    }
}
