package com.braberix.http.parms;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.context.Context;
import com.braberix.context.SimAttribute;
import com.braberix.dom.xpath.XpathDomValueExtractor;
import com.braberix.dom.xpath.XpathMatcher;
import com.braberix.http.dom.HttpDom;
import com.braberix.parms.ParameterBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * A parameter class to get the query parameters from the input HTTP Request
 * message's URI element.
 * <p>
 * The input HTTP Request message is taken from the {@link SimAttribute#INPUT INPUT} attribute.
 * Note that the input is expected to be a DOM following the structure handled by
 * {@link com.braberix.http.dom.HttpDom}.
 *
 */
public class HttpUriQueryParameters extends ParameterBase {

    private static final Class<?> CLASS = HttpUriQueryParameters.class;
    private static final String CLASS_NAME = CLASS.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);


    /**
     * Returns a map of query parameter names to their values
     * or {@code null} if no parameters are found in the input location.
     * @param c the current context of this simulator operation.
     * @return a {@link Map} or {@code null} if not set.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Map<String, List<String>> doGetValue(Context c) {
        String signature = CLASS_NAME + ".doGetValue(Context)";

        Map<String, List<String>> value;
        Node inMsg = c.get(SimAttribute.INPUT, Node.class);
        // The anonymous extractor lets HttpDom fill the map from whatever node the matcher
        // selects.
        XpathDomValueExtractor<Map<String, List<String>>> extractor = new XpathDomValueExtractor<Map<String, List<String>>>() {
            @Override
            protected Map<String, List<String>> doExtractValue(XpathMatcher matcher, Node inMsg) {
                Map<String, List<String>> uriQueryParms = new HashMap<String, List<String>>();
                HttpDom.extractQueryParms(uriQueryParms, matcher, inMsg);
                // An empty map becomes null, so an empty query string and a missing one look the
                // same to callers.
                return uriQueryParms.size() <= 0 ? null : uriQueryParms;
            }
        };
        value = extractor.extract(inMsg);
        if(value == null) {
            if(LOGGER.isDebugEnabled())
                LOGGER.debug(signature + ": " + "No URI query string parameters found");
            return null;
        }
        return value;
    }
}
