/*
 * Reads one node from a JSON request body by a dot-prefixed path and returns it as a plain JDK
 * value. The body text comes from HttpBodyParameter and is parsed with an org.json-backed JsonPath
 * configuration. The parsed document is cached in the context under this class's static attribute
 * key, so later reads in the same context, including by other instances with other paths, skip the
 * parse. A path must be set through the constructor or setter before doGetValue runs. Parse
 * failures, missing paths and invalid paths all yield null rather than an exception.
 */
package com.braberix.http.parms;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.context.Context;
import com.braberix.context.SimAttributeEnum;
import com.braberix.parms.ParameterBase;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.InvalidJsonException;
import com.jayway.jsonpath.InvalidPathException;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.JsonPathException;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.PathNotFoundException;
import com.jayway.jsonpath.spi.json.JsonOrgJsonProvider;
import com.jayway.jsonpath.spi.mapper.JsonOrgMappingProvider;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parameter for reading a value/node from an HTTP request body that is parseable as a JSON document.
 */
public class HttpBodyJsonValueParameter extends ParameterBase {

    private static final Class<?> CLASS = HttpBodyJsonValueParameter.class;
    private static final String CLASS_NAME = CLASS.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

    /**
     * Context key for the cached DocumentContext; being static, it is the same key object for
     * every instance of this class.
     */
    private static final SimAttributeEnum INPUT_BODY_JSON = new SimAttributeEnum("braberix.input.json");
    /**
     * The JsonPath used to find an element within an HTTP request message body.
     * It is kept in standard form, starting with '$'.
     */
    private String mJsonPath = null;

    /**
     * Leaves the path null, so doGetValue returns null until setJsonPath is called.
     */
    public HttpBodyJsonValueParameter() { }

    public HttpBodyJsonValueParameter(String jsonPath) {
        _setJsonPath(jsonPath);
    }

    public String getJsonPath() { return mJsonPath; }

    public void setJsonPath(String jsonPath) {
        _setJsonPath(jsonPath);
    }

    /**
     * Null, or a trimmed path not starting with '.', reaches the throw; for example "  .a.b "
     * becomes "$.a.b", while "$.a.b" or "a.b" throws IllegalArgumentException.
     */
    private void _setJsonPath(final String jsonPath) {
        final String methodName = CLASS_NAME + "._setJsonPath(String jsonPath)";

        if (jsonPath != null) {
            mJsonPath = jsonPath.trim();
            // Only support ".<json-path expression>" which we'll convert to standard JsonPath
            if (mJsonPath.startsWith(".")) {
                mJsonPath = "$" + mJsonPath;
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug(methodName + ": JsonPath original='" + jsonPath + "'; result='" + mJsonPath + "'");
                return;
            }
        }
        throw new IllegalArgumentException(new StringBuilder()
                .append(methodName)
                .append(": ")
                .append("JsonPath must start with a dot '.'")
                .toString());
    }

