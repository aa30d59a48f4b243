package com.braberix.dom;

import com.braberix.context.Context;

import org.w3c.dom.Document;

/**
 * Builds the input DOM of a simulation. The result is stored as
 * {@link com.braberix.context.SimAttribute#INPUT}, which the matchers and parameters read with
 * XPaths such as {@code /http_request/...}, so it must be the whole request DOM (for HTTP the
 * {@code <http_request>} document), not a DOM of the body alone.
 */
public interface DomTransformer {

    /**
     * Must return the whole request DOM, because a body-only DOM breaks /http_request XPaths.
     */
    Document transform(Context ctx);

}
