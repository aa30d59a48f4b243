package com.braberix.http.parms;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.content.ContentType;
import com.braberix.context.Context;
import com.braberix.context.SimAttribute;
import com.braberix.context.SimAttributeEnum;
import com.braberix.dom.ConditionalTextToDomConverter;
import com.braberix.dom.ConditionalTextToDomConverterFactory;
import com.braberix.dom.DomProcessingException;
import com.braberix.dom.NoOpTextToDomConverter;
import com.braberix.dom.TextToDomConverter;
import com.braberix.dom.TextToDomConverterBase;
import com.braberix.dom.TextToDomConverterFactory;
import com.braberix.dom.XmlToDomConverter;
import com.braberix.dom.xpath.XpathAttribs;
import com.braberix.dom.xpath.XpathDomTextExtractor;
import com.braberix.http.content.HttpContentType;
import com.braberix.http.content.HttpContentTypeDetector;
import com.braberix.http.dom.match.ContentTypeHeaderMatcher;
import com.braberix.json.JsonToDomConverter;
import com.braberix.match.MatcherBase;
import com.braberix.match.TextMatchOp;
import com.braberix.parms.ParameterBase;

import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Reads a value from an HTTP request body that can be parsed into a DOM.
 *
 * An example is the request message body is JSON and can be converted to a DOM, and then the XPath can find an element.
 */
public class HttpBodyXmlValueParameter extends ParameterBase {

    private static final Class<?> CLASS = HttpBodyXmlValueParameter.class;
    private static final String CLASS_NAME = CLASS.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

    /**
     * This key is separate from the JSON parameter's cache. A converted DOM is cached here so that
     * other XPath lookups in the same context skip conversion.
     */
    private static final SimAttributeEnum INPUT_BODY_XML = new SimAttributeEnum("braberix.input.xml");

    //------------------------------------------------------------
    // Properties
    //------------------------------------------------------------

    /******************** xpath  ********************/

    /**
     * The XPath used to find an element within an HTTP request message body
     */
    private String mXpath = null;

    public HttpBodyXmlValueParameter() {}

    public HttpBodyXmlValueParameter(String xpath) {
        setXpath(xpath);
    }

    public final String getXpath() {
        return mXpath;
    }

    /**
     * Null throws IllegalArgumentException, and a blank or all-space XPath becomes "/", the
     * document root. Any other value, relative or absolute, is kept untrimmed.
     */
    private static String normalizeBodyXpath(String xpath) {
        final String methodName = CLASS_NAME + ".normalizeXpath(String xpath)";

        if (xpath == null) {
            throw new IllegalArgumentException(new StringBuilder()
                    .append(methodName)
                    .append(": ")
                    .append("null xpath argument")
                    .toString());
        }

        if (xpath.trim().length() <= 0) {
            // In case it was just spaces, return XPath for the root node
            return "/";
        }

        if (xpath.startsWith("//")) {
            // XPath to any element, which names a destination anywhere in the document tree.
            return xpath;
        }
        else if (xpath.startsWith("/")) {
            // XPath to a child of the root element.
            return xpath;
        }
        else {
            return xpath;
        }
    }

    public void setXpath(String xpath) {
        mXpath = normalizeBodyXpath(xpath);
    }

    /******************** xpathVersion ********************/
    /**
     * xpath syntax/language version.
     */
    private String mXpathVersion = XpathAttribs.DFLT_INTERNAL_XPATH_VERSION;

    public String getXpathVersion() { return mXpathVersion; }

    /**
     * A null version is ignored, keeping the current one, which starts as
     * DFLT_INTERNAL_XPATH_VERSION.
     */
    public void setXpathVersion(String xpathVersion) {
        if (xpathVersion != null)
            mXpathVersion = xpathVersion;
    }

    /******************** namespaceContext ********************/
    /**
     * An optional javax.xml.namespace.NamespaceContext object (mapping of namespace prefixes to URIs)
     * used when evaluating the XPath expression.
     */
    private NamespaceContext mNamespaceContext = null;

    public NamespaceContext getNamespaceContext() { return mNamespaceContext; }

    public void setNamespaceContext(NamespaceContext namespaceContext) { mNamespaceContext = namespaceContext; }

    //------------------------------------------------------------
    // Methods
    //------------------------------------------------------------

