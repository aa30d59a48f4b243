package com.braberix.http.dom.match;

import com.braberix.context.Context;
import com.braberix.http.parms.HttpUriPathParameter;
import com.braberix.match.TextMatchOp;
import com.braberix.parms.Parameter;
import com.braberix.parms.match.ParameterBasedTextMatcher;

import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

/**
 * Match on the URI path in HTTP request/response pairs.
 * <p>The value (or pattern) to match against the URI path may use wildcard characters:
 * <ul>
 *   <li>{@code ?} matches one character</li>
 *   <li>{@code *} matches zero or more characters</li>
 *   <li>{@code **} matches zero or more 'path' segments</li>
 * </ul></p>
 *
 */
public class HttpUriPathPatternMatcher extends ParameterBasedTextMatcher {

    // +----------------------------------------------------------------------
    // | OVERRIDDEN METHODS
    // +----------------------------------------------------------------------
    @Override
    public final TextMatchOp getMatchOp() {
        // Final, and ignores any operation that was set, so only Ant-style pattern matching
        // applies.
        return PATTERN_MATCH_OP;
    }

    // +----------------------------------------------------------------------
    // | PROTECTED/PRIVATE METHODS
    // +----------------------------------------------------------------------
    // OVERRIDDEN METHODS
    @Override
    protected void validateValue(String path) throws IllegalArgumentException {
        final String CLASS_METHOD_SIG = CLASS_NAME + ".validateValue(String value)";
        // An empty pattern is rejected, so a pattern always has at least one non-blank character.
        if (path == null || path.trim().length() <= 0) {
            throw new IllegalArgumentException(CLASS_METHOD_SIG + ": " +
                    "null or empty URI path pattern to match");
        }
    }

    // ON-DEMAND VALUE RESOLUTION METHODS
    @Override
    protected Parameter getParameter(Context context) {
        return new HttpUriPathParameter();
    }

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public HttpUriPathPatternMatcher() {}

    public HttpUriPathPatternMatcher(String matchPathPattern) {
        setValue(matchPathPattern);
    }

    // +----------------------------------------------------------------------
    // | DATA MEMBERS
    // +----------------------------------------------------------------------
    private static final Class<?> CLASS = HttpUriPathPatternMatcher.class;
    private static final String CLASS_NAME = CLASS.getName();

    /**
     * A single matcher holds one AntPathMatcher that is shared by all instances.
     */
    private static final TextMatchOp PATTERN_MATCH_OP = new TextMatchOp("matchesPattern") {
                private final PathMatcher mPathMatcher = new AntPathMatcher();

                @Override
                public boolean match(String valueToMatch, String pattern) {
                    // A null value matches only a null pattern.
                    if (valueToMatch == null) {
                        return pattern == null;
                    } else if (pattern == null) {
                        return false; // value to match isn't null but pattern is
                    }
                    // The pattern comes first in this call; swapping the arguments would treat the
                    // request path as the pattern.
                    return mPathMatcher.match(pattern, valueToMatch);
                }
            };
}
