package com.braberix.dom.xpath;

import org.w3c.dom.Node;

/**
 * Extracts the text of the first node an XPath selects, or null if it selects none.
 */
public class XpathDomTextExtractor extends XpathDomValueExtractor<String> {

    private String mXpath = null;

    public XpathDomTextExtractor() {}

    public void setXpath(String xpath) {
        mXpath = xpath;
    }

    @Override
    protected String doExtractValue(XpathMatcher matcher, Node node) {
        // Passing null makes the matcher use the extractor's namespace context.
        return matcher.findText(null, mXpath, node);
    }

}
