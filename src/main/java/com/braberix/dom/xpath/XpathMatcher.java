package com.braberix.dom.xpath;

import com.braberix.dom.DomProcessingException;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Evaluates XPath 1.0 expressions against DOM nodes. Not thread-safe: make one per use.
 */
public class XpathMatcher {


    // ---------
    // Constants
    // ---------

    private static final Class<?> CLASS = XpathMatcher.class;
    private static final String CLASS_NAME = CLASS.getName();


    // --------
    // Instance
    // --------

    private final XPath mXpath = XPathFactory.newDefaultInstance().newXPath();
    private final NamespaceContext mNamespaceContext;


    // -----------
    // Constructor
    // -----------

    /**
     * @param namespaceContext prefixes the expressions may use; may be null
     */
    public XpathMatcher(NamespaceContext namespaceContext) {
        mNamespaceContext = namespaceContext;
    }


    // -------
    // Methods
    // -------

    /**
     * @param ns namespace context for this call; null uses the matcher's own
     * @return the nodes selected by the XPath
     */
    public NodeList findAll(NamespaceContext ns, String xpath, Node context) {
        final String thisMethod = CLASS_NAME + ".findAll(NamespaceContext, String, Node)";
        try {
            // NODESET evaluation throws for expressions that yield a number, string or boolean.
            return (NodeList) compile(ns, xpath).evaluate(context, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            throw new DomProcessingException(thisMethod, "xpath '" + xpath + "': " + e.getMessage(), e);
        }
    }

    /**
     * Text of the first node the XPath selects (for a Document, of its document element), or
     * null if none; an expression that yields no node set (e.g. {@code count(...)}) gives its
     * string value.
     *
     * @param ns namespace context for this call; null uses the matcher's own
     */
    public String findText(NamespaceContext ns, String xpath, Node context) {
        final String thisMethod = CLASS_NAME + ".findText(NamespaceContext, String, Node)";
        XPathExpression expr;
        try {
            expr = compile(ns, xpath);
        } catch (XPathExpressionException e) {
            throw new DomProcessingException(thisMethod, "xpath '" + xpath + "': " + e.getMessage(), e);
        }
        NodeList nodes;
        try {
            // Tried as a node set first; the string value is taken only if that fails.
            nodes = (NodeList) expr.evaluate(context, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            // Not a node set, e.g. string(...) or count(...)
            try {
                // For example, count(//item) over three items gives "3".
                return (String) expr.evaluate(context, XPathConstants.STRING);
            } catch (XPathExpressionException e2) {
                throw new DomProcessingException(thisMethod, "xpath '" + xpath + "': " + e2.getMessage(), e2);
            }
        }
        // An empty node set gives null, while the string path would give an empty string.
        if (nodes.getLength() <= 0) {
            return null;
        }
        Node node = nodes.item(0);
        // A Document's own text content is null, so the text of its document element is used
        // instead.
        if (node instanceof Document) {
            node = ((Document) node).getDocumentElement();
            // A Document with no element yields no text.
            if (node == null) {
                return null;
            }
        }
        return node.getTextContent();
    }

    private XPathExpression compile(NamespaceContext ns, String xpath) throws XPathExpressionException {
        // A per-call context overrides the matcher's own. The XPath keeps the last context set, so
        // a later call with neither reuses it.
        NamespaceContext nsContext = (ns != null) ? ns : mNamespaceContext;
        if (nsContext != null) {
            mXpath.setNamespaceContext(nsContext);
        }
        // Compiled on every call; expressions are not cached.
        return mXpath.compile(xpath);
    }

}
