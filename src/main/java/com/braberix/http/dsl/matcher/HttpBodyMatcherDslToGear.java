/*
 * Turns one matcher entry whose "where" is "body" into a single singleton body-matcher gear, and
 * returns null for any other entry so that a caller walking a deserializer chain can try the next
 * one. A non-blank "element" selects a value matcher, and JsonPathUtil.isJsonPath decides between
 * the JSON-path kind and, by default, the XPath kind. The XPath kind may also get a namespace
 * context. Without an element, a plain body matcher is built. In every case, populateMatchOp adds
 * the match operation from the same entry.
 */
package com.braberix.http.dsl.matcher;

import com.braberix.dom.NamespaceSupport;
import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.http.dom.match.HttpBodyJsonValueMatcher;
import com.braberix.http.dom.match.HttpBodyMatcher;
import com.braberix.http.dom.match.HttpBodyXmlValueMatcher;
import com.braberix.json.JsonPathUtil;

import java.util.List;
import java.util.Map;

/**
 * Deserializes HTTP body-related matchers' DSL to gears.
 *
 */
public class HttpBodyMatcherDslToGear extends UniStruct2Gear
{
    @Override
    public List<Gear> deserialize(int level,
                                  String name,
                                  Map<String,Object> entry) {

        String where = (String) entry.get("where");
        // equalsIgnoreCase on a null "where" is false, so entries without "where" are declined
        // here.
        if (!"body".equalsIgnoreCase(where)) {
            return null;
        }

        String element = (String) entry.get("element");
        if ((element != null) && (element.trim().length() > 0)) {

            // A JSONPath or XPath is specified matcher. If the element value
            // is a JSONPath, instantiate HttpBodyJsonValueMatcher otherwise
            // instantiate (by default) HttpBodyXmlValueMatcher.

            Gear gear = new Gear();
            if (JsonPathUtil.isJsonPath(element)) {
                gear.setType(HttpBodyJsonValueMatcher.class.getName());
                gear.setScope("singleton");
                gear.addProp("jsonPath", element);
            }
            else {
                gear.setType(HttpBodyXmlValueMatcher.class.getName());
                gear.setScope("singleton");
                gear.addProp("xpath", element);
                // The whole namespaces map becomes the constructor argument of a nested
                // NamespaceSupport gear, stored as the namespaceContext property; without the map,
                // no context is set.
                Map<String,String> namespaces = (Map<String,String>) entry.get("namespaces");
                if (namespaces != null) {
                    Gear namespaceContext = new Gear();
                    namespaceContext.setType(NamespaceSupport.class.getName());
                    namespaceContext.addArg(namespaces);
                    gear.addProp("namespaceContext", namespaceContext);
                }
            }
            populateMatchOp(gear, entry);

            return single(gear);
        }
        else {
            Gear gear = new Gear();
            gear.setType(HttpBodyMatcher.class.getName());
            gear.setScope("singleton");
            populateMatchOp(gear, entry);
            return single(gear);
        }
    }
}
