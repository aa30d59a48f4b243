package com.braberix.json;

import com.braberix.dom.DomProcessingException;
import com.braberix.dom.DomUtils;
import com.braberix.dom.TextToDomConverterBase;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Safely converts JSON formatted text to DOM retaining the XML tag
 * names if JSON object keys are valid. Otherwise, delegates constructing
 * a {@code <field ...>} tag adding a {@code name=} attribute to preserve
 * the original object key name.
 * <p>
 * According to XML specification tag names cannot contain spaces.
 * For example '{@code "Hello John" : "Very nice to meet you!}' results in:
 * <pre>
 *     &lt;object&gt;
 *         &lt;field name="Hello John"&gt;Very nice to meet you!&lt;/field&gt;
 *     &lt;/object&gt;
 * </pre>
 * On the other hand, '{@code "Hello" : "Very nice to meet you!}' results in:
 * <pre>
 *     &lt;object&gt;
 *         &lt;Hello&gt;Very nice to meet you!&lt;/Hello&gt;
 *     &lt;/object&gt;
 * </pre>
 *
 */
public class SmartJsonToDomConverter extends TextToDomConverterBase {

    private static final String CLASS_NAME = SmartJsonToDomConverter.class.getName();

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
     * A leading letter, then only letters, digits, '-', '.' or '_', that the document also takes as
     * a tag name, so any key that passes is a valid XML name and others such as "a/b", "a:b" or
     * one holding the ordinal sign U+00BA go to a name attribute.
     */
    private static boolean isValidXmlTagName(Document doc, String keyName) {
        if(keyName == null || keyName.length() <= 0)
            return false;
        else if(!Character.isLetter(keyName.charAt(0)))
            return false;
        else {
            for(int i=1; i < keyName.length(); i++) {
                char c = keyName.charAt(i);
                if(!(Character.isLetterOrDigit(c) || c == '-' || c == '.' || c == '_'))
                    return false;
            }
        }
        try {
            // Some letters, such as the ordinal sign U+00BA, are no XML name characters, so the
            // document's own name check decides.
            doc.createElement(keyName);
        }
        catch(DOMException domEx) {
            return false;
        }
        return true;
    }

    private static void toDomNode(Document doc, Node parent, String name, JSONObject object) {
        Element objElem;

        if(name != null) {
            if (isValidXmlTagName(doc, name)) {
                objElem = doc.createElement(name);
            }
            else {
                objElem = doc.createElement("object");
                objElem.setAttribute("name", name);
            }
        }
        else {
            objElem = doc.createElement("object");
        }

        // Null parent only for the top-level value, which then becomes the document root; no json
        // wrapper here.
        if(parent == null) {
            doc.appendChild(objElem);
        }
        else {
            parent.appendChild(objElem);
        }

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
                Element fieldElem;
                // Scalar fields use the key as tag when it passes the check, else a field element
                // keeps the key in a name attribute.
                if (isValidXmlTagName(doc, key)) {
                    fieldElem = doc.createElement(key);
                }
                else {
                    fieldElem = doc.createElement("field");
                    fieldElem.setAttribute("name", key);
                }
                objElem.appendChild(fieldElem);
                // No need to handle optional entity references,
                // this is done by Document.createTextNode(string);
                fieldElem.appendChild(doc.createTextNode(val.toString()));
            }
        }
    }

    private static void valueToDom(Document doc, Node parent, Object value) {
        String strValue = value.toString();
        // No need to handle optional entity references,
        // this is done by Document.createTextNode(string);
        Element valueElem = doc.createElement("value");
        valueElem.appendChild(doc.createTextNode(strValue));
        parent.appendChild(valueElem);
    }

    private static void toDomNode(Document doc, Node parent, String name, JSONArray array) {
        Element arrayElem;

        if(name != null) {
            if (isValidXmlTagName(doc, name)) {
                arrayElem = doc.createElement(name);
            }
            else {
                arrayElem = doc.createElement("array");
                arrayElem.setAttribute("name", name);
            }
        }
        else {
            arrayElem = doc.createElement("array");
        }

        if(parent == null) {
            doc.appendChild(arrayElem);
        }
        else {
            parent.appendChild(arrayElem);
        }

        // Array items are written as value elements since they have no key.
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

        if(jsonMsg == null || jsonMsg.length() == 0)
            return null;

        Document doc = DomUtils.newDocument();
        Node rootElem = null;

        // skip preceding white space, if any
        int skipCount = 0;
        // Counts leading whitespace, e.g. "  {..}" gives 2, so the first-character check sees the
        // brace.
        for(int i=0; i < jsonMsg.length() && Character.isWhitespace(jsonMsg.charAt(i)); i++)
            skipCount++;
        // All-whitespace input is treated like empty input and returns null.
        if(jsonMsg.length() == skipCount) {
            return null;
        }
        if(skipCount > 0)
            jsonMsg = jsonMsg.substring(skipCount);

        String objName = null;
        JSONObject jsonObject;
        JSONArray jsonArray;

        char firstChar = jsonMsg.charAt(0);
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
}
