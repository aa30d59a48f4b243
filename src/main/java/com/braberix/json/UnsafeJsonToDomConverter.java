package com.braberix.json;

import com.braberix.dom.DfltXmlToDomParser;
import com.braberix.dom.DomProcessingException;
import com.braberix.dom.TextToDomConverterBase;
import com.braberix.dom.XmlToDomParser;

import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Document;

/**
 * Converts JSON formatted text to DOM by first doing JSON->XML conversion
 * using the JSON library.
 * However, {@link org.json.XML#toString(Object)} doesn't escape tag names
 * generated from JSON object names (keys) therefore the resulting XML might
 * be invalid if any of the JSON object names (keys) are not a valid XML
 * tag names.
 *
 */
public class UnsafeJsonToDomConverter extends TextToDomConverterBase {

    private static final Class<?> CLASS = UnsafeJsonToDomConverter.class;
    private static final String CLASS_NAME = CLASS.getName();

    private static final XmlToDomParser XML_TO_DOM_PARSER = DfltXmlToDomParser.getInstance();

    @Override
    public Document convert(String text) throws DomProcessingException {
        // Null or empty XML means empty JSON input, which yields a null document.
        String xmlText = toXml(text);
        if(xmlText == null || xmlText.length() == 0)
            return null;

        return XML_TO_DOM_PARSER.parse(new StringReader(xmlText));
    }

    private static String toXml(String jsonMsg) throws DomProcessingException {

        final String signature = CLASS_NAME + ".toXml(String text)";

        // Whitespace-only input counts as empty, as in SmartJsonToDomConverter.
        if(jsonMsg == null || jsonMsg.trim().length() == 0)
            return null;

        JSONObject jsonObject = null;
        JSONArray jsonArray = null;

        // try-catch is needed to convert JSONException to DomProcessingException
        try {
            // Leading whitespace is skipped, as the JSON parser itself does.
            char firstChar = jsonMsg.trim().charAt(0);
            if ('{' == firstChar) {
                jsonObject = new JSONObject(jsonMsg);
            } else if ('[' == firstChar) {
                jsonArray = new JSONArray(jsonMsg);
            } else {
                throw new JSONException("the first character is not '{' or '[' but '" + firstChar + "'");
            }
            // The json wrapper gives one root, since XML.toString emits one element per top-level
            // key.
            return "<json>" + XML.toString((jsonObject != null ? jsonObject : jsonArray)) + "</json>";
        }
        catch(JSONException jsonEx) {
            // Wraps parse errors so callers only deal with DomProcessingException.
            throw new DomProcessingException(signature, jsonEx.getMessage(), jsonEx);
        }
    }
}
