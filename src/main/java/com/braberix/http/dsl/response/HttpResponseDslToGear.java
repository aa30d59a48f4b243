/*
 * Hands a 'response' field to the first of three response deserializers that accepts its map, then
 * appends the codec gear when one is configured. Any other field name gives null, and a 'response'
 * map that none of them accepts throws IllegalArgumentException.
 */
package com.braberix.http.dsl.response;

import com.braberix.gear.Gear;
import com.braberix.gear.GearDeserializer;
import com.braberix.gear.UniStruct2Gear;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HttpResponseDslToGear extends UniStruct2Gear {
  private static final List<GearDeserializer> clDeserializers;
  static {
    // Order matters: the first deserializer that returns non-null wins, so earlier entries take
    // precedence.
    clDeserializers = new LinkedList<>();
    clDeserializers.add(new HttpResponseGroovyTemplateDslToGear());
    clDeserializers.add(new HttpResponseStubDslToGear());
    clDeserializers.add(new HttpResponseLiftoffTemplateDslToGear());
  }

  public List<Gear> deserialize(int level,
                                String name,
                                Map<String, Object> map) {
    // Only the 'response' field is handled here.
    if (!"response".equalsIgnoreCase(name)) {
      return null;
    }

    // Look for a match in the list of deserializers.
    for (GearDeserializer deser : clDeserializers) {
      // A null result means this deserializer does not handle the map.
      List<Gear> list = deser.deserialize(level + 1, name, map);
      if (list != null) {

        // The codec config is optional.
        List<Gear> codecGears = new HttpResponseCodecDslToGear().deserialize(level + 1, name, map);
        if (codecGears != null) {
          // This adds to the list returned by the deserializer, so that list must be modifiable.
          list.addAll(codecGears);
        }

        return list;
      }
    }
    throw new IllegalArgumentException("Unsupported configuration for '" + name + "' field");
  }
}
