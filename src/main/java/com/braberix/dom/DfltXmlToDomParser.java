/*
 * Parses XML from a Reader into a namespace-aware DOM. It uses one shared DocumentBuilderFactory
 * that is configured once to refuse DOCTYPE declarations, entity expansion and XInclude. Each
 * parse gets a fresh DocumentBuilder, created under a lock on the factory. Configuration and parse
 * failures surface as DomProcessingException.
 */
package com.braberix.dom;

import java.io.IOException;
import java.io.Reader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Namespace-aware XML parser that rejects DTDs, so no external entity is ever read.
 */
public class DfltXmlToDomParser implements XmlToDomParser {


    // ---------
    // Constants
    // ---------

    private static final Class<?> CLASS = DfltXmlToDomParser.class;
    private static final String CLASS_NAME = CLASS.getName();

    private static final DfltXmlToDomParser INSTANCE = new DfltXmlToDomParser();


    // --------
    // Instance
    // --------

    private final DocumentBuilderFactory mFactory;


    // -----------
    // Constructor
    // -----------

    private DfltXmlToDomParser() {
        mFactory = DocumentBuilderFactory.newInstance();
        mFactory.setNamespaceAware(true);
        mFactory.setExpandEntityReferences(false);
        mFactory.setXIncludeAware(false);
        try {
            // This feature name belongs to the Xerces parser; if the JAXP implementation lacks it,
            // the failure surfaces while the class initializes, because INSTANCE is built in a
            // static field.
            mFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            mFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(CLASS_NAME + ".DfltXmlToDomParser(): " + e, e);
        }
    }


    // -------
    // Methods
    // -------

    public static XmlToDomParser getInstance() {
        return INSTANCE;
    }

    @Override
    public Document parse(Reader r) throws DomProcessingException {
        final String thisMethod = CLASS_NAME + ".parse(Reader)";
        try {
            DocumentBuilder builder;
            // DocumentBuilderFactory is not thread-safe, so builder creation is serialized; the
            // builder itself stays local to this call.
            synchronized (mFactory) {
                builder = mFactory.newDocumentBuilder();
            }
            // Errors are thrown, not printed to stderr
            builder.setErrorHandler(new DefaultHandler());
            // Input that holds a DOCTYPE fails here with a SAXException, which the catch below
            // wraps.
            return builder.parse(new InputSource(r));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new DomProcessingException(thisMethod, e.getMessage(), e);
        }
    }

}
