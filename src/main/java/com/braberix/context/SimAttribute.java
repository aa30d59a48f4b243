package com.braberix.context;

/**
 * Key of a {@link Context} attribute.
 */
public interface SimAttribute {


    // ---------
    // Constants
    // ---------

    /**
     * The input message as a DOM: for HTTP, the {@code <http_request>} Document.
     */
    SimAttributeEnum INPUT = new SimAttributeEnum("braberix.input");

    /**
     * Content type of the input body, as a String name or a {@link com.braberix.content.ContentType}.
     */
    SimAttributeEnum INPUT_CONTENT_TYPE = new SimAttributeEnum("braberix.input.content_type");

    /**
     * Parameter values by name, a {@code Map<String,Object>} filled by the parameters processor.
     */
    SimAttributeEnum PARAMETERS = new SimAttributeEnum("braberix.parameters");

    /**
     * The AppConfig of the matched simlet.
     */
    SimAttributeEnum SIMLET_CONFIG = new SimAttributeEnum("braberix.simlet.config");


    // -------
    // Methods
    // -------

    /**
     * @return the attribute name
     */
    String getName();

}
