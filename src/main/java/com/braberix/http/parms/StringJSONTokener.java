package com.braberix.http.parms;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Modifies {@link org.json.JSONTokener#nextValue} to return unquoted text as a plain string.
 */
class StringJSONTokener extends JSONTokener {

    /**
     * Constructs a <code>StringJSONTokener</code> from a <code>String</code>.
     *
     * @param s A source string.
     */
    public StringJSONTokener(String s) {
        super(s);
    }

    /**
     * Quoted strings, objects and arrays parse as usual; only bare tokens differ from JSONTokener.
     */
    public Object nextValue() throws JSONException {
        char c = nextClean();

        switch (c) {
            case '"':
            case '\'':
                return nextString(c);
            case '{':
                back();
                return new JSONObject(this);
            case '[':
                back();
                return new JSONArray(this);
        }

        /*
         * Handle unquoted text. It is returned as is, without conversion
         * to a boolean, null or number.
         *
         * Accumulate characters until we reach the end of the text or a
         * formatting character.
         */

        StringBuilder sb = new StringBuilder();
        // Stops at control characters or delimiters, so "true" or "42" come back as strings.
        while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
            sb.append(c);
            c = next();
        }
        // Steps back so the delimiter that ended the token is read next by the caller.
        back();

        return sb.toString();
    }
}
