package com.braberix.match;

/**
 * A text comparison. The built-in operations are the constants {@link #EQUALS},
 * {@link #CONTAINS} and {@link #MATCHES}; the constructor is protected, so a Spring property
 * value such as "MATCHES" resolves to the constant of that name.
 */
public abstract class TextMatchOp {


    // ---------
    // Constants
    // ---------

    private static final Class<?> CLASS = TextMatchOp.class;
    private static final String CLASS_NAME = CLASS.getName();

    /**
     * The value equals the expected text; a null value equals only null.
     */
    public static final TextMatchOp EQUALS = new TextMatchOp("equals") {
        @Override
        public boolean match(String valueToMatch, String expected) {
            return (valueToMatch == null) ? (expected == null) : valueToMatch.equals(expected);
        }
    };

    /**
     * The value contains the expected text.
     */
    public static final TextMatchOp CONTAINS = new TextMatchOp("contains") {
        @Override
        public boolean match(String valueToMatch, String expected) {
            // A null on either side never matches. An empty expected text matches any non-null
            // value.
            return (valueToMatch != null) && (expected != null) && valueToMatch.contains(expected);
        }
    };

    /**
     * The whole value matches the expected regular expression.
     */
    public static final TextMatchOp MATCHES = new TextMatchOp("matches") {
        @Override
        public boolean match(String valueToMatch, String expected) {
            // The regex must cover the whole value: "abc" does not match "b", but it matches
            // ".*b.*". A bad pattern throws PatternSyntaxException here, at match time.
            return (valueToMatch != null) && (expected != null) && valueToMatch.matches(expected);
        }
    };

    /**
     * forName looks only at these three; instances made through the protected constructor are not
     * found by name.
     */
    private static final TextMatchOp[] BUILT_INS = { EQUALS, CONTAINS, MATCHES };


    // --------
    // Instance
    // --------

    private final String mName;


    // -----------
    // Constructor
    // -----------

    protected TextMatchOp(String name) {
        mName = name;
    }


    // -------
    // Methods
    // -------

    /**
     * @return the built-in operation of that name, ignoring case (e.g. "matches")
     * @throws IllegalArgumentException for an unknown name
     */
    public static TextMatchOp forName(String name) {
        for (TextMatchOp op : BUILT_INS) {
            // equalsIgnoreCase is false for null, so a null name ends in the exception below.
            if (op.getName().equalsIgnoreCase(name)) {
                return op;
            }
        }
        throw new IllegalArgumentException(CLASS_NAME + ".forName(String name): "
            + "unknown match operation '" + name + "'");
    }

    public String getName() {
        return mName;
    }

    /**
     * @param valueToMatch the actual value, may be null
     * @param expected the configured value
     */
    public abstract boolean match(String valueToMatch, String expected);

    @Override
    public String toString() {
        return mName;
    }

}
