/*
 * Fills in a gear for an HTTP body parameter, choosing its type from the optional 'element' field.
 * With no element, the gear becomes an HttpBodyParameter for the whole body. An element that
 * JsonPathUtil recognises as JsonPath gives an HttpBodyJsonValueParameter with a jsonPath
 * property. Any other element is taken as XPath and gives an HttpBodyXmlValueParameter with an
 * xpath property, plus a nested NamespaceSupport gear when 'namespaces' is given. Every branch
 * marks the gear singleton and returns it alone in a list.
 */
package com.braberix.http.dsl.parameter;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.dom.NamespaceSupport;
import com.braberix.dsl.parameter.ParameterDslToGearBase;
import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.http.parms.HttpBodyJsonValueParameter;
import com.braberix.http.parms.HttpBodyParameter;
import com.braberix.http.parms.HttpBodyXmlValueParameter;
import com.braberix.json.JsonPathUtil;

import java.util.List;
import java.util.Map;

/**
 * Converts 'body' element to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * <li>element (optional) = 'an element of content-type' which is one of:
 *     <ul>
 *     <li>no element specified -> whole content
 *     <li>JsonPath -> JSON
 *     <li>XPath = any other case -> XML
 *     </ul>
 * <li>namespaces (optional) = XML namespaces used by the XPath
 * </ul>
 */
public class HttpBodyParameterDslToGear extends ParameterDslToGearBase {
    // -------------------------------------------------------------------------
    // Private constants
    // -------------------------------------------------------------------------
    private static final Class<?> CLASS = HttpBodyParameterDslToGear.class;
    private static final String CLASS_NAME = CLASS.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        // Kind name this converter reports through the base-class hook; it also appears in the
        // debug message logged when 'element' is missing.
        return "body";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gearBodyParameter, Map<String, Object> struct) {
        final String context = CLASS_NAME + ".doDeserialize(int level, Gear gear, Map<String, Object>)";
        // A null result means the field is absent, and it selects the whole-body branch below.
        String element = UniStruct2Gear.getOptionalString(struct, "element");
        if (element != null) {
            // The JsonPath test runs first, so a string JsonPathUtil accepts is never treated as
            // XPath; everything it rejects falls through to XPath without further checks.
            if (JsonPathUtil.isJsonPath(element)) {
                // JsonPath -> JSON
                gearBodyParameter.setType(HttpBodyJsonValueParameter.class.getName());
                gearBodyParameter.setScope("singleton");
                gearBodyParameter.addProp("jsonPath", element);
            }
            else {
                // supposedly XPath
                gearBodyParameter.setType(HttpBodyXmlValueParameter.class.getName());
                gearBodyParameter.setScope("singleton");
                gearBodyParameter.addProp("xpath", element);
                // Namespaces are read only in the XPath branch, so a 'namespaces' field next to a
                // JsonPath element is ignored.
                Map namespaces = UniStruct2Gear.getOptionalMap(struct, "namespaces");
                if (namespaces != null) {
                    // The map becomes the constructor argument of a separate NamespaceSupport
                    // gear, which is then attached as the namespaceContext property.
                    Gear namespaceContext = new Gear();
                    namespaceContext.setType(NamespaceSupport.class.getName());
                    namespaceContext.addArg(namespaces);
                    gearBodyParameter.addProp("namespaceContext", namespaceContext);
                }
            }
        }
        else {
            // Element is not specified so value is the whole original body
            gearBodyParameter.setType(HttpBodyParameter.class.getName());
            gearBodyParameter.setScope("singleton");

            // Guarded so the message string is built only when debug output is on.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(context + ": " + "Missing '" + "element" + "' for " + getParameterKind() + " parameter." +
                        " The value will be the whole original body or whatever 'eval' returns, if used");
            }
        }

        // The same gear object that was passed in is returned, now typed and configured.
        return single(gearBodyParameter);
    }
}
