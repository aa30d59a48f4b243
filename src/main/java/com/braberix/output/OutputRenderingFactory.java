package com.braberix.output;

import com.braberix.config.AppConfig;

/**
 * Gives the output components of a simlet config.
 */
public interface OutputRenderingFactory {

  Template getTemplate(AppConfig config);

  TemplateRenderer getTemplateRenderer(AppConfig config);

  /**
   * Its variables are what the template's placeholders read.
   */
  OutputContextBuilder getOutputContextBuilder(AppConfig config);
}
