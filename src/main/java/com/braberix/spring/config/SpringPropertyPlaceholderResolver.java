package com.braberix.spring.config;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * Spring PropertyPlaceholderConfigurer subtype used to resolve placeholders in
 * component definitions. For now, the impl inherits everything from the base type.
 */
public class SpringPropertyPlaceholderResolver extends PropertyPlaceholderConfigurer {}
