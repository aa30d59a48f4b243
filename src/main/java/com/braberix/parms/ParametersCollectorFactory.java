package com.braberix.parms;

import com.braberix.config.AppConfig;

/**
 * Finds the parameters processor of a configuration.
 */
public interface ParametersCollectorFactory {

    /**
     * @return the parameters processor of the configuration, or null if there is none
     */
    ParametersProcessor getParametersCollector(AppConfig config);

}
