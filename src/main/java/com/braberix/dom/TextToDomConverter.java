package com.braberix.dom;

import org.w3c.dom.Document;

/**
 * Converts a text (e.g. a message body) to a DOM.
 */
public interface TextToDomConverter {

    /**
     * @return the DOM, or null if the text gives none
     */
    Document convert(String text) throws DomProcessingException;

}
