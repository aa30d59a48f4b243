package com.braberix.dsl.parameter;

import com.braberix.gear.Gear;
import com.braberix.parms.SqlParametersProvider;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Converts 'sql' parameter (the first row of a JDBC query) to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * <li>url (required) = JDBC URL
 * <li>query (required) = SQL query; each '?' is bound to a parameter of 'named', in order
 * <li>user, password, driver (optional)
 * <li>named (optional) = a parameter name or a list of them
 * </ul>
 */
public class SqlParametersProviderDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        return "sql";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gear, Map<String, Object> struct) {
        gear.setType(SqlParametersProvider.class.getName());
        gear.setScope("singleton");
        gear.addProp("url", getRequiredString(struct, "url"));
        gear.addPropIfNotNull("user", getOptionalString(struct, "user"));
        gear.addPropIfNotNull("password", getOptionalString(struct, "password"));
        gear.addPropIfNotNull("driverClassName", getOptionalString(struct, "driver"));
        gear.addProp("query", getRequiredString(struct, "query"));

        // Without 'named' no queryParameters property is added.
        Object named = struct.get("named");
        if (named != null) {
            // A single name is wrapped, so 'named: OrderId' and 'named: [OrderId]' give the same
            // one-element list. List order decides which '?' each parameter binds.
            List<?> names = (named instanceof List) ? (List<?>) named : Collections.singletonList(named);
            List<Gear> refs = new LinkedList<>();
            for (Object name : names) {
                Gear ref = new Gear();
                // Non-string names pass as text, e.g. 5 becomes "5".
                ref.setReference(String.valueOf(name));
                refs.add(ref);
            }
            gear.addProp("queryParameters", refs);
        }

        return single(gear);
    }
}
