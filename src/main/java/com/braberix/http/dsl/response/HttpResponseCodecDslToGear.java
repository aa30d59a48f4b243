/*
 * Builds an output-codec gear from the optional 'codec' map of a response definition. The gear
 * names abstract.outputCodecConfig as its parent and only gets properties whose values are present
 * in the config. Response size limits are read from a nested 'response' map.
 */
package com.braberix.http.dsl.response;

import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;

import java.util.List;
import java.util.Map;

public class HttpResponseCodecDslToGear extends UniStruct2Gear {

  public List<Gear> deserialize(int level,
                                String name,
                                Map<String, Object> map) {

    Map<String, Object> config = getOptionalMap(map, "codec");
    // No 'codec' key means no gear, and the caller then adds nothing.
    if (config == null) {
      return null;
    }

    Gear codecGear = new Gear();
    codecGear.setName("outputCodecConfig");
    codecGear.setParent("abstract.outputCodecConfig");
    codecGear.setScope("prototype");

    // Config keys and property names differ, for example 'transferEncoding' becomes
    // applyTransferEncoding; a missing key adds no property.
    codecGear.addPropIfNotNull("alwaysCloseConnection", getOptionalBoolean(config, "alwaysCloseConnection"));
    codecGear.addPropIfNotNull("applyTransferEncoding", getOptionalString(config, "transferEncoding"));
    codecGear.addPropIfNotNull("applyContentEncoding", getOptionalString(config, "contentEncoding"));
    codecGear.addPropIfNotNull("applyServerName", getOptionalString(config, "serverName"));
    codecGear.addPropIfNotNull("setDateWhenMissing", getOptionalBoolean(config, "setDateWhenMissing"));
    codecGear.addPropIfNotNull("setDateWhenPresent", getOptionalBoolean(config, "setDateWhenPresent"));

    // Limits here get a 'response' prefix, so codec.response.maxHeaderBytes becomes
    // responseMaxHeaderBytes.
    Map<String, Object> innerMap = getOptionalMap(config, "response");
    if (innerMap != null) {
      codecGear.addPropIfNotNull("responseMaxInitialLineBytes", getOptionalInteger(innerMap, "maxInitialLineBytes"));
      codecGear.addPropIfNotNull("responseMaxHeaderBytes", getOptionalInteger(innerMap, "maxHeaderBytes"));
      codecGear.addPropIfNotNull("responseMaxChunkBytes", getOptionalInteger(innerMap, "maxChunkBytes"));
      codecGear.addPropIfNotNull("responseMaxContentBytes", getOptionalInteger(innerMap, "maxContentBytes"));
    }

    return single(codecGear);
  }
}
