package com.braberix.dom;

import java.io.StringReader;

import org.w3c.dom.Document;

/**
 * Parses XML text to a DOM; a null or blank text gives null.
 */
public class XmlToDomConverter extends TextToDomConverterBase {

    @Override
    public Document convert(String text) throws DomProcessingException {
        // Blank text gives null instead of a parse error for an empty document.
        if ((text == null) || (text.trim().length() <= 0)) {
            return null;
        }
        return DfltXmlToDomParser.getInstance().parse(new StringReader(text));
    }

}
