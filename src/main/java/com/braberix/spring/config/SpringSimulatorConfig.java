package com.braberix.spring.config;

import com.apimastery.config.ConfigResource;
import com.apimastery.config.FileConfigNodeLoader;
import com.apimastery.config.FileConfigResource;
import com.apimastery.config.ext.spring.SpringObjectFactory;
import com.braberix.SimulatorConfig;
import com.braberix.config.AppConfig;
import com.braberix.config.AppConfigFactory;
import com.braberix.config.ConfigLevelToFolderStrategy;
import com.braberix.simulator.SimulatorServer;

/**
 * Spring configuration that defines the objects needed for simulator startup,
 * loaded from the simulator-config.xml resource under the "simulatorConfigKey" key.
 * <p>
 *   This class contains an internal factory subclass that uses the config resource
 *   and key of this class.
 * </p>
 *
 * @see SpringSimletConfig
 */
public class SpringSimulatorConfig implements SimulatorConfig {
   private static final String CONFIG_GROUP_NAME = "simulatorConfig";
   static final String CONFIG_KEY = "simulatorConfigKey";
   private static final String CONFIG_FILE_NAME = "simulator-config";
   private static final String CONFIG_FILE_EXTENSION = "xml";

   private static FileConfigNodeLoader CONFIG_LOADER;
   private static ConfigResource RESOURCE;
   /**
    * This factory is null until init runs. Both getFactory and the getters below fail or return
    * null before that.
    */
   private static InternalFactory FACTORY;

   /**
    * Internal factory for the simulator config resource.
    */
   private static class InternalFactory extends SpringObjectFactory {
      InternalFactory() {
         super(CONFIG_GROUP_NAME, RESOURCE, CONFIG_KEY);
      }
   }

   /**
    * Initializes the config loader, the config resource and the internal factory
    * using the given config paths and config level to folder strategy.
    */
   public static void init(String configPaths, ConfigLevelToFolderStrategy configLevelToFolderMapper) {
      // Same order as in SpringSimletConfig: loader, then resource, then factory, because the
      // InternalFactory constructor reads RESOURCE.
      CONFIG_LOADER = new SpringMergeConfigLoader2(configPaths, configLevelToFolderMapper, CONFIG_KEY);
      RESOURCE = new FileConfigResource(CONFIG_FILE_NAME, CONFIG_FILE_EXTENSION, false, CONFIG_LOADER);

      FACTORY = new InternalFactory();
   }

   /**
    * This is package-private so that SpringNettyChannelHandlersFactory can look up its Spring
    * context with the same group and key.
    */
   static SpringObjectFactory getFactory() {
      return FACTORY;
   }

   //--------------
   // Custom impl
   //--------------

   private static final String SIMULATOR_SERVER_OBJECT_KEY = "simulatorServer";

   @Override
   public SimulatorServer getSimulatorServer(AppConfig config) {
      // Both getters resolve their objects from the simulator-config.xml resource under a fixed
      // key, type-checked against the requested interface.
      return (SimulatorServer) FACTORY.getObject(config, SIMULATOR_SERVER_OBJECT_KEY, SimulatorServer.class);
   }

   /**
    * Internal objkeys
    */
   private static final String APP_CONFIG_FACTORY_OBJKEY = "appConfigFactory";

   @Override
   public AppConfigFactory getAppConfigFactory(AppConfig config) {
      return (AppConfigFactory) FACTORY.getObject(config, APP_CONFIG_FACTORY_OBJKEY, AppConfigFactory.class);
   }
}
