package com.braberix.http.parms;

import com.braberix.context.Context;
import com.braberix.parms.ParameterBase;

import java.util.Map;

/**
 * A simulation parameter represented by URI path @{code uriParameterPattern} property using
 * the request document URI path element. If @{code uriParameterPattern} contains multiple
 * parameters an exception is thrown.
 * For more information see {@link org.springframework.util.PathMatcher}.
 * <p>
 * If this is not what you're looking for use {@link HttpUriPathPatternMapParameter}.
 *
 * @see org.springframework.util.PathMatcher
 * @see org.springframework.util.AntPathMatcher
 * @see HttpUriPathPatternMapParameter
 *
 */
public class HttpUriPathPatternParameter extends ParameterBase {

    private static final Class<?> CLASS = HttpUriPathPatternParameter.class;
    private static final String CLASS_NAME = CLASS.getName();


    private String mUriParameterPattern = null;

    public String getUriParameterPattern() { return mUriParameterPattern; }

    public void setUriParameterPattern(String uriParameterPattern) {
        mUriParameterPattern = uriParameterPattern;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected String doGetValue(Context c) {
        final String signature = CLASS_NAME + ".getValue(Context)";

        // A fresh map parameter is built per call, so this class holds no state besides the
        // pattern.
        HttpUriPathPatternMapParameter pathPatternParm = new HttpUriPathPatternMapParameter();
        pathPatternParm.setPathPattern(mUriParameterPattern);
        // Null covers a missing path element and a pattern that extracted no variables alike.
        Map<String, String> uriPathPatternMap = (Map<String, String>) pathPatternParm.getValue(c);
        if(uriPathPatternMap == null)
            return null;

        int matchCount = uriPathPatternMap.size();
        // More than one variable is ambiguous for a single string value, e.g. "/{a}/{b}" extracts
        // two.
        if(matchCount > 1) {
            final String parmName = getName();
            final String msg = signature + ": expected single value in the pattern for parameter '" + parmName +
                    "' but extracted " + matchCount + " - " +  uriPathPatternMap.keySet();
            throw new IllegalStateException(msg);
        }
        else {
            // Exactly one entry remains here; the loop returns its value on the first pass.
            for(Map.Entry<String, String> e : uriPathPatternMap.entrySet()) {
                return e.getValue();
            }
        }
        // Not found
        return null;
    }
}
