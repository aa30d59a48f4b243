package com.braberix.http.dom.match;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.context.Context;
import com.braberix.dom.NamespaceSupport;
import com.braberix.dom.xpath.XpathAttribs;
import com.braberix.http.parms.HttpBodyXmlValueParameter;
import com.braberix.match.TextMatchOp;
import com.braberix.parms.Parameter;
import com.braberix.parms.match.ParameterBasedTextMatcher;

import java.util.Map;

import javax.xml.namespace.NamespaceContext;

/**
 * Matches HTTP request/response messages based on a value in the body formatted as XML/HTML.
 *
 */
public class HttpBodyXmlValueMatcher
        extends ParameterBasedTextMatcher
        implements XpathAttribs {

    // +----------------------------------------------------------------------
    // | COMPONENT ATTRIBUTES
    // +----------------------------------------------------------------------
    /**
     * The value to match on is specified using Xpath.
     *
     * @return The Xpath that is a method of identifying the content.
     */
    public String getXpath() { return mXpath; }
    /**
     * A null or empty path is accepted here and is only passed on to the parameter at match time.
     */
    public void setXpath(String xpath) { mXpath = xpath; }

    /**
     * The Xpath expression is specified using a particular Xpath version.
     *
     * @return The Xpath version number to use.
     */
    public String getXpathVersion() { return mXpathVersion; }
    public void setXpathVersion(String xpathVersion) { mXpathVersion = xpathVersion; }

    /**
     * The Xpath expression may reference namespace prefixes defined with this namespace context.
     *
     * @return The namespace context defining the namespace prefixes the matcher may use.
     */
    public NamespaceContext getNamespaceContext() {
        return mNamespaceContext;
    }
    public void setNamespaceContext(NamespaceContext namespaceContext) {
        mNamespaceContext = namespaceContext;
    }
    /**
     * The map is wrapped in a new NamespaceSupport, replacing any context set earlier.
     */
    public void setNamespaceContext(Map<String, String> namespaces) {
        mNamespaceContext = new NamespaceSupport(namespaces);
    }

    // +----------------------------------------------------------------------
    // | ON-DEMAND VALUE RESOLUTION METHODS
    // +----------------------------------------------------------------------
    @Override
    protected Parameter getParameter(Context context) {
        final String CLASS_METHOD_SIG = CLASS_NAME + ".getParameter(Context)";
        String xpath = getXpath();
        NamespaceContext nsContext = getNamespaceContext();

        String xpathVer = getXpathVersion();
        // A new parameter is built on each call so it picks up the current version, path and
        // namespaces.
        HttpBodyXmlValueParameter parm = new HttpBodyXmlValueParameter();
        parm.setXpathVersion(xpathVer);
        parm.setXpath(xpath);
        parm.setNamespaceContext(nsContext);
        // The check avoids building the message string when debug logging is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(CLASS_METHOD_SIG + ": " +
                    "returning parameter " + parm);
        }
        return parm;
    }

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public HttpBodyXmlValueMatcher() {
        // The no-argument form starts with an empty Xpath rather than null, and uses EQUALS.
        this("");
    }
    public HttpBodyXmlValueMatcher(String xpath) {
        setXpath(xpath);
        // EQUALS is the default operation; a different one can be set later.
        setMatchOp(TextMatchOp.EQUALS);
    }

    // +----------------------------------------------------------------------
    // | DATA MEMBERS
    // +----------------------------------------------------------------------
    private String mXpathVersion = DFLT_INTERNAL_XPATH_VERSION;
    private String mXpath = null;
    private NamespaceContext mNamespaceContext = null;
    private static final Class<?> CLASS = HttpBodyXmlValueMatcher.class;
    private static final String CLASS_NAME = CLASS.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);
}
