package com.braberix.gear;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Turns parsed YAML documents into gears: each top-level entry goes to the first deserializer
 * that handles it.
 */
public class UniStructToGearDeserializer
{
    private static final Class<?> CLASS = UniStructToGearDeserializer.class;
    private static final String CLASS_NAME = CLASS.getName();

    private final List<GearDeserializer> mDeserializers;

    public UniStructToGearDeserializer(List<GearDeserializer> deserializers) {
        // The list is kept, not copied. Its order decides which deserializer gets the first chance
        // at each entry.
        mDeserializers = deserializers;
    }

    /**
     * Returns the gears of all documents, in order; null documents are skipped.
     *
     * @throws IllegalArgumentException if a document is not a map or an entry is not handled
     */
    @SuppressWarnings("unchecked")
    public List<Gear> deserialize(Iterable<Object> yamlRoots) {
        final String method = CLASS_NAME + ".deserialize(Iterable<Object>)";

        List<Gear> gears = new LinkedList<>();
        for (Object root : yamlRoots) {
            // A null document, such as an empty one, contributes no gears.
            if (root == null) {
                continue;
            }
            if (!(root instanceof Map)) {
                throw new IllegalArgumentException(method + ": " +
                        "a document is expected to be a map but got " + root.getClass().getName());
            }
            for (Map.Entry<Object,Object> entry : ((Map<Object,Object>)root).entrySet()) {
                // Keys that are not strings, such as numbers, are turned into text.
                String key = String.valueOf(entry.getKey());
                Object value = entry.getValue();
                List<Gear> list = null;
                for (GearDeserializer deserializer : mDeserializers) {
                    if (value instanceof Map) {
                        list = deserializer.deserialize(0, key, (Map<String,Object>)value);
                    } else if (value instanceof List) {
                        list = deserializer.deserialize(0, key, (List<Object>)value);
                    } else {
                        // A scalar is handed on as {key: value}.
                        Map<String,Object> map = new LinkedHashMap<>();
                        map.put(key, value);
                        list = deserializer.deserialize(0, key, map);
                    }
                    // The first non-null result wins, even an empty list, which then adds no
                    // gears.
                    if (list != null) {
                        break;
                    }
                }
                if (list == null) {
                    // Every top-level entry must be claimed; one unknown key stops the whole load.
                    throw new IllegalArgumentException("Unsupported element for " + key + ": " + value);
                }
                // Gears keep document order, and entry order within each document.
                gears.addAll(list);
            }
        }
        return gears;
    }
}
