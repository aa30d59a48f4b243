package com.braberix.http.dom;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.context.SimAttribute;
import com.braberix.dom.DomTransformer;
import com.braberix.dom.DomUtils;
import com.braberix.simulation.SimulationContext;
import com.braberix.simulation.SimulationException;
import com.braberix.simulation.SimulationStepBase;

import org.w3c.dom.Document;

/**
 * This simulation step parses the HTTP request body to a Document Object Model (DOM)
 * and puts it into the simulation context.
 *
 * <p>Specifically, this step interfaces {@link SimulationContext} with a
 * {@link com.braberix.dom.DomTransformer DomTransformer} that performs the parsing.</p>
 */
public class ParseHttpBodyToDomSimulationStep extends SimulationStepBase {


    // ---------
    // Constants
    // ---------

    /**
     * Class object for this class.
     */
    private static final Class<?> CLASS = ParseHttpBodyToDomSimulationStep.class;

    /**
     * Class name for this class.
     */
    private static final String CLASS_NAME = CLASS.getName();

    /**
     * Logger for this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

    /**
     * Transformer for parsing the HTTP request body to DOM.
     */
    private DomTransformer mBodyTextToDomTransformer = null;


    // -----------------------
    // Constructor and Methods
    // -----------------------

    /**
     * Construct this simulation step with the specified transformer that parses the
     * HTTP request body.
     *
     * @param parser transformer for parsing the HTTP request body to DOM; must not be null
     */
    public ParseHttpBodyToDomSimulationStep(DomTransformer parser) {
        final String thisMethod = CLASS_NAME + ".ParseHttpBodyToDomSimulationStep(DomTransformer)";

        // Checked here so that doExecute can call the transformer without a null check.
        if (parser == null) {
            throw new IllegalArgumentException(thisMethod + ": " +
                    "invalid null DomTransformer argument");
        }

        mBodyTextToDomTransformer = parser;
    }


    @Override
    protected void doExecute(SimulationContext scontext) throws SimulationException {
        final String thisMethod = CLASS_NAME + ".doExecute(SimulationContext)";

        // Attempt to parse from body text to DOM
        Document inputDoc = null;
        try {
            inputDoc = mBodyTextToDomTransformer.transform(scontext);

            // Inject the parsed request document into the simulation context
            scontext.put(SimAttribute.INPUT, inputDoc);
        } catch (RuntimeException e) {
            final String msg = thisMethod + ": " +
                    "execution will continue with empty input document due to e=" + e;
            // The stack trace is logged only at debug level; the message is logged at error level
            // either way.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.error(msg, e);
            } else {
                LOGGER.error(msg);
            }
            scontext.put(SimAttribute.INPUT, DomUtils.newDocument());
        }
    }


}
