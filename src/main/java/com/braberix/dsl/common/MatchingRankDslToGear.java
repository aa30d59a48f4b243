package com.braberix.dsl.common;

import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;

import java.util.List;
import java.util.Map;

/**
 * Deserializes 'matching: {rank: n}' to the 'matchingRank' gear; a simlet with a higher rank is
 * tried first.
 *
 */
public class MatchingRankDslToGear extends UniStruct2Gear
{
    @Override
    public List<Gear> deserialize(int level,
                                  String name,
                                  Map<String,Object> map) {
        Integer rank = getOptionalInteger(map, "rank");
        // A 'matching' entry without 'rank' is left unclaimed for other deserializers.
        if (!"matching".equalsIgnoreCase(name) || rank == null) {
            return null;
        }

        Gear gear = new Gear();
        gear.setName("matchingRank");
        gear.setType(Integer.class.getName());
        gear.setScope("singleton");
        // The Integer bean takes the rank as a text constructor argument, e.g. 5 becomes "5".
        gear.addArg(String.valueOf(rank));
        return single(gear);
    }
}
