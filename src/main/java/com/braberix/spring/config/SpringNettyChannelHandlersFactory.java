/*
 * Supplies the channel handler elements for the Netty pipeline by finding them as beans in the
 * Spring application context stored under the simulator config key. setAppConfigFactory must be
 * called before getChannelHandlers, which reads the AppConfig from that factory.
 * SpringSimulatorConfig.init must also have run, because lookupChannelHandlers gets its object
 * factory from there. getChannelHandlers has lookupChannelHandlers collect every
 * ChannelHandlerElement bean from the context and its ancestors. It then sorts them with the
 * shared Ordered comparator and returns a read-only iterator over the sorted array.
 */
package com.braberix.spring.config;

import com.apimastery.config.ext.spring.SpringObjectFactory;
import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.common.type.Ordered;
import com.braberix.common.type.OrderedObjectsComparatorFactory;
import com.braberix.config.AppConfig;
import com.braberix.config.AppConfigFactory;
import com.braberix.config.AppConfigFactoryUser;
import com.braberix.netty.ChannelHandlerElement;
import com.braberix.netty.ChannelHandlersFactory;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.context.support.AbstractApplicationContext;

/**
 * ChannelHandlersFactory impl that returns the ChannelHandlerElements configured in Spring
 * for discovery.
 */
public class SpringNettyChannelHandlersFactory implements ChannelHandlersFactory, AppConfigFactoryUser  {
   // Class
   private static final Class<?> CLASS = SpringNettyChannelHandlersFactory.class;
   /**
    * Used as the prefix of every log and exception message written by lookupChannelHandlers.
    */
   private static final String CLASS_NAME = CLASS.getName();
   // Logger
   private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

   /**
    * AppConfigFactoryUser methods
    */
   private AppConfigFactory mAppConfigFactory = null;

   @Override
   public AppConfigFactory getAppConfigFactory() {
      return mAppConfigFactory;
   }

   @Override
   public void setAppConfigFactory(AppConfigFactory appConfigFactory) {
      this.mAppConfigFactory = appConfigFactory;
   }

   /**
    * ChannelHandlersFactory methods
    */
   private static final Comparator<? super Ordered> HANDLER_COMPARATOR =
      OrderedObjectsComparatorFactory.getUniqueOrderedObjectsComparator();

   @Override
   public Iterator<ChannelHandlerElement> getChannelHandlers() {
      // No caching: each call repeats the Spring lookup, and an IllegalStateException from the
      // lookup reaches the caller.
      List<ChannelHandlerElement> handlerList = lookupChannelHandlers(mAppConfigFactory.getAppConfig());
      final ChannelHandlerElement[] handlers =
         handlerList.toArray(new ChannelHandlerElement[handlerList.size()]);
      // Handler order comes only from this comparator, because the lookup collects beans in
      // whatever order the map returns them.
      Arrays.sort(handlers, HANDLER_COMPARATOR);
      return new Iterator<ChannelHandlerElement>() {
         // Position of the next element, running from 0 up to handlers.length.
         private int _index = 0;
         @Override
         public boolean hasNext() {
            return _index < handlers.length;
         }
         @Override
         public ChannelHandlerElement next() {
            ChannelHandlerElement next = handlers[_index];
            _index++;
            return next;
         }
         @Override
         public void remove() {
            // Rejected because the iterator walks a private array built for this call, so removing
            // from it would affect nothing else.
            throw new UnsupportedOperationException("remove");
         }
      };
   }

   /**
    * Helpers
    */

   private static List<ChannelHandlerElement> lookupChannelHandlers(AppConfig appConfig) {
      final String METHOD = CLASS_NAME + ".lookupChannelHandlers()";
      if (LOGGER.isDebugEnabled()) {
         LOGGER.debug(METHOD + ": entry");
      }

      // This factory is the one created by SpringSimulatorConfig.init, so that init has to run
      // before any lookup.
      SpringObjectFactory factory = SpringSimulatorConfig.getFactory();

      // Lookup configuration mapped to the simulator config key
      Object o = appConfig.getObject(factory, SpringSimulatorConfig.CONFIG_KEY);
      if (o == null) {
         throw new IllegalStateException(METHOD + ": " +
         "configuration not found for" + " cfgGrp='" + factory.getGroupName() + "'" +
             ", cfgKey='" + SpringSimulatorConfig.CONFIG_KEY + "'");
      }
      // The type is checked before the cast so that a wrong object under the key gives a message
      // naming the group and key, not a bare ClassCastException.
      if (!AbstractApplicationContext.class.isAssignableFrom(o.getClass())) {
         throw new IllegalStateException(METHOD + ": " +
         "the configuration found for" + " cfgGrp='" + factory.getGroupName() + "'" +
             ", cfgKey='" + SpringSimulatorConfig.CONFIG_KEY + "'" +
             " is not sub-type of " + AbstractApplicationContext.class);
      }

      AbstractApplicationContext ctx = (AbstractApplicationContext) o;

      // A new list on each call, so the caller owns it and can change it freely.
      List<ChannelHandlerElement> channelHandlers = new LinkedList<ChannelHandlerElement>();

      // Discover the set of ChannelHandlerElement definitions in the context and its ancestors
      Map<String,ChannelHandlerElement> elements =
         BeanFactoryUtils.beansOfTypeIncludingAncestors(ctx, ChannelHandlerElement.class);
      // With a null or empty map the list stays empty and getChannelHandlers returns an iterator
      // whose hasNext is false at once.
      if (elements != null && elements.size() > 0) {
         // Bean names are dropped here; only the handler objects are kept.
         for (Map.Entry<String,ChannelHandlerElement> e : elements.entrySet()) {
            channelHandlers.add(e.getValue());
         }
         if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(METHOD + ": " + "discovered channelHandlers " + channelHandlers);
         }
      }

      if (LOGGER.isDebugEnabled()) {
         LOGGER.debug(METHOD + ": " + "discovered " + channelHandlers.size() +
            " ChannelHandlerElements total");
      }

      return channelHandlers;
   }
}
