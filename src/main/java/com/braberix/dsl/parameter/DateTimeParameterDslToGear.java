package com.braberix.dsl.parameter;

import com.braberix.gear.Gear;
import com.braberix.output.formatter.DateValueFormatter;
import com.braberix.parms.DateTimeParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts 'dateTime' parameter to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * <li>format (optional) = SimpleDateFormat pattern; ISO-8601 by default
 * <li>timezone (optional) = time zone ID
 * <li>locale (optional) = locale, e.g. en or en_US
 * </ul>
 */
public class DateTimeParameterDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        return "dateTime";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gear, Map<String, Object> struct) {
        gear.setType(DateTimeParameter.class.getName());
        gear.setScope("singleton");
        // The formatter is an inner gear, given no name or scope of its own.
        gear.addProp("formatter", toFormatterGear(struct));

        return single(gear);
    }

    // -------------------------------------------------------------------------
    // Public helper
    // -------------------------------------------------------------------------

    /**
     * Returns an inner DateValueFormatter gear from 'format', 'timezone' and 'locale'.
     */
    public static Gear toFormatterGear(Map<String, Object> struct) {
        // Public so other deserializers can reuse these three fields. Each absent field adds no
        // property, leaving the formatter's default in place.
        Gear formatter = new Gear();
        formatter.setType(DateValueFormatter.class.getName());
        // The DSL keys differ from the property names: format sets pattern and timezone sets
        // timeZoneID.
        formatter.addPropIfNotNull("pattern", getOptionalString(struct, "format"));
        formatter.addPropIfNotNull("timeZoneID", getOptionalString(struct, "timezone"));
        formatter.addPropIfNotNull("locale", getOptionalString(struct, "locale"));
        return formatter;
    }
}
