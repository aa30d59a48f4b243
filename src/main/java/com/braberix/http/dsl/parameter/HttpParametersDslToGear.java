/*
 * Turns DSL parameter definitions into gears by offering each definition to a fixed, ordered chain
 * of converters. The map form of deserialize handles a struct only when its 'is' field equals
 * "parameter", ignoring case. The list form handles a deprecated 'parameters' list whose map
 * entries each hold exactly one name-to-definition pair. Both forms funnel into processParameter,
 * which validates the definition, defaults 'is' and returns the first non-null result from the
 * static converter list. A null return from either deserialize means the input was not handled
 * here.
 */
package com.braberix.http.dsl.parameter;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.dsl.parameter.ConstantParameterDslToGear;
import com.braberix.dsl.parameter.CsvParametersProviderDslToGear;
import com.braberix.dsl.parameter.DateTimeParameterDslToGear;
import com.braberix.dsl.parameter.ListParameterDslToGear;
import com.braberix.dsl.parameter.NumberParameterDslToGear;
import com.braberix.dsl.parameter.ParameterDependentParameterDslToGear;
import com.braberix.dsl.parameter.RandomTokenParameterDslToGear;
import com.braberix.dsl.parameter.ScriptedParameterDslToGear;
import com.braberix.dsl.parameter.SqlParametersProviderDslToGear;
import com.braberix.dsl.parameter.UUIDParameterDslToGear;
import com.braberix.gear.Gear;
import com.braberix.gear.GearDeserializer;
import com.braberix.gear.UniStruct2Gear;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HttpParametersDslToGear extends UniStruct2Gear {
    // -------------------------------------------------------------------------
    // Private constants
    // -------------------------------------------------------------------------
    private static final Class<?> CLASS = HttpParametersDslToGear.class;
    private static final String CLASS_NAME = CLASS.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

    /**
     * Built once in the static initializer and shared by every instance; processParameter only
     * reads it.
     */
    private static final List<GearDeserializer> clDeserializers;
    static {
        clDeserializers = new LinkedList<>();
        // Order matters: the first deserializer that accepts a parameter definition wins

        clDeserializers.add(new HttpUriPathPatternParameterDslToGear());
        clDeserializers.add(new HttpBodyParameterDslToGear());
        // The date-time converter is offered definitions before the remaining HTTP converters, so
        // anything it accepts never reaches them.
        clDeserializers.add(new DateTimeParameterDslToGear());
        clDeserializers.add(new HttpUriQueryParameterDslToGear());
        clDeserializers.add(new HttpUriQueryParametersDslToGear());
        clDeserializers.add(new HttpHeaderParameterDslToGear());
        clDeserializers.add(new HttpUriPathParameterDslToGear());
        clDeserializers.add(new HttpUriParameterDslToGear());
        clDeserializers.add(new HttpCookieParameterDslToGear());
        clDeserializers.add(new HttpUriFragmentParameterDslToGear());
        clDeserializers.add(new HttpUriHostParameterDslToGear());
        clDeserializers.add(new HttpUriPortParameterDslToGear());
        clDeserializers.add(new HttpUriUserInfoParameterDslToGear());

        // Converters from the shared dsl package start here and are tried after the HTTP
        // converters listed above.
        clDeserializers.add(new ParameterDependentParameterDslToGear());

        clDeserializers.add(new RandomTokenParameterDslToGear());
        clDeserializers.add(new NumberParameterDslToGear());
        clDeserializers.add(new ListParameterDslToGear());
        clDeserializers.add(new ScriptedParameterDslToGear());
        clDeserializers.add(new ConstantParameterDslToGear());
        clDeserializers.add(new CsvParametersProviderDslToGear());
        clDeserializers.add(new SqlParametersProviderDslToGear());
        clDeserializers.add(new UUIDParameterDslToGear());
        // The scheme, method and version converters come last, after every shared converter, so
        // they see only definitions no earlier entry accepted.
        clDeserializers.add(new HttpUriSchemeParameterDslToGear());
        clDeserializers.add(new HttpMethodParameterDslToGear());
        clDeserializers.add(new HttpVersionParameterDslToGear());
    }

    // -------------------------------------------------------------------------
    // Public method declared in GearDeserializer
    // -------------------------------------------------------------------------

    @Override
    public List<Gear> deserialize(int level, String keyOfContainer, Map<String, Object> struct) {
        // A missing 'is' gives null, which fails the comparison below, so a struct without 'is' is
        // not handled by this method even though processParameter would default it.
        String parmType = getOptionalString(struct, "is");
        if ("parameter".equalsIgnoreCase(parmType)) {
            // Type of parameter is specified and it is "parameter" to be processed by this deserializer
            return processParameter(level, keyOfContainer, struct);
        }
        else {
            // Null, rather than an empty list, marks this struct as not handled.
            return null; // not processed
        }
    }

    public List<Gear> deserialize(int level, String keyOfContainer, List<Object> containerOfContainers) {
        final String ctxt = CLASS_NAME + ".deserialize(int level, String name, List<Object>)";
        // Only a container key of "parameters", in any letter case, is handled; any other key
        // returns null.
        if (!"parameters".equalsIgnoreCase(keyOfContainer)) {
            return null; // not processed
        }

        // Logged on every call that gets this far, not once per run.
        if (LOGGER.isWarnEnabled()) {
            LOGGER.warn("The 'parameters:' configuration list is deprecated and will be removed in future versions. Just define and use standalone parameter definitions.");
        }

        Map<String, Object> containerOfParmDefs;
        List<Gear> parameterGears;
        List<Gear> allParameterGears = new LinkedList<>();
        for (Object objStructOrId : containerOfContainers) {
            if (objStructOrId instanceof Map) {
                containerOfParmDefs = (Map<String, Object>) objStructOrId;
                // Each map must hold exactly one entry: for example {p1: {...}} is accepted, while
                // an empty map or {a: {...}, b: {...}} throws with the size in the message.
                int count = containerOfParmDefs.size();
                if (count != 1) {
                    String msg = ctxt + ": " + "Expected one element but got " + count;
                    LOGGER.error(msg + "; struct=" + containerOfParmDefs);
                    throw new IllegalArgumentException(msg);
                }

                Map.Entry<String, Object> objEntry = containerOfParmDefs.entrySet().iterator().next();
                // The entry key becomes the parameter name passed down, and the level is raised by
                // one for the nested definition.
                parameterGears = processParameter(level + 1, objEntry.getKey(), objEntry.getValue());
                if (parameterGears != null) {
                    // Gears are collected in list order, so the result keeps the order of the
                    // configuration entries.
                    allParameterGears.addAll(parameterGears);
                }
            }
            else if (objStructOrId instanceof String) {
                // String entries are skipped
            }
            else {
                // Everything else is a problem
                throw new IllegalArgumentException(ctxt + ": " + "Unsupported type='" + objStructOrId.getClass().getName() + "'" +
                        " for name=" + keyOfContainer);
            }
        }

        // Input with no map entries, such as only strings, yields an empty list rather than null.
        return allParameterGears;
    }

    /**
     * Validates one definition and returns the gears from the first converter that accepts it. It
     * throws if the definition is null, is not a map, has a conflicting 'is', or is accepted by no
     * converter. The caller's map is modified in place when 'is' is missing.
     */
    private List<Gear> processParameter(int level, String keyOfContainer, Object objParmDef) {
        final String ctxt = CLASS_NAME + ".processParameter(String name, Object)";

        // Make sure it is not null and it is a Map
        if (objParmDef == null) {
            throw new IllegalArgumentException(ctxt + ": " + "null for parameter definition");
        }
        if (!(objParmDef instanceof Map)) {
            throw new IllegalArgumentException(ctxt + ": " + "parameter definition is expected to be a map but got " +
                    objParmDef.getClass().getName());
        }
        Map<String, Object> structParmDef = (Map<String, Object>) objParmDef;

        // Make sure 'is' attribute is "parameter" to warrant going further
        String parmType = (String) structParmDef.get("is");
        if (parmType != null) {
            // 'is' is compared ignoring case: "PARAMETER" passes, while "variable" throws.
            if (!"parameter".equalsIgnoreCase(parmType)) {
                throw new IllegalArgumentException(ctxt + ": " +
                        "When specified, field '" + "is" + "'" + "' is expected to be '" + "parameter" + "'" +
                        " but got '" + parmType + "'");
            }
        }
        else {
            // Make sure "is" is specified; lazy way is to put it
            structParmDef.put("is", "parameter");
        }

        // Figure out what type of parameter it is
        for (GearDeserializer oneDeserializer : clDeserializers) {
            // Every converter receives the same map, including any 'is' added above, and the loop
            // stops at the first non-null list.
            List<Gear> parameterGears = oneDeserializer.deserialize(level, keyOfContainer, structParmDef);
            if (parameterGears != null) {
                return parameterGears; // processed so done
            }
        }

        // Couldn't process the parameter
        throw new IllegalArgumentException("Unsupported element for " + keyOfContainer + ": " + structParmDef);
    }

}
