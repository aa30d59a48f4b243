package com.braberix.content;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named content type; content types with the same name are equal.
 */
public class ContentType {


    // ---------
    // Constants
    // ---------

    /**
     * Content types by name, registered by the constructor.
     */
    private static final Map<String, ContentType> clContentTypes = new ConcurrentHashMap<>();

    public static final ContentType UNKNOWN = new ContentType("unknown");


    // --------
    // Instance
    // --------

    private final String mName;


    // -----------
    // Constructor
    // -----------

    protected ContentType(String name) {
        mName = name;
        // putIfAbsent keeps the first instance of a name. A later one with the same name is equal
        // but not registered.
        clContentTypes.putIfAbsent(name, this);
    }


    // -------
    // Methods
    // -------

    /**
     * @return the registered content type of that name, a new one if none is registered, or
     *         {@link #UNKNOWN} for null
     */
    public static ContentType valueOf(String name) {
        if (name == null) {
            return UNKNOWN;
        }
        ContentType contentType = clContentTypes.get(name);
        // A new name is registered by the constructor, so later lookups return that same instance.
        return (contentType != null) ? contentType : new ContentType(name);
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by name only, so a subclass instance and a ContentType with the same name
        // are equal.
        return (o == this) || ((o instanceof ContentType) && mName.equals(((ContentType) o).mName));
    }

    @Override
    public int hashCode() {
        return mName.hashCode();
    }

    @Override
    public String toString() {
        return mName;
    }

}
