package com.braberix.spring.config;

import com.apimastery.config.ConfigResource;
import com.apimastery.config.FileConfigNodeLoader;
import com.apimastery.config.FileConfigResource;
import com.apimastery.config.ext.spring.SpringObjectFactory;
import com.braberix.config.ConfigLevelToFolderStrategy;

/**
 * Spring configuration that defines simlet component objects, loaded from the
 * simlet-config.xml resource.
 *
 * @see SpringSimulatorConfig
 */
public class SpringSimletConfig extends SpringObjectFactory {
   private static final String CONFIG_GROUP_NAME = "simletConfig";
   static final String CONFIG_KEY = "simletConfigKey";
   private static final String CONFIG_FILE_NAME = "simlet-config";
   private static final String CONFIG_FILE_EXTENSION = "xml";

   /**
    * These fields are mutable statics assigned only by init, so every user depends on init being
    * called before first access.
    */
   private static FileConfigNodeLoader CONFIG_LOADER;
   private static ConfigResource RESOURCE;

   /**
    * Initializes the config loader, the config resource and the singleton instance
    * using the given config paths and config level to folder strategy.
    */
   public static void init(String configPaths, ConfigLevelToFolderStrategy configLevelToFolderMapper) {
      // The loader must be built before the resource, and the resource before the instance,
      // because the private constructor reads RESOURCE.
      CONFIG_LOADER = new SpringMergeConfigLoader2(configPaths, configLevelToFolderMapper, CONFIG_KEY);
      RESOURCE = new FileConfigResource(CONFIG_FILE_NAME, CONFIG_FILE_EXTENSION, false, CONFIG_LOADER);

      // getInstance returns null until init runs, and each later call to init replaces the
      // instance.
      INSTANCE = new SpringSimletConfig();
   }

   // Singleton
   private static SpringSimletConfig INSTANCE;
   public static SpringSimletConfig getInstance() {
      return INSTANCE;
   }

   // Defined as singleton
   private SpringSimletConfig() {
      // The group name, resource and key tie this factory to the simlet-config.xml resource.
      super(CONFIG_GROUP_NAME, RESOURCE, CONFIG_KEY);
   }
}
