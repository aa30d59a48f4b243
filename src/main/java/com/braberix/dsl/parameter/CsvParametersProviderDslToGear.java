package com.braberix.dsl.parameter;

import com.braberix.dsl.common.FileObjectDslToGear;
import com.braberix.gear.Gear;
import com.braberix.parms.CsvParametersProvider;

import java.util.List;
import java.util.Map;

/**
 * Converts 'csv' parameter (the row of a CSV file picked by another parameter's value) to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * <li>file (required) = CSV file with a header line; a relative path is taken from the simlet folder
 * <li>named (required) = name of the parameter holding the key
 * <li>column (optional) = key column, the first one by default
 * <li>separator (optional) = field separator, ',' by default
 * </ul>
 */
public class CsvParametersProviderDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        return "csv";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gear, Map<String, Object> struct) {
        Gear keyRef = new Gear();
        // 'named' is required and is referenced by gear name, which is the key parameter's own
        // name.
        keyRef.setReference(getRequiredString(struct, "named"));

        gear.setType(CsvParametersProvider.class.getName());
        gear.setScope("singleton");
        // The path is resolved now against this thread's base folder, so conversion must run while
        // that folder is set.
        gear.addProp("file", FileObjectDslToGear.toFileGear(getRequiredString(struct, "file")));
        gear.addProp("keyParameter", keyRef);
        // An absent option adds no property, so the provider's own default applies.
        gear.addPropIfNotNull("keyColumn", getOptionalString(struct, "column"));
        gear.addPropIfNotNull("separator", getOptionalString(struct, "separator"));

        return single(gear);
    }
}
