package com.braberix.dom.xpath;

/**
 * Common XPath settings of the classes that evaluate an XPath.
 */
public interface XpathAttribs {

    /**
     * The XPath version used when none is given; the only one supported.
     */
    String DFLT_INTERNAL_XPATH_VERSION = "1.0";

}
