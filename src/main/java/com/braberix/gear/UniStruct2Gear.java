package com.braberix.gear;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the deserializers of parsed YAML (maps, lists, scalars), with helpers to read fields.
 */
public abstract class UniStruct2Gear implements GearDeserializer
{
    private static final Class<?> CLASS = UniStruct2Gear.class;
    private static final String CLASS_NAME = CLASS.getName();

    /** The match operator keys; each maps to the TextMatchOp constant of its upper-case name. */
    private static final String[] MATCH_OPS = {"equals", "contains", "matches"};

    public abstract List<Gear> deserialize(int level, String name, Map<String,Object> map);

    /** Returns a mutable list holding the gear. */
    public static List<Gear> single(Gear gear) {
        // A LinkedList, so callers may append further gears to it.
        List<Gear> list = new LinkedList<>();
        list.add(gear);
        return list;
    }

    /** Returns the field as a String, or null if absent. */
    public static String getOptionalString(Map<String,Object> map, String key) {
        Object value = map.get(key);
        // Any non-null value becomes its toString(), so a YAML number is accepted as text; for
        // example, 8080 gives "8080".
        return (value != null) ? value.toString() : null;
    }

    /**
     * Returns the field as a String.
     *
     * @throws IllegalArgumentException if the field is absent or blank
     */
    public static String getRequiredString(Map<String,Object> map, String key) {
        String value = getOptionalString(map, key);
        // Whitespace-only counts as missing, but the returned value is not trimmed.
        if ((value == null) || (value.trim().length() == 0)) {
            throw new IllegalArgumentException(CLASS_NAME + ".getRequiredString(Map, String): " +
                    "missing or empty '" + key + "' field in " + map);
        }
        return value;
    }

    /** Returns the field as a Map, or null if absent. */
    @SuppressWarnings("unchecked")
    public static Map<String,Object> getOptionalMap(Map<String,Object> map, String key) {
        // The cast checks only for Map; key and value types are not verified.
        return getOptionalValue(map, key, Map.class);
    }

    /** Returns the field as a Boolean, parsing a String; null if absent. */
    public static Boolean getOptionalBoolean(Map<String,Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof String) {
            // Boolean.valueOf gives true only for "true" in any case; "yes" or "1" become false
            // rather than failing.
            return Boolean.valueOf(((String)value).trim());
        }
        return getOptionalValue(map, key, Boolean.class);
    }

    /** Returns the field as an Integer, parsing a String; null if absent. */
    public static Integer getOptionalInteger(Map<String,Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof String) {
            // Text such as "12a", or a number outside the int range, throws NumberFormatException,
            // which is an IllegalArgumentException.
            return Integer.valueOf(((String)value).trim());
        }
        return getOptionalValue(map, key, Integer.class);
    }

    /**
     * Returns the field, or null if absent.
     *
     * @throws IllegalArgumentException if the field is not of the given type
     */
    public static <T> T getOptionalValue(Map<String,Object> map, String key, Class<T> type) {
        Object value = map.get(key);
        if (value == null) {
            return null;
        }
        // A value of the wrong type is not converted; for example, a list where a Map is expected
        // throws.
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException(CLASS_NAME + ".getOptionalValue(Map, String, Class): " +
                    "field '" + key + "' is expected to be " + type.getName() +
                    " but got " + value.getClass().getName());
        }
        return type.cast(value);
    }

    /**
     * Sets the gear's 'matchOp' (EQUALS, CONTAINS or MATCHES) and 'value' from the entry's one
     * operator key (equals, contains or matches, in any case), and 'negate' when given.
     *
     * @throws IllegalArgumentException unless the entry has exactly one operator key with a value
     */
    public static void populateMatchOp(Gear gear, Map<String,Object> entry) {
        final String method = CLASS_NAME + ".populateMatchOp(Gear, Map)";

        String op = null;
        Object value = null;
        // Every field is checked against every operator, so the same operator in two cases, such
        // as 'equals' and 'EQUALS', is caught as a duplicate.
        for (Map.Entry<String,Object> field : entry.entrySet()) {
            for (String matchOp : MATCH_OPS) {
                if (matchOp.equalsIgnoreCase(field.getKey())) {
                    if (op != null) {
                        throw new IllegalArgumentException(method + ": " +
                                "more than one match operator in " + entry);
                    }
                    op = matchOp;
                    value = field.getValue();
                }
            }
        }
        if (op == null) {
            throw new IllegalArgumentException(method + ": " +
                    "missing match operator (equals, contains or matches) in " + entry);
        }
        // An operator key with a null value, such as "equals:" with nothing after it, is rejected
        // here.
        if (value == null) {
            throw new IllegalArgumentException(method + ": " +
                    "missing value for '" + op + "' in " + entry);
        }
        // Locale.ROOT keeps "contains" as CONTAINS under a Turkish default locale, where i would
        // upper-case to a dotted capital.
        gear.addProp("matchOp", op.toUpperCase(Locale.ROOT));
        // The value is always stored as text, so a numeric operand such as 42 becomes "42".
        gear.addProp("value", value.toString());
        gear.addPropIfNotNull("negate", getOptionalBoolean(entry, "negate"));
    }
}
