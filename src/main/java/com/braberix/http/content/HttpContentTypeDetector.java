package com.braberix.http.content;

import com.braberix.content.ContentType;
import com.braberix.content.ContentTypeDetector;

/**
 * Supports identification of HTTP content types.
 */
public class HttpContentTypeDetector implements ContentTypeDetector<String> {

    
    // -------
    // Methods
    // -------

    /**
     * Detect the HTTP content buffer based on matching leading characters (such as XML or JSON start tags).
     * 
     * After skipping whitespace the following content types may be inferred from leading characters:
     * <pre>
     *    '&lt;' = XML
     *
     *     '{' = JSON
     *     '[' = JSON
     * </pre>
     *
     * @param buffer HTTP body content as text which may start with a marker to detect the content type.
     * @return {@link ContentType#UNKNOWN} for a null, empty or whitespace-only buffer, the detected HTTP
     *         {@link ContentType}, or null if the leading character does not indicate a supported type.
     */
    @Override
    public ContentType detectContentType(String buffer) {
        // Starts as UNKNOWN so that a null, empty or whitespace-only buffer returns UNKNOWN rather
        // than null; only a leading character outside '<', '{' and '[' yields null.
        ContentType contentType = ContentType.UNKNOWN;
        // Null maps to -1 so the single length check below covers both null and empty input.
        int content_length = (buffer != null ? buffer.length() : -1);
        if (content_length > 0) {
            // Find first non-whitespace character in the buffer
            int n = 0;
            char ch = buffer.charAt(n);
            // Only space, newline, carriage return and tab are skipped; other whitespace such as a
            // form feed or a byte order mark reaches the switch and gives null.
            while (n < content_length && (ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t')) {
                n++;
                if (n < content_length) {
                    ch = buffer.charAt(n);
                }
            }

            // Check the first non-whitespace character to detect content type
            if (n < content_length) {
                ch = buffer.charAt(n);
                switch (ch) {
                    case '<':
                        // Content type should be XML (or XML-based such as xslt, WSDL, etc.)
                        contentType = HttpContentType.XML;
                        break;
                    case '{':
                    case '[':
                        // Content type should be JSON
                        contentType = HttpContentType.JSON;
                        break;
                    default:
                        // failure to detect a supported type
                        contentType = null;
                        break;
                }
            }
        }
        return contentType;
    }


}
