package com.braberix.dom.xpath;

import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Node;

/**
 * Extracts a value from a DOM node with an {@link XpathMatcher}.
 *
 * @param <T> type of the extracted value
 */
public abstract class XpathDomValueExtractor<T> {

    private static final Class<?> CLASS = XpathDomValueExtractor.class;
    private static final String CLASS_NAME = CLASS.getName();

    private NamespaceContext mNamespaceContext = null;

    public XpathDomValueExtractor() {}

    /**
     * Only XPath 1.0 is supported; null keeps it.
     */
    public void setXpathVersion(String xpathVersion) {
        // Accepts null or "1.0", with surrounding spaces allowed. The value is only checked, not
        // stored.
        if ((xpathVersion != null) && !XpathAttribs.DFLT_INTERNAL_XPATH_VERSION.equals(xpathVersion.trim())) {
            throw new IllegalArgumentException(CLASS_NAME + ".setXpathVersion(String xpathVersion): "
                + "unsupported XPath version '" + xpathVersion + "'");
        }
    }

    public void setNamespaceContext(NamespaceContext namespaceContext) {
        mNamespaceContext = namespaceContext;
    }

    /**
     * @return the extracted value, or null for a null node
     */
    public T extract(Node node) {
        if (node == null) {
            return null;
        }
        // A new matcher on every call, because XpathMatcher is not thread-safe; concurrent
        // extracts then never share an XPath.
        return doExtractValue(new XpathMatcher(mNamespaceContext), node);
    }

    protected abstract T doExtractValue(XpathMatcher matcher, Node node);

}
