/*
 * Creates an empty namespace-aware Document, appends simple text elements, and serializes a
 * Document as indented XML to a stream or a writer. Both printDocument overloads go through one
 * private print method. That method builds a Transformer and wraps its failures in
 * DomProcessingException, tagged with the caller's signature.
 */
package com.braberix.dom;

import java.io.OutputStream;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers.
 */
public class DomUtils {


    // ---------
    // Constants
    // ---------

    private static final Class<?> CLASS = DomUtils.class;
    private static final String CLASS_NAME = CLASS.getName();


    // -------
    // Methods
    // -------

    /**
     * @return a new empty namespace-aware Document
     */
    public static Document newDocument() {
        // A fresh factory on every call shares no state; newDefaultInstance uses the platform's
        // built-in implementation rather than one found on the classpath.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
        factory.setNamespaceAware(true);
        try {
            return factory.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(CLASS_NAME + ".newDocument(): " + e, e);
        }
    }

    /**
     * Adds the element {@code <elementName>value</elementName>} under the parent; nothing is added
     * for a null value.
     */
    public static void addTextNode(Document document, Node parent, String elementName, String value) {
        // Only null is skipped: an empty string still adds the element, with empty text.
        if (value == null) {
            return;
        }
        Element element = document.createElement(elementName);
        element.appendChild(document.createTextNode(value));
        parent.appendChild(element);
    }

    /**
     * Writes the document as indented UTF-8 XML.
     */
    public static void printDocument(Document document, OutputStream out) {
        // With an OutputStream target, the transformer writes bytes in the encoding set by print,
        // which is UTF-8.
        print(document, new StreamResult(out), CLASS_NAME + ".printDocument(Document, OutputStream)");
    }

    /**
     * Writes the document as indented XML.
     */
    public static void printDocument(Document document, Writer out) {
        // With a Writer target, the characters go to the Writer as-is; the UTF-8 setting only
        // names the encoding in the XML declaration.
        print(document, new StreamResult(out), CLASS_NAME + ".printDocument(Document, Writer)");
    }

    private static void print(Document document, StreamResult result, String signature) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // An output property specific to the Apache processor sets the indent width to two
            // spaces per level.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(new DOMSource(document), result);
        } catch (TransformerException e) {
            throw new DomProcessingException(signature, e.getMessage(), e);
        }
    }

}
