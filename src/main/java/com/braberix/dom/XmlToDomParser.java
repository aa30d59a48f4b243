package com.braberix.dom;

import java.io.Reader;

import org.w3c.dom.Document;

/**
 * Parses XML to a DOM.
 */
public interface XmlToDomParser {

    /**
     * Malformed XML or a read failure throws the unchecked DomProcessingException.
     */
    Document parse(Reader r) throws DomProcessingException;

}
