/*
 * Resolves XPath namespace prefixes from a copy of a prefix-to-URI map, adding the fixed xml and
 * xmlns bindings after the caller's entries. A lookup by prefix gives the empty no-namespace URI
 * for an unknown prefix. A reverse lookup scans the entries in insertion order.
 */
package com.braberix.dom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * A NamespaceContext over a map of prefix to namespace URI, plus the standard {@code xml} and
 * {@code xmlns} prefixes.
 */
public class NamespaceSupport implements NamespaceContext {

    private static final Class<?> CLASS = NamespaceSupport.class;
    private static final String CLASS_NAME = CLASS.getName();

    /**
     * LinkedHashMap keeps insertion order, so getPrefix returns the prefix inserted first for a
     * URI.
     */
    private final Map<String, String> mPrefixToUri = new LinkedHashMap<>();

    public NamespaceSupport(Map<String, String> prefixToUri) {
        if (prefixToUri != null) {
            mPrefixToUri.putAll(prefixToUri);
        }
        // These are put after the caller's map, so a caller binding for xml or xmlns is replaced
        // by the standard URI.
        mPrefixToUri.put(XMLConstants.XML_NS_PREFIX, XMLConstants.XML_NS_URI);
        mPrefixToUri.put(XMLConstants.XMLNS_ATTRIBUTE, XMLConstants.XMLNS_ATTRIBUTE_NS_URI);
    }

    /**
     * @return the URI of the prefix, or {@link XMLConstants#NULL_NS_URI} if unknown
     */
    @Override
    public String getNamespaceURI(String prefix) {
        if (prefix == null) {
            throw new IllegalArgumentException(CLASS_NAME + ".getNamespaceURI(String prefix): null prefix");
        }
        String uri = mPrefixToUri.get(prefix);
        return (uri != null) ? uri : XMLConstants.NULL_NS_URI;
    }

    @Override
    public String getPrefix(String namespaceURI) {
        Iterator<String> prefixes = getPrefixes(namespaceURI);
        return prefixes.hasNext() ? prefixes.next() : null;
    }

    @Override
    public Iterator<String> getPrefixes(String namespaceURI) {
        if (namespaceURI == null) {
            throw new IllegalArgumentException(CLASS_NAME + ".getPrefixes(String namespaceURI): null URI");
        }
        List<String> prefixes = new ArrayList<>();
        for (Map.Entry<String, String> entry : mPrefixToUri.entrySet()) {
            // A URI bound to several prefixes yields all of them, so {a=u, b=u} gives a, then b.
            if (namespaceURI.equals(entry.getValue())) {
                prefixes.add(entry.getKey());
            }
        }
        return prefixes.iterator();
    }

}
