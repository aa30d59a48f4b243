package com.braberix.http.dom;

import com.braberix.dom.DomUtils;
import com.braberix.dom.xpath.XpathMatcher;
import com.braberix.http.TextHttpRequest;
import com.braberix.http.util.HttpUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Support for the HTTP DOM.
 */
public class HttpDom {


    // ---------
    // Constants
    // ---------

    /**
     * Class name of this class.
     */
    private static final String CLASS_NAME = HttpDom.class.getName();


    // Xpaths for the HTTP request DOM
    public static final String HTTP_METHOD_XPATH = "/http_request/request_line/method";
    public static final String HTTP_URI_XPATH = "/http_request/request_line/uri/value";
    public static final String HTTP_VERSION_XPATH = "/http_request/request_line/version";

    public static final String HTTP_BODY_XPATH = "/http_request/body";

    // Prefix and suffix around the lowercase header name
    private static final String HTTP_HEADER_XPATH1 =
        "/http_request/headers/header[translate(name,'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz')='";
    private static final String HTTP_HEADER_XPATH2 = "']/value";

    public static final String HTTP_URI_SCHEME_XPATH = "/http_request/request_line/uri/scheme";
    public static final String HTTP_URI_USERINFO_XPATH = "/http_request/request_line/uri/userInfo";
    public static final String HTTP_URI_HOST_XPATH = "/http_request/request_line/uri/host";
    public static final String HTTP_URI_PORT_XPATH = "/http_request/request_line/uri/port";
    public static final String HTTP_URI_PATH_XPATH = "/http_request/request_line/uri/path";
    public static final String HTTP_URI_QUERY_PARMS_XPATH = "/http_request/request_line/uri/query/parm";
    public static final String HTTP_URI_FRAGMENT_XPATH = "/http_request/request_line/uri/fragment";




    // -------
    // Methods
    // -------

    /**
     * Build the HTTP header Xpath used to find the HTTP request header value.  The headerName must not be null or empty
     * string.  Build the Xpath by appending the lowercase header name with standard prefix and suffix strings.
     *
     * @param headerName that is not empty string.
     * @return String Xpath for finding the HTTP request header value with the matching name
     */
    public static String buildHeaderXpath(String headerName) {
        final String thisMethod = CLASS_NAME + ".buildXpath(String headerName)";

        // Whitespace-only names are rejected too, yet a name that passes is used untrimmed, so "
        // Host" would look for " host".
        if ((headerName == null) || (headerName.trim().length() <= 0)) {
            final String msg = thisMethod + ": "
                + "header name is null or empty string";
            throw new IllegalStateException(msg);
        }

        // For example "Content-Type" gives the prefix, then content-type, then "']/value". A quote
        // in the name ends the XPath literal early.
        return HTTP_HEADER_XPATH1 + headerName.toLowerCase() + HTTP_HEADER_XPATH2;

    }

    /**
     * Decode the encoded HTTP 'part' for addition as a text node to the HTTP document for easy querying.
     * If the part is null, then don't add a named text node for it.  Otherwise,
     * the value argument will be {@link HttpUtils#decodeUriPart(String value, String charsetName) decoded}
     * with UTF-8 character set and added.
     *
     * @param document to which the node will be added as a child of the current context
     * @param currentContext current node at which the new text node will be added
     * @param elementName name of the new element
     * @param value This may be a short phrase used in the request line HTTP URI
     */
    private static void addUriDecodedPart(
        Document document, Node currentContext, String elementName, String value)
    {
        if (value != null) {
            String decodedValue = HttpUtils.decodeUriPart(value, "UTF-8");
            addTextNode(document, currentContext, elementName, decodedValue);
        }

    }


    /**
     * Add a new text node to the Document which is a child of the currentContext node.
     *
     * @param document to which the node will be added as a child of the current context
     * @param currentContext current node at which the new text node will be added
     * @param elementName name of the new element
     * @param value Text value of this text node
     */
    private static void addTextNode(
        Document document, Node currentContext, String elementName, String value)
    {
        DomUtils.addTextNode(document, currentContext, elementName, value);
    }

