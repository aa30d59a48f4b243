/*
 * Singleton that resolves the template, template renderer and output context builder from the
 * simlet Spring configuration. Each getter looks up a fixed object key with an expected type
 * through SpringSimletConfig.getInstance(). That means SpringSimletConfig.init must have run
 * first.
 */
package com.braberix.spring.config;

import com.braberix.config.AppConfig;
import com.braberix.output.OutputContextBuilder;
import com.braberix.output.OutputRenderingFactory;
import com.braberix.output.Template;
import com.braberix.output.TemplateRenderer;

public class SpringOutputRenderingFactory implements OutputRenderingFactory {
   // Singleton
   private static final SpringOutputRenderingFactory INSTANCE = new SpringOutputRenderingFactory();

   public static SpringOutputRenderingFactory getInstance() {
      return INSTANCE;
   }

   private SpringOutputRenderingFactory() {}

   /**
    * These keys must match the names under which the simlet configuration defines the objects.
    */
   private static final String TEMPLATE_OBJKEY = "template";
   private static final String TEMPLATE_RENDERER_OBJKEY = "templateRenderer";
   private static final String OUTPUT_CTX_BUILDER_OBJKEY = "outputContextBuilder";

   @Override
   public Template getTemplate(AppConfig config) {
      // The expected type is passed to getObject along with the key, and the result is then cast
      // to that same type.
      return (Template) SpringSimletConfig.getInstance().getObject(
         config, TEMPLATE_OBJKEY, Template.class);
   }

   @Override
   public TemplateRenderer getTemplateRenderer(AppConfig config) {
      return (TemplateRenderer) SpringSimletConfig.getInstance().getObject(
         config, TEMPLATE_RENDERER_OBJKEY, TemplateRenderer.class);
   }

   @Override
   public OutputContextBuilder getOutputContextBuilder(AppConfig config) {
      return (OutputContextBuilder) SpringSimletConfig.getInstance().getObject(
         config, OUTPUT_CTX_BUILDER_OBJKEY, OutputContextBuilder.class);
   }
}
