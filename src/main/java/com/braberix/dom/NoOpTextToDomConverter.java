package com.braberix.dom;

import org.w3c.dom.Document;

/**
 * Leaves the text unconverted: the result is always null.
 */
public class NoOpTextToDomConverter extends TextToDomConverterBase {

    @Override
    public Document convert(String text) throws DomProcessingException {
        // Returns null for every text, which TextToDomConverter allows to mean no DOM.
        return null;
    }

}
