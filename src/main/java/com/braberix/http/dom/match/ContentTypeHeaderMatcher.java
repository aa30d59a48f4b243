/*
 * Matches on the Content-Type header by pinning its header matcher parent's name to
 * "content-type", whatever name is passed in. Constructors accept the operation either by name or
 * as a TextMatchOp, and the no-argument one defaults to equality.
 */
package com.braberix.http.dom.match;

import com.braberix.match.TextMatchOp;

/**
 * <p>Matches the <code>Content-Type</code> HTTP header.</p>
 *
 */
public class ContentTypeHeaderMatcher extends HttpHeaderMatcher {// +----------------------------------------------------------------------
    // | ACCESSIBLE CLASS MEMBERS
    // +----------------------------------------------------------------------
    // OVERRIDDEN METHODS
    @Override
    public final void setHeaderName(String contentTypeHeaderNameToIgnore) {
        // Declared final so subclasses cannot reopen the name. The argument is discarded, and this
        // override also runs when the parent constructor calls setHeaderName.
        super.setHeaderName(HEADER_NAME);
    }

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public ContentTypeHeaderMatcher() {
        super.setHeaderName(HEADER_NAME);
        super.setMatchOp(TextMatchOp.EQUALS);
    }

    public ContentTypeHeaderMatcher(String matchOpName, String value) {
        super(HEADER_NAME, matchOpName, value);
    }

    public ContentTypeHeaderMatcher(TextMatchOp matchOp, String value) {
        super(HEADER_NAME, matchOp, value);
    }

    // +----------------------------------------------------------------------
    // | DATA MEMBERS
    // +----------------------------------------------------------------------
    static final String HEADER_NAME = "content-type";
}
