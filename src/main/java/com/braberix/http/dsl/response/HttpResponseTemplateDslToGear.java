package com.braberix.http.dsl.response;

import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;

import java.util.List;
import java.util.Map;

/**
 * Base of the template response deserializers: claims a response whose 'template' is
 * {@link #getTemplateKind()} (compared ignoring case).
 */
public abstract class HttpResponseTemplateDslToGear extends UniStruct2Gear {

  /**
   * The 'template' value this subclass handles, compared ignoring case.
   */
  protected abstract String getTemplateKind();

  protected abstract List<Gear> doDeserialize(int level,
                                              Map<String, Object> map);

  @Override
  public List<Gear> deserialize(int level,
                                String name,
                                Map<String, Object> map) {
    // equalsIgnoreCase(null) is false, so a config with no 'template' gives null here.
    if (!getTemplateKind().equalsIgnoreCase(getOptionalString(map, "template"))) {
      return null;
    }
    return doDeserialize(level, map);
  }
}
