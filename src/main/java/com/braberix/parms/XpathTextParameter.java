package com.braberix.parms;

import com.braberix.context.Context;
import com.braberix.context.SimAttribute;
import com.braberix.dom.xpath.XpathDomTextExtractor;

import org.w3c.dom.Node;

/**
 * Reads the text found by an XPath in the input DOM ({@link SimAttribute#INPUT}).
 * The value is null when there is no input or no node matches.
 */
public abstract class XpathTextParameter extends ParameterBase {

    public XpathTextParameter() {
        super();
    }

    /**
     * @return the XPath into the input DOM
     */
    protected abstract String getXpath();

    @Override
    protected String doGetValue(Context c) {
        // Null when the context has no input DOM.
        Node input = c.get(SimAttribute.INPUT, Node.class);
        // A new extractor per call, since parameter instances are shared and keep no per-call
        // state.
        XpathDomTextExtractor extractor = new XpathDomTextExtractor();
        extractor.setXpath(getXpath());
        return extractor.extract(input);
    }

}
