package com.braberix.http.parms;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.context.Context;
import com.braberix.context.SimAttribute;
import com.braberix.dom.xpath.XpathDomTextExtractor;
import com.braberix.parms.ParameterBase;

import java.util.Map;

import org.w3c.dom.Node;

import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

/**
 * A simulation parameter represented by a map of zero or more pairs (param name, param value)
 * based @{code pathPattern} property using the input HTTP Request message's URI path element.
 * For more information see {@link PathMatcher}.
 * <p>
 * The input HTTP Request message is taken from the {@link SimAttribute#INPUT INPUT} attribute.
 * Note that the input is expected to be a DOM with a {@code <http_request>} root element.
 *
 * @see PathMatcher
 * @see AntPathMatcher
 *
 */
public class HttpUriPathPatternMapParameter extends ParameterBase {

    private static final Class<?> CLASS = HttpUriPathPatternMapParameter.class;
    private static final String CLASS_NAME = CLASS.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);


    private String mPathPattern = null;

    public String getPathPattern() { return mPathPattern; }

    public void setPathPattern(String pathPattern) { mPathPattern = pathPattern; }

    /**
     * Always true; subclasses cannot change it because the method is final.
     */
    public final boolean getIsSnapshot() { return true; }

    /**
     * Returns a map of key/value name pairs containing parameter name/value or {@code null}
     * if no parameters are found in the input location.
     * @param c the current context of this simulator operation.
     * @return a @{link Map} or null if not set.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Map<String, String> doGetValue(Context c) {
        // The signature names getValue, the public entry point, so messages point at what the
        // caller invoked.
        final String signature = CLASS_NAME + ".getValue(Context)";

        String uriPathPattern = getPathPattern();
        // A blank pattern is a configuration error, so it fails loudly instead of returning null
        // like a missing path does.
        if (uriPathPattern == null || uriPathPattern.trim().length() <= 0) {
            String msg = signature + ": null or blank parameter pattern." +
                    " Call the setter with non-null and non-blank value";
            throw new IllegalStateException(msg);
        }

        Map<String, String> uriPathPatternMap;
        // Reads the request DOM on every call; nothing is cached, which fits getIsSnapshot
        // returning true.
        Node inMsg = c.get(SimAttribute.INPUT, Node.class);
        XpathDomTextExtractor uriPathExtractor = new XpathDomTextExtractor();
        uriPathExtractor.setXpath("/http_request/request_line/uri/path");
        // Null means the request DOM has no uri/path element, e.g. when the URI was absolute-form
        // without a path.
        String uriPath = uriPathExtractor.extract(inMsg);
        if(uriPath == null) {
            if(LOGGER.isDebugEnabled())
                LOGGER.debug(signature + ": " + "URI element not matched");
            return null;
        }

        PathMatcher pathMatcher = new AntPathMatcher();
        // A path that does not fit the pattern has no variables to extract.
        if (!pathMatcher.match(uriPathPattern, uriPath)) {
            if(LOGGER.isDebugEnabled())
                LOGGER.debug(signature + ": " + "URI path does not match the pattern");
            return null;
        }
        // Extracts template variables, e.g. pattern "/users/{id}" against "/users/42" gives
        // {id=42}.
        uriPathPatternMap = pathMatcher.extractUriTemplateVariables(uriPathPattern, uriPath);
        // An empty map (pattern without variables) is reported as null so callers test a single
        // condition.
        if(uriPathPatternMap == null || uriPathPatternMap.isEmpty()) {
            if(LOGGER.isDebugEnabled())
                LOGGER.debug(signature + ": " + "no URI parameters matched");
            return null;
        }
        return uriPathPatternMap;
    }
}
