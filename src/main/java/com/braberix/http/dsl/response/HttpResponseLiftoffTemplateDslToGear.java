package com.braberix.http.dsl.response;

/**
 * Deserialize HTTP response config for a 'liftoff' template; it has the same syntax and runtime
 * as the 'simula' template.
 */
public class HttpResponseLiftoffTemplateDslToGear extends HttpResponseGroovyTemplateDslToGear {

  /**
   * Compared to 'template' ignoring case, so "Liftoff" also selects this deserializer.
   */
  public static final String TEMPLATE_KIND = "liftoff";

  @Override
  protected String getTemplateKind() {
    return TEMPLATE_KIND;
  }
}
