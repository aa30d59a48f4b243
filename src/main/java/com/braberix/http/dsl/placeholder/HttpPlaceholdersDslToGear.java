package com.braberix.http.dsl.placeholder;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.config.ListBuilder;
import com.braberix.dsl.placeholder.ContentLengthPlaceholderDslToGear;
import com.braberix.dsl.placeholder.DateTimePlaceholderDslToGear;
import com.braberix.dsl.placeholder.ParameterPlaceholderDslToGear;
import com.braberix.dsl.placeholder.ScriptedPlaceholderDslToGear;
import com.braberix.dsl.placeholder.TextConstantPlaceholderDslToGear;
import com.braberix.dsl.placeholder.UIDPlaceholderDslToGear;
import com.braberix.dsl.placeholder.UUIDPlaceholderDslToGear;
import com.braberix.gear.Gear;
import com.braberix.gear.GearDeserializer;
import com.braberix.gear.UniStruct2Gear;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Deserializes a DSL placeholder configuration model as configured under 'placeholders' to a
 * list of {@link com.braberix.gear.Gear}.
 */
public class HttpPlaceholdersDslToGear extends UniStruct2Gear {
  private static final Class<?> CLASS = HttpPlaceholdersDslToGear.class;
  private static final String CLASS_NAME = CLASS.getName();
  private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

  /**
   * Order matters: each placeholder definition goes to the first deserializer here that returns a
   * non-null list, so an earlier one shadows any later one matching the same definition.
   */
  private static final List<GearDeserializer> clDeserializers;
  static {
    clDeserializers = new LinkedList<>();
    clDeserializers.add(new ParameterPlaceholderDslToGear());
    clDeserializers.add(new HttpHeaderDatePlaceholderDslToGear());
    clDeserializers.add(new ScriptedPlaceholderDslToGear());
    clDeserializers.add(new DateTimePlaceholderDslToGear());
    clDeserializers.add(new TextConstantPlaceholderDslToGear());
    clDeserializers.add(new UUIDPlaceholderDslToGear());
    clDeserializers.add(new UIDPlaceholderDslToGear());
    clDeserializers.add(new ContentLengthPlaceholderDslToGear());
  }

  /**
   * {@inheritDoc}
   */
  public List<Gear> deserialize(int level,
                                String name,
                                Map<String, Object> map) {
    // Placeholders are configured as a list; see the method that takes a list argument.
    return null;
  }

  /**
   * Returns null when the field is not 'placeholders', so callers can try other deserializers;
   * otherwise always returns exactly one list builder gear, even for an empty list.
   */
  public List<Gear> deserialize(int level,
                                String name,
                                List<Object> list) {
    String location = CLASS_NAME + ".deserialize(int level, String name, List<Object>)";
    if ("placeholders".equalsIgnoreCase(name)) {

      // There may be more than one element under 'placeholders'.
      // Each of which is deserialized as a placeholder.
      List<Gear> gears = new LinkedList<>();
      for (Object elem : list) {
        if (elem instanceof Map) {
          Map<String, Object> map = (Map<String, Object>)elem;
          int size = map.size();
          // Each list element must be a single-entry map whose key is the placeholder name; an
          // empty map or one with several keys is rejected.
          if (size != 1) {
            String msg = location + ": Expected one element but got " + size;
            LOGGER.error(msg + "; struct=" + map);
            throw new IllegalArgumentException(msg);
          }

          Map.Entry<String, Object> entry = map.entrySet().iterator().next();
          // The child level is one deeper than the list itself.
          List<Gear> placeholderGears = processPlaceholder(level + 1, entry.getKey(), entry.getValue());
          if (placeholderGears != null) {
            gears.addAll(placeholderGears);
          }
        }

        // A reference to a placeholder gear by its name.
        else if (elem instanceof String) {
          String refName = (String)elem;
          Gear refGear = new Gear();
          refGear.setReference(refName);
          gears.add(refGear);
        }
        else {
          // A null element also ends up here and fails with a NullPointerException from
          // elem.getClass() rather than this message.
          throw new IllegalArgumentException(location + ": "
              + "Unsupported type='" + elem.getClass().getName() + "'"
              + " for name=" + name);
        }
      }

      // The list builder gear takes the field name, so other gears can refer to it as
      // 'placeholders'.
      Gear listGear = new Gear();
      listGear.setName(name);
      listGear.setType(ListBuilder.class.getName());
      listGear.addProp("sourceList", gears);
      listGear.setScope("singleton");

      // A list builder gear for all the placeholder gears.
      return single(listGear);
    }

    return null;
  }

  /**
   * Throws when the definition is null, not a map, has an 'is' value other than 'placeholder', or
   * matches no deserializer; it never returns null.
   */
  private List<Gear> processPlaceholder(int level,
                                        String name,
                                        Object placeholderDef) {
    String location = CLASS_NAME + ".processPlaceholder(String name, Object)";
    if (placeholderDef == null) {
      throw new IllegalArgumentException(location + ": " + "null for placeholder definition");
    }

    // The definition is expected to be a map <String, Object>.
    if (!(placeholderDef instanceof Map)) {
      throw new IllegalArgumentException(location + ": "
          + "placeholder definition is expected to be a map but got " + placeholderDef.getClass().getName());
    }

    // The 'is' field is optional; when present, it must be 'placeholder'.
    @SuppressWarnings({"unchecked"}) Map<String, Object> map = (Map)placeholderDef;
    String placeholderType = (String)map.get("is");
    if (placeholderType != null) {
      if (!"placeholder".equalsIgnoreCase(placeholderType)) {
        throw new IllegalArgumentException(location + ": "
            + "When specified, field '" + "is" + "'" + "' is expected to be '"
            + "placeholder" + "'" + " but got '" + placeholderType + "'");
      }
    }
    else {
      // Everything under 'placeholders' is a placeholder, so mark it as one.
      map.put("is", "placeholder");
    }

    // Look for a match in the list of deserializers.
    for (GearDeserializer deser : clDeserializers) {
      List<Gear> gears = deser.deserialize(level, name, map);
      if (gears != null) {
        return gears;
      }
    }

    throw new IllegalArgumentException("Unsupported element for " + name + ": " + map);
  }

}
