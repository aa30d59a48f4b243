package com.braberix.input;

import com.braberix.config.AppConfig;

/**
 * Gives the input matcher of a configuration.
 */
public interface InputMatcherConfig {

    /**
     * The application config is supplied by the caller on each call.
     */
    InputMatcher<?> getInputMatcher(AppConfig appCfg);

}
