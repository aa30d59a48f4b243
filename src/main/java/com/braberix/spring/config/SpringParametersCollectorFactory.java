/*
 * Singleton that resolves the parameters collector from the simlet Spring configuration under the
 * key parametersCollector. It relies on SpringSimletConfig.init having run first.
 */
package com.braberix.spring.config;

import com.braberix.config.AppConfig;
import com.braberix.parms.ParametersCollectorFactory;
import com.braberix.parms.ParametersProcessor;

public class SpringParametersCollectorFactory implements ParametersCollectorFactory {
   // Singleton
   private static final SpringParametersCollectorFactory INSTANCE = new SpringParametersCollectorFactory();

   public static SpringParametersCollectorFactory getInstance() {
      return INSTANCE;
   }

   private SpringParametersCollectorFactory() {}

   private static final String PARAMETERS_COLLECTOR_OBJKEY = "parametersCollector";

   @Override
   public ParametersProcessor getParametersCollector(AppConfig config) {
      // Unlike the rendering lookups, this call passes an extra false argument to getObject.
      return (ParametersProcessor) SpringSimletConfig.getInstance().getObject(
         config, PARAMETERS_COLLECTOR_OBJKEY, ParametersProcessor.class, false);
   }
}
