/*
 * Matches a named query string parameter, which may carry several values, against an expected
 * value. doMatch reads the operation, value and parameter name, then builds a query parameter for
 * that name. It wraps the comparison in an anonymous matcher that resolves the value list from the
 * context and succeeds on the first value the operation accepts. The parameter name is held as
 * instance state and read anew at each evaluation.
 */
package com.braberix.http.dom.match;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.context.Context;
import com.braberix.http.parms.HttpUriQueryParameter;
import com.braberix.match.MatcherBase;
import com.braberix.match.TextMatchOp;
import com.braberix.match.TextValueOpMatcherBase;

import java.util.List;

/**
 * This matcher matches the value with the specific (named) query parameter.
 *
 */
public class HttpUriQueryMatcher extends TextValueOpMatcherBase {

    // +----------------------------------------------------------------------
    // | COMPONENT ATTRIBUTES
    // +----------------------------------------------------------------------

    public String getQueryParameterName() { return mQueryParameterName; }
    public void setQueryParameterName(String queryParameterName) {
        mQueryParameterName = queryParameterName;
    }

    // +----------------------------------------------------------------------
    // | PROTECTED/PRIVATE METHODS
    // +----------------------------------------------------------------------
    @Override
    protected boolean doMatch(Context msgContext) {
        final String CLASS_METHOD_SIG = CLASS_NAME + ".doMatch(Context)";
        // negate and op are captured here for the debug messages. The inner matcher reads the
        // operation again for itself when it compares.
        boolean negate = getNegate();
        TextMatchOp op = getMatchOp();
        final String valueSought = getValue();
        final String PARM_NAME = getQueryParameterName();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(CLASS_METHOD_SIG + ": " +
                    "evaluating HTTP query string parameter '" + PARM_NAME + "' " +
                    (negate ? "not " : "") + op + " '" + valueSought + "'...");
        }
        // Resolves the values of the named query string parameter
        final HttpUriQueryParameter PARM = new HttpUriQueryParameter();
        // A new parameter is built per evaluation, so a name changed through setQueryParameterName
        // applies on the next call.
        PARM.setQueryParameterName(PARM_NAME);

        // A query parameter may have several values; it matches if any one of them matches.
        MatcherBase matcher = new MatcherBase() {
            @SuppressWarnings("unchecked")
            protected boolean doMatch(Context context) {
                // The cast assumes the parameter resolves to a list of strings, hence the
                // suppressed unchecked warning.
                return checkForMatch((List<String>) PARM.getValue(context));
            }

            private boolean checkForMatch(List<String> queryParamValues) {
                final String CLASS_METHOD_SIG2 = CLASS_NAME +
                        ".checkForMatch(List<String> parameterValues)";
                // Reads the outer matcher's operation at evaluation time. A null operation throws
                // IllegalStateException before any comparison is attempted.
                TextMatchOp op = HttpUriQueryMatcher.this.getMatchOp();
                if (op == null) {
                    throw new IllegalStateException(CLASS_METHOD_SIG2 + ": " +
                            "match operation is null");
                }
                // With no list, the operation alone decides whether a null value matches the
                // expected value.
                if (queryParamValues == null) {
                    return op.match(null, valueSought);
                }
                // Stops at the first success. With values ["a", "b"], expected "b" and EQUALS, "a"
                // fails, "b" matches and true is returned. An empty list falls through to false.
                for (String value : queryParamValues) {
                    boolean matched = op.match(value, valueSought);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug(CLASS_METHOD_SIG2 + ": " +
                                "'" + value + "' " + op.getName() +
                                " '" + valueSought + "' evaluated to " + matched);
                    }
                    if (matched) {
                        return true;
                    }
                }
                return false;
            }
        };
        // Runs the anonymous matcher on the message context; its outcome is logged and returned as
        // this method's result.
        boolean matched = matcher.match(msgContext);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(CLASS_METHOD_SIG + ": " +
                    "evaluating HTTP query string parameter '" + PARM_NAME + "' " +
                    (negate ? "not " : "") + op + " '" + valueSought + "' " +
                    "resulted in " + (matched ? "match" : "mismatch"));
        }
        return matched;
    }

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public HttpUriQueryMatcher() {}
    public HttpUriQueryMatcher(String queryParameterName) {
        setQueryParameterName(queryParameterName);
    }

    // +----------------------------------------------------------------------
    // | DATA MEMBERS
    // +----------------------------------------------------------------------
    private static final Class<?> CLASS = HttpUriQueryMatcher.class;
    private static final String CLASS_NAME = CLASS.getName();

    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

    private String mQueryParameterName = null;
}