    /**
     * Converts a request body to a DOM, choosing the converter by the input content type.
     *
     * @param context the simulation context
     * @param bodyText the request body
     * @return the DOM, or null if no converter applies
     * @throws DomProcessingException if the body cannot be converted
     */
    private Document transform(Context context, String bodyText) throws DomProcessingException {
        final String methodName = CLASS_NAME + ".transform(Context, String bodyText)";

        if (LOGGER.isDebugEnabled())
            LOGGER.debug(new StringBuilder()
                    .append(methodName)
                    .append(": ")
                    .append("Parsing body to DOM. body=\n")
                    .append(bodyText)
                    .toString());

        // The input content type may be stored as a String name or as a ContentType. Any other
        // value, or none, leaves UNKNOWN.
        ContentType contentType = ContentType.UNKNOWN;
        Object val = context.get(SimAttribute.INPUT_CONTENT_TYPE);
        if (val instanceof String)
            contentType = ContentType.valueOf((String) val);
        else if (val instanceof ContentType)
            contentType = (ContentType) val;
        if (contentType == null) contentType = ContentType.UNKNOWN;

        TextToDomConverterFactory xmlXformFactory;
        // A known content type picks one converter directly, and each converter acts as its own
        // factory.
        if (HttpContentType.JSON.equals(contentType)) {
            xmlXformFactory = new JsonToDomConverter();
        }
        else if (HttpContentType.XML.equals(contentType)) {
            xmlXformFactory = new XmlToDomConverter();
        }
        else if (HttpContentType.OCTET_STREAM.equals(contentType)) {
            // Cannot match on octet-stream content anyway. Could consider using base64 encoding
            xmlXformFactory = new NoOpTextToDomConverter();
        }
        else {
            // Just guess the content type
            List<ConditionalTextToDomConverter> converters = new LinkedList<>();
            TextToDomConverter converter;

            // If JSON content type, then parse it to a DOM.
            ContentTypeHeaderMatcher contentTypeMatcher = new ContentTypeHeaderMatcher(TextMatchOp.CONTAINS, "/json");
            converter = new JsonToDomConverter();
            converters.add(new ConditionalTextToDomConverter(contentTypeMatcher, converter));

            // If XML content type, then parse it to a DOM.
            contentTypeMatcher = new ContentTypeHeaderMatcher(TextMatchOp.CONTAINS, "/xml");
            converter = new XmlToDomConverter();
            converters.add(new ConditionalTextToDomConverter(contentTypeMatcher, converter));

            // If text content type, then leave the text unparsed.
            contentTypeMatcher = new ContentTypeHeaderMatcher(TextMatchOp.CONTAINS, "text/");
            converter = new NoOpTextToDomConverter();
            converters.add(new ConditionalTextToDomConverter(contentTypeMatcher, converter));

            // Otherwise detect the content type from the text itself.
            MatcherBase allMatcher = new MatcherBase() {
                @Override
                protected boolean doMatch(Context context1) {
                    return true;
                }
            };
            // Detection runs on each call, and anything not detected as JSON or XML goes through
            // the no-op converter.
            converter = new TextToDomConverterBase() {
                @Override
                public Document convert(String text) throws DomProcessingException {
                    HttpContentTypeDetector contentTypeDetector = new HttpContentTypeDetector();
                    ContentType ct = contentTypeDetector.detectContentType(text);

                    TextToDomConverter myConverter = null;
                    if (HttpContentType.JSON.equals(ct))
                        myConverter = new JsonToDomConverter();
                    else if (HttpContentType.XML.equals(ct))
                        myConverter = new XmlToDomConverter();
                    else
                        myConverter = new NoOpTextToDomConverter();

                    return myConverter.convert(text);   // Throws DomProcessingException
                }
            };
            converters.add(new ConditionalTextToDomConverter(allMatcher, converter));

            xmlXformFactory = new ConditionalTextToDomConverterFactory(converters);
        }

        // When no converter applies, the result is a null DOM rather than an exception.
        TextToDomConverter converter = xmlXformFactory.getConverter(context);
        if (converter == null)
            return null;

        // A DomProcessingException propagates to doGetValue, which logs it and returns null.
        return converter.convert(bodyText);
    }

    @Override
    protected String doGetValue(Context context) {
        final String methodName = CLASS_NAME + ".doGetValue(Context)";

        String xpath = getXpath();
        // Only a parameter built with the no-argument constructor and never given an XPath gets
        // here with null.
        if (xpath == null || xpath.length() <= 0) {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug(new StringBuilder()
                        .append(methodName)
                        .append(": ")
                        .append("null or blank String (empty or only spaces) XPath")
                        .toString());
            return null;
        }

        // Reuses the DOM converted by an earlier lookup in this context.
        Node rootNode = context.get(INPUT_BODY_XML, Node.class);
        if (rootNode == null)
        {
            // Get the body
            HttpBodyParameter bodyParm = new HttpBodyParameter();
            Object body = bodyParm.getValue(context);   // Fully-resolve the parameter
            if (body == null)
            {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(new StringBuilder()
                            .append(methodName)
                            .append(": ")
                            .append("HTTP body is null")
                            .toString());
                }
                return null;    // Return that failure
            }
            else if (!(body instanceof String)) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(new StringBuilder()
                            .append(methodName)
                            .append(": ")
                            .append("Body isn't a String - cannot parse it to JSON")
                            .toString());
                }
                return null;
            }

            String bodyText = (String) body;

            try {
                // A failed conversion returns null without caching, so each lookup retries it.
                rootNode = transform(context, bodyText);
            }
            catch (DomProcessingException e) {
                if (LOGGER.isDebugEnabled())
                    LOGGER.error(new StringBuilder()
                            .append(methodName)
                            .append(": ")
                            .append("; body=\n")
                            .append(bodyText)
                            .toString(),
                            e);
                else
                    LOGGER.error(methodName + ": " + e, e);
                return null;
            }

            context.put(INPUT_BODY_XML, rootNode);
        }

        String result;
        String xpathVersion = getXpathVersion();
        NamespaceContext namespaceContext = getNamespaceContext();

        XpathDomTextExtractor xpathExtractor = new XpathDomTextExtractor();

        xpathExtractor.setXpathVersion(xpathVersion);
        xpathExtractor.setXpath(xpath);
        xpathExtractor.setNamespaceContext(namespaceContext);
        result = xpathExtractor.extract(rootNode);

        if (LOGGER.isDebugEnabled())
            LOGGER.debug(new StringBuilder()
                    .append(methodName)
                    .append(": ")
                    .append("parmName='")
                    .append(getName())
                    .append("': xpath='")
                    .append(xpath)
                    .append("' returned value='")
                    .append(result)
                    .append("'")
                    .toString());

        return result;
    }
}
