package com.braberix.dsl.common;

import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Deserializes 'scriptExecutor: {lang: groovy}'. Groovy is the only script language, so the entry
 * produces no gear; any other language is rejected.
 *
 */
public class ScriptExecutorDslToGear extends UniStruct2Gear
{
    private static final Class<?> CLASS = ScriptExecutorDslToGear.class;
    private static final String CLASS_NAME = CLASS.getName();

    /**
     * A missing 'lang' is rejected too, because equalsIgnoreCase(null) is false, and the message
     * then shows 'null'. The empty list, unlike null, marks the entry as handled.
     */
    @Override
    public List<Gear> deserialize(int level,
                                  String name,
                                  Map<String,Object> map) {
        final String method = CLASS_NAME + ".deserialize(int level, String name, Map<String,Object>)";

        if (!"scriptExecutor".equalsIgnoreCase(name)) {
            return null;
        }
        String lang = getOptionalString(map, "lang");
        if (!"groovy".equalsIgnoreCase(lang)) {
            throw new IllegalArgumentException(method + ": " +
                    "'lang' is expected to be 'groovy' but got '" + lang + "'");
        }
        // Claimed, nothing to add.
        return new LinkedList<>();
    }
}
