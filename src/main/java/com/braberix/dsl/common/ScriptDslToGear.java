package com.braberix.dsl.common;

import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.groovy.GroovyScript;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Deserializes 'script: code' or 'script: {source: code | file: path, lang: groovy}' to the
 * 'script' gear, a Groovy script run for each matched request before rendering. A relative file
 * path is taken from the simlet folder.
 *
 */
public class ScriptDslToGear extends UniStruct2Gear
{
    private static final Class<?> CLASS = ScriptDslToGear.class;
    private static final String CLASS_NAME = CLASS.getName();

    @Override
    public List<Gear> deserialize(int level,
                                  String name,
                                  Map<String,Object> map) {
        final String method = CLASS_NAME + ".deserialize(int level, String name, Map<String,Object>)";

        if (!"script".equalsIgnoreCase(name)) {
            return null;
        }
        String lang = getOptionalString(map, "lang");
        // No 'lang' means groovy. Any other value throws rather than leaving the entry to another
        // deserializer.
        if ((lang != null) && !"groovy".equalsIgnoreCase(lang)) {
            throw new IllegalArgumentException(method + ": " +
                    "'lang' is expected to be 'groovy' but got '" + lang + "'");
        }

        // The scalar form arrives as {script: code}.
        String source = getOptionalString(map, "source");
        // Precedence is 'source', then 'file', then the scalar form. A file is read now as UTF-8
        // from the path resolved against this thread's base folder.
        if (source == null) {
            String file = getOptionalString(map, "file");
            source = (file != null)
                    ? new String(FileObjectDslToGear.readAllBytes(FileObjectDslToGear.resolve(file)),
                                 StandardCharsets.UTF_8)
                    : getOptionalString(map, name);
        }
        // Reached only when none of the three forms gives text.
        if (source == null) {
            throw new IllegalArgumentException(method + ": " + "expected 'source' or 'file' but got " + map);
        }
        Gear gear = new Gear();
        gear.setName("script");
        gear.setType(GroovyScript.class.getName());
        gear.setScope("singleton");
        gear.addProp("source", source);
        return single(gear);
    }
}
