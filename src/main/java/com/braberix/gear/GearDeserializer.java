package com.braberix.gear;

import java.util.List;
import java.util.Map;

/**
 * Turns one named DSL element into gears. A null result means the element is not handled here.
 */
public interface GearDeserializer
{
    List<Gear> deserialize(int level, String name, Map<String,Object> map);

    /**
     * Elements whose value is a list are not handled unless a deserializer overrides this.
     */
    default List<Gear> deserialize(int level, String name, List<Object> list) {
        return null;
    }
}