    /**
     * Extract the query parms from the parsed Document and add them to the output Map.
     *
     * @param outParms filled to output values - key is parm name, value is parm value
     * @param xpather initialized Xpather to use for finding the query parms
     * @param current context node at which to find the query parms
     */
    public static void extractQueryParms(
        Map<String, List<String>> outParms, XpathMatcher xpather, Node current)
    {
        // Searches from the document root with an absolute XPath, so current needs to be in a DOM
        // built by buildDom.
        NodeList queryParms = xpather.findAll(null, HTTP_URI_QUERY_PARMS_XPATH, current);
        if (queryParms != null) {
            int length = queryParms.getLength();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    Node parmNode = queryParms.item(i);
                    NamedNodeMap attributes = parmNode.getAttributes();
                    if (attributes != null) {
                        // Create name-value pair from XML elements 'parm'
                        // (name is attribute of parm elem, value is its node value)
                        Node parmNameNode = attributes.getNamedItem("name");
                        // A parm without a name attribute is skipped.
                        if (parmNameNode != null) {
                            String key = parmNameNode.getTextContent();
                            String value = parmNode.getTextContent();
                            // The values were decoded when the DOM was built, so they are added as they are.
                            outParms.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
                        }
                    }
                }
            }
        }
    }


    /**
     * Add the current URI's query to the Document.
     *
     * @param document to which the node will be added as a child of the current context
     * @param currentContext current node at which the new text node will be added
     * @param queryParms keys are the parm names, values are the parm values added to the document
     */
    private static void addUriQueryParms(
        Document document, Node currentContext, Map<String, List<String>> queryParms) {
        Element queryRoot = null;
        for (Map.Entry<String, List<String>> entry : queryParms.entrySet()) {
            // The query element is created lazily, so an empty map adds no empty query element.
            if (queryRoot == null) {
                // Create query root element to which parms will be added
                queryRoot = document.createElement("query");
            }
            String key = entry.getKey();
            List<String> values = entry.getValue();
            // A null or empty value list still gives one name-only parm, so the parameter name is
            // never lost from the DOM.
            if (values != null && values.size() > 0) {
                for (String value : values) {
                    Text valueText = document.createTextNode(value);
                    Element parmElem = document.createElement("parm");
                    parmElem.setAttribute("name", key);
                    parmElem.appendChild(valueText);
                    queryRoot.appendChild(parmElem);
                }
            } else {
                // Parm without values is added as name-only element:
                // <parm name="header1"/>
                Element parmElem = document.createElement("parm");
                parmElem.setAttribute("name", key);
                queryRoot.appendChild(parmElem);
            }
        } // for parms
        if (queryRoot != null) {
            currentContext.appendChild(queryRoot);
        }

    }

    /**
     * Build an HTTP XML DOM representation of the HTTP request.
     *
     * @param request to transform into XML DOM
     * @return well-formed XML DOM
     */
    public static Document buildDom(TextHttpRequest request) {

        final String thisMethod = CLASS_NAME + ".buildDom(TextHttpRequest)";

        String rootName = "http_request";

        Document document = DomUtils.newDocument();
        Element httpRequestEl = document.createElement(rootName);
        document.appendChild(httpRequestEl);

        // Add 'request_line' with text nodes for 'method', 'uri' and 'version'
        Element requestLineEl = document.createElement("request_line");
        httpRequestEl.appendChild(requestLineEl);
        addTextNode(document, requestLineEl, "method", request.method());

        // Build URI element
        Element uriEl = document.createElement("uri");
        String uri = request.uri();
        addTextNode(document, uriEl, "value", uri);

        // URI may be "*", e.g, "OPTIONS * HTTP/1.1"
        if (!"*".equals(uri)) {
            // Create URI from the current HTTP request line; CONNECT names an authority, host:port
            URI requestUri = URI.create("CONNECT".equals(request.method()) ? "//" + uri : uri);
            if (requestUri.getAuthority() != null) {
                try {
                    // Load server-based URI parts
                    requestUri = requestUri.parseServerAuthority();
                } catch (URISyntaxException e) {
                    throw new IllegalArgumentException(
                        thisMethod + ": " + e.toString(), e);
                }
            }

            addUriDecodedPart(document, uriEl, "scheme", requestUri.getScheme());
            // User info, path and fragment come decoded from URI, so they are added as they are
            addTextNode(document, uriEl, "userInfo", requestUri.getUserInfo());
            addUriDecodedPart(document, uriEl, "host", requestUri.getHost());

            int port = requestUri.getPort();
            // getPort() returns -1 when no port is given, so then no port element is added.
            if (port >= 0) {
                // Decoding the port requires converting to string
                addUriDecodedPart(document, uriEl, "port", "" + port);
            }
            String requestPath = requestUri.getPath();
            addTextNode(document, uriEl, "path", requestPath);

            // Query parms are added as 'parm' elements under a 'query' element of the URI element
            String requestQuery = requestUri.getRawQuery();
            if ((requestQuery != null) && (requestQuery.trim().length() > 0)) {
                // A ConcurrentHashMap does not accept null keys or values, and its iteration order
                // need not match the order of the parameters in the query.
                Map<String, List<String>> queryParms = new ConcurrentHashMap<>();
                HttpUtils.parseQueryString(queryParms, requestQuery);
                addUriQueryParms(document, uriEl, queryParms);
            }

            String fragment = requestUri.getFragment();
            addTextNode(document, uriEl, "fragment", fragment);
        }

        // uriEl is appended only after all its children are built, so it comes between method and
        // version in the request line.
        requestLineEl.appendChild(uriEl);
        addTextNode(document, requestLineEl, "version", request.version());

        // Add 'headers' with a child 'header' for each name-value pairs of elements 'name' and 'value'
        Element headersEl = document.createElement("headers");
        Iterator<Map.Entry<String, String>> headersIter = request.headers();
        while (headersIter.hasNext()) {
            Map.Entry<String, String> header = headersIter.next();

            String hdrName = header.getKey();
            String hdrValue = header.getValue();

            Element nameEl = document.createElement("name");
            Text nameText = document.createTextNode(hdrName);
            nameEl.appendChild(nameText);

            Element valueEl = document.createElement("value");
            Text valueText = document.createTextNode(hdrValue);
            valueEl.appendChild(valueText);

            Element headerEl = document.createElement("header");
            headerEl.appendChild(nameEl);
            headerEl.appendChild(valueEl);

            headersEl.appendChild(headerEl);
        } // for headers

        // The headers element is always added, even when there are no headers, so header XPaths
        // find nothing rather than failing.
        httpRequestEl.appendChild(headersEl);

        // Add the request body
        addTextNode(document, httpRequestEl, "body", request.body());


        return document;
    }


}