    @Override
    protected Object doGetValue(Context context) {
        final String methodName = CLASS_NAME + ".doGetValue(Context)";

        String jsonPath = getJsonPath();
        if (jsonPath == null || jsonPath.length() <= 0) {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug(new StringBuilder()
                        .append(methodName)
                        .append(": ")
                        .append("null or blank String (empty or only spaces) JsonPath")
                        .toString());
            return null;
        }

        // A document parsed by an earlier call in this context is reused here, so the body is
        // neither fetched nor parsed again.
        DocumentContext json = context.get(INPUT_BODY_JSON, DocumentContext.class);
        if (json == null)
        {
            // Get the body
            HttpBodyParameter bodyParm = new HttpBodyParameter();
            Object body = bodyParm.getValue(context);   // Fully-resolve the parameter
            // A null body or a non-String body gives null, and nothing is cached, so the next call
            // tries again.
            if (body == null)
                return null;    // Return that failure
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
            String content = (String) body;

            // Parse the body to a DocumentContext
            JsonOrgJsonProvider myJsonProvider = new JsonOrgJsonProvider() {
                @Override
                public Object parse(String jsonStr) throws InvalidJsonException {
                    try {
                        return new StringJSONTokener(jsonStr).nextValue();
                    }
                    catch (JSONException e) {
                        throw new InvalidJsonException(e);
                    }
                }
            };

            JsonOrgMappingProvider myMappingProvider = new JsonOrgMappingProvider();

            Set<Option> options = new HashSet<>();
            // With this option a missing leaf reads as null instead of throwing; for example
            // "$.a.x" on {"a":{}} yields null, while "$.x.y" on {} still throws
            // PathNotFoundException because x is not a leaf.
            options.add(Option.DEFAULT_PATH_LEAF_TO_NULL);
            Configuration conf = Configuration.builder()
                    .jsonProvider(myJsonProvider)
                    .mappingProvider(myMappingProvider)
                    .options(options)
                    .evaluationListener((Collection) null)   // just to make that clear
                    .build();

            if (LOGGER.isDebugEnabled())
                LOGGER.debug(new StringBuilder()
                        .append(methodName)
                        .append(": ")
                        .append("Parsing JSON using ")
                        .append(conf.jsonProvider())
                        .toString());

            try {
                // On success the document is stored at the end of this block; on
                // InvalidJsonException nothing is cached, so every later call in this context
                // parses the same body again.
                json = JsonPath.using(conf).parse(content);
            }
            catch (InvalidJsonException e) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(methodName + ": " + e + "; body=\n" + content, e);
                }
                return null;
            }

            context.put(INPUT_BODY_JSON, json);
        }

        // PathNotFoundException and InvalidPathException are subclasses of JsonPathException, so
        // their catch blocks must stay ahead of the general one or the code will not compile.
        try {
            Object node = json.read(jsonPath);

            // Convert json-path internal/provider org.json type to a standard (JDK or JavaSE) type.
            return toStandardType(node);
        }
        catch (PathNotFoundException e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(methodName + ": jsonPath='" + jsonPath + "'; " + e, e);
            }
            else
                LOGGER.debug(methodName + ": jsonPath='" + jsonPath + "'; " + e);

            return null;
        }
        catch (InvalidPathException e) {
            // Unlike the other two cases, an invalid path expression is logged as a warning; it
            // still returns null.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.warn(methodName + ": jsonPath='" + jsonPath + "'; " + e, e);
            }
            else
                LOGGER.warn(methodName + ": jsonPath='" + jsonPath + "'; " + e);

            return null;
        }
        catch (JsonPathException e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(methodName + ": jsonPath='" + jsonPath + "'; " + e, e);
            }
            else
                LOGGER.debug(methodName + ": jsonPath='" + jsonPath + "'; " + e);
            return null;
        }
    }

    /**
     * Converts an org.json-based JsonPath node value to a standard JDK type:
     * numbers and booleans to their String form, arrays to a List and objects to a Map.
     */
    protected Object toStandardType(Object providerValue)
    {
        if (providerValue == null)
            return null;
        else if (providerValue instanceof String)
            return providerValue;

        // Note: Number (Double, ...) and Boolean map to JSON numbers and JSON booleans.
        if ((providerValue instanceof Number) || (providerValue instanceof Boolean)) {
            // Numbers and booleans become their text form; for example 3 gives "3", 1.5 gives
            // "1.5" and true gives "true".
            return providerValue.toString();
        }
        else if (providerValue instanceof JSONArray) {
            // Convert org.json array to a JDK list
            JSONArray providerArray = (JSONArray) providerValue;
            // org.json's toList also converts nested arrays and objects to Lists and Maps, so the
            // whole subtree comes back as JDK types.
            return providerArray.toList();
        }
        else if (providerValue instanceof JSONObject) {
            /*
            Convert (org.json) provider JSONObject value to JDK value type (java.util.Map, in this case)
             */
            JSONObject providerObject = (JSONObject) providerValue;
            // toMap likewise converts nested values recursively, giving a Map of JDK types for the
            // whole object.
            return providerObject.toMap();
        }
        else
            return providerValue;
    }
}
