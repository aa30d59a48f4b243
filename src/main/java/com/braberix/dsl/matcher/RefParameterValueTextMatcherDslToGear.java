package com.braberix.dsl.matcher;

import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.parms.match.RefParameterValueTextMatcher;

import java.util.List;
import java.util.Map;

/**
 * Deserializes matchers on the value of a defined parameter, e.g.
 * { where: parameter, named: OrderId, matches: "42" }, to gears.
 *
 */
public class RefParameterValueTextMatcherDslToGear extends UniStruct2Gear
{
    /**
     * Only entries whose 'where' is "parameter" (case-insensitive) are claimed; 'named' is
     * required and refers to the parameter bean.
     */
    @Override
    public List<Gear> deserialize(int level,
                                  String name,
                                  Map<String,Object> entry) {

        // This is a direct cast, so a non-string 'where' throws ClassCastException instead of
        // being skipped. A missing 'where' is not claimed.
        String where = (String) entry.get("where");
        if (!"parameter".equalsIgnoreCase(where)) {
            return null;
        }

        Gear ref = new Gear();
        // The reference is by name, so 'named' must equal the gear name of a parameter;
        // ParameterDslToGearBase uses the parameter's name.
        ref.setReference(getRequiredString(entry, "named"));

        Gear gear = new Gear();
        gear.setType(RefParameterValueTextMatcher.class.getName());
        gear.setScope("singleton");
        gear.addProp("parameter", ref);
        populateMatchOp(gear, entry);
        return single(gear);
    }
}
