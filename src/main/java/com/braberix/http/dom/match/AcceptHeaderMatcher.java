/*
 * Matches on the Accept header by fixing the header name of its header matcher parent to "Accept".
 * The no-argument constructor defaults the operation to equality.
 */
package com.braberix.http.dom.match;

import com.braberix.match.TextMatchOp;

/**
 * <code>Accept</code> HTTP header value matcher.
 *
 */
public class AcceptHeaderMatcher extends HttpHeaderMatcher {

    // +----------------------------------------------------------------------
    // | ACCESSIBLE CLASS MEMBERS
    // +----------------------------------------------------------------------
    // OVERRIDDEN METHODS
    @Override
    public void setHeaderName(String headerName) {
        // Ignores the argument and always restores "Accept", so the name cannot be changed. The
        // parent's argument constructors also reach this override through their own setHeaderName
        // call.
        super.setHeaderName(HEADER_NAME);
    }

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public AcceptHeaderMatcher() {
        super.setHeaderName(HEADER_NAME);
        super.setMatchOp(TextMatchOp.EQUALS);
    }

    public AcceptHeaderMatcher(TextMatchOp matchOp, String value) {
        super(HEADER_NAME, matchOp, value);
    }

    // +----------------------------------------------------------------------
    // | DATA MEMBERS
    // +----------------------------------------------------------------------
    protected static final String HEADER_NAME = "Accept";
}
