/*
 * Converts the list under a "matchers" key into one named singleton ListBuilder gear whose
 * sourceList holds the gears produced for the matcher entries. Each map entry is offered to a
 * static chain of per-kind deserializers in fixed order. The first non-null result wins, so the
 * order decides which deserializer claims an entry that several could accept. The map-based
 * overload always returns null; only the list overload does the work.
 */
package com.braberix.http.dsl.matcher;

import com.braberix.config.ListBuilder;
import com.braberix.dsl.matcher.RefParameterValueTextMatcherDslToGear;
import com.braberix.gear.Gear;
import com.braberix.gear.GearDeserializer;
import com.braberix.gear.UniStruct2Gear;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Deserializes a set of HTTP request matchers' DSL to gears.
 *
 */
public class HttpMatchersDslToGear extends UniStruct2Gear
{
    private static final Class<?> CLASS = HttpMatchersDslToGear.class;
    private static final String CLASS_NAME = CLASS.getName();

    /**
     * Shared by all instances and filled once at class load. Order matters because the loop stops
     * at the first non-null result: for example, an entry with both "method" and "header" keys
     * becomes a method matcher.
     */
    private static final List<GearDeserializer> clDeserializers;

    static {
        // Add the element-specific deserializers in the desired runtime
        // chain-of-responsibility order.
        clDeserializers = new LinkedList<>();
        clDeserializers.add(new HttpMethodMatcherDslToGear());
        clDeserializers.add(new HttpHeaderMatcherDslToGear());
        clDeserializers.add(new HttpUriMatcherDslToGear());
        clDeserializers.add(new HttpUriPathMatcherDslToGear());
        clDeserializers.add(new HttpUriPathPatternMatcherDslToGear());
        clDeserializers.add(new HttpUriQueryMatcherDslToGear());
        clDeserializers.add(new HttpBodyMatcherDslToGear());
        clDeserializers.add(new HttpCookieMatcherDslToGear());
        clDeserializers.add(new RefParameterValueTextMatcherDslToGear());
        clDeserializers.add(new HttpUriHostMatcherDslToGear());
        clDeserializers.add(new HttpUriPortMatcherDslToGear());
        clDeserializers.add(new HttpUriSchemeMatcherDslToGear());
        clDeserializers.add(new HttpUriUserInfoMatcherDslToGear());
        clDeserializers.add(new HttpUriFragmentMatcherDslToGear());
    }

    // Construction
    public HttpMatchersDslToGear() {
    }

    // Public operations

    /**
     * Not supported. See {@link #deserialize(int, String, List)} instead.
     */
    @Override
    public List<Gear> deserialize(int level,
                                  String name,
                                  Map<String,Object> entry) {
        return null;
    }

    public List<Gear> deserialize(int level,
                                  String name,
                                  List<Object> entries) {
        final String method = CLASS_NAME +
                ".deserialize(int level, String name, List<Object>)";

        // Any other list name is declined with null, so a surrounding chain can try another
        // deserializer.
        if (!"matchers".equalsIgnoreCase(name)) {
            return null;
        }

        List<Object> matchers = new LinkedList<>();
        for (Object element : entries) {
            if (element instanceof Map) {
                Map<String,Object> entry = (Map<String,Object>) element;
                boolean deserialized = false;
                for (GearDeserializer deserializer : clDeserializers) {
                    // Each entry is passed one level deeper, under the same list name.
                    List<?> list = deserializer.deserialize((level + 1), name, entry);
                    if (list != null) {
                        deserialized = true;
                        // All gears from the winning deserializer are appended, so the result
                        // keeps entry order.
                        matchers.addAll(list);
                        break;
                    }
                }
                // An entry that no deserializer claims aborts the whole conversion rather than
                // being skipped.
                if (!deserialized) {
                    throw new IllegalArgumentException(
                            "Unsupported element for " + name + ": " + entry);
                }
            }
            else {
                // Non-map elements, such as bare strings, are rejected as well.
                throw new IllegalArgumentException(method + ": " +
                        "Unsupported type='" + element.getClass().getName() + "'" +
                        " for name=" + name);
            }
        }

        // Empty input still reaches this point and yields a gear with an empty sourceList.
        Gear gear = new Gear();
        gear.setName(name);
        gear.setType(ListBuilder.class.getName());
        gear.addProp("sourceList", matchers);
        gear.setScope("singleton");

        return single(gear);
    }
}
