package com.braberix.json;

import com.braberix.dom.DomProcessingException;
import com.braberix.dom.DomUtils;
import com.braberix.dom.TextToDomConverterBase;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Safely converts JSON formatted text to DOM. The names of JSON objects and fields are not
 * used as tag names; instead {@code <object ...>}, {@code <array ...>}, {@code <field ...>}
 * and {@code <value ...>} tags are used and the original names are kept in a {@code name}
 * attribute. The presumption is that the original names cannot always be used as XML tag
 * names. Example:
 *
 * Given JSON:
 * <pre>
     {
     "officeAddress": [
         ["AddressLine1", "AddressLine2", "London", "Middlesex", "UK", "EC2 10NT"]
     ]
     ,"homeAddress": [
         ["AddressLine1", "AddressLine2", "London", "Middlesex", "UK", "EC2 10NT"]
     ]
     }
 </pre>
 *
 * the result DOM is:
 * <pre>
 *     &lt;json&gt;
 *       &lt;object&gt;
 *         &lt;array name="officeAddress"&gt;
 *           &lt;array&gt;
 *             &lt;value&gt;AddressLine1&lt;/value&gt;
 *             &lt;value&gt;AddressLine2&lt;/value&gt;
 *             &lt;value&gt;London&lt;/value&gt;
 *             &lt;value&gt;Middlesex&lt;/value&gt;
 *             &lt;value&gt;UK&lt;/value&gt;
 *             &lt;value&gt;EC2 10NT&lt;/value&gt;
 *           &lt;/array&gt;
 *         &lt;/array&gt;
 *         &lt;array name="homeAddress"&gt;
 *           &lt;array&gt;
 *             &lt;value&gt;AddressLine1&lt;/value&gt;
 *             &lt;value&gt;AddressLine2&lt;/value&gt;
 *             &lt;value&gt;London&lt;/value&gt;
 *             &lt;value&gt;Middlesex&lt;/value&gt;
 *             &lt;value&gt;UK&lt;/value&gt;
 *             &lt;value&gt;EC2 10NT&lt;/value&gt;
 *           &lt;/array&gt;
 *         &lt;/array&gt;
 *       &lt;/object&gt;
 *     &lt;/json&gt;
 * </pre>
 *
 */
public class SafeJsonToDomConverter extends TextToDomConverterBase {

    private static final String CLASS_NAME = SafeJsonToDomConverter.class.getName();

    @Override
    public Document convert(String text) throws DomProcessingException {
        try {
            return toDom(text);
        }
        catch(JSONException jsonEx) {
            // Wraps parse errors so callers only deal with DomProcessingException.
            throw new DomProcessingException(CLASS_NAME + ".convert(String text)", jsonEx.getMessage(), jsonEx);
        }
    }

    /**
     * Builds an object element named by attribute only, so any JSON key is allowed, spaces
     * included.
     */
    private static void toDomNode(Document doc, Node parent, String name, JSONObject object) {
        Element objElem = doc.createElement("object");
        if(name != null)
            objElem.setAttribute("name", name);
        parent.appendChild(objElem);
        // Child order follows JSONObject key iteration, which may differ from the input text.
        Iterator keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object val = object.get(key);
            if (val instanceof JSONObject) {
                toDomNode(doc, objElem, key, (JSONObject) val);
            }
            else if(val instanceof JSONArray) {
                toDomNode(doc, objElem, key, (JSONArray) val);
            }
            else {
                Element fieldElem = doc.createElement("field");
                fieldElem.setAttribute("name", key);
                objElem.appendChild(fieldElem);
                valueToDom(doc, fieldElem, val);
            }
        }
    }

    private static void valueToDom(Document doc, Node parent, Object value) {
        // JSON null becomes the text of JSONObject.NULL rather than an empty element.
        String strValue = value.toString();
        // No need to handle optional entity references,
        // this is done by Document.createTextNode(string);
        Element valueElem = doc.createElement("value");
        valueElem.appendChild(doc.createTextNode(strValue));
        parent.appendChild(valueElem);
    }

    private static void toDomNode(Document doc, Node parent, String name, JSONArray array) {
        Element arrayElem = doc.createElement("array");
        if(name != null)
            arrayElem.setAttribute("name", name);
        parent.appendChild(arrayElem);

        // Array items carry no name, so nested objects and arrays get no name attribute.
        for (Object val : array) {
            if (val instanceof JSONObject) {
                toDomNode(doc, arrayElem, null, (JSONObject) val);
            }
            else if(val instanceof JSONArray) {
                toDomNode(doc, arrayElem, null, (JSONArray) val);
            }
            else {
                valueToDom(doc, arrayElem, val);
            }
        }
    }

    private static Document toDom(String jsonMsg) throws JSONException {

        // Empty or whitespace-only input gives null, not an empty document.
        if(jsonMsg == null || jsonMsg.trim().length() == 0)
            return null;

        Document doc = DomUtils.newDocument();
        Element rootElem = doc.createElement("json");
        // The json root wraps the result, so the DOM has a single root even for a top-level array.
        doc.appendChild(rootElem);

        String objName = null;
        JSONObject jsonObject;
        JSONArray jsonArray;

        // Only the first character after leading whitespace selects object or array parsing.
        char firstChar = jsonMsg.trim().charAt(0);
        if ('{' == firstChar) {
            jsonObject = new JSONObject(jsonMsg);
            toDomNode(doc, rootElem, objName, jsonObject);
        }
        else if ('[' == firstChar) {
            jsonArray = new JSONArray(jsonMsg);
            toDomNode(doc, rootElem, objName, jsonArray);
        }
        else {
            throw new JSONException("the first character is not '{' or '[' but '" + firstChar + "'");
        }
        return doc;
    }

    public static void main(String[] args) {

        Document xmlDom = null;
        String jsonMsg = "{" +
                "\"intent\":\"sale\"" +
                ",\"payer\":{\"payment_method\":\"credit_card\"}" +
                "}";

        xmlDom = toDom(jsonMsg);

        System.out.println("\nJSON=" + jsonMsg);
        System.out.print("DOM=");
        DomUtils.printDocument(xmlDom, System.out);
    }
}
