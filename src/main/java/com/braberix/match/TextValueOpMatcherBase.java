package com.braberix.match;

/**
 * A matcher that compares a text with a configured value by a {@link TextMatchOp}.
 */
public abstract class TextValueOpMatcherBase extends MatcherBase {

    /**
     * Both fields are null until set; the no-argument constructor gives no default operation.
     */
    private TextMatchOp mMatchOp = null;
    private String mValue = null;

    public TextValueOpMatcherBase() {}

    public TextValueOpMatcherBase(TextMatchOp matchOp, String value) {
        setMatchOp(matchOp);
        setValue(value);
    }

    /**
     * @param matchOpName name of a built-in operation, see {@link TextMatchOp#forName(String)}
     */
    public TextValueOpMatcherBase(String matchOpName, String value) {
        // An unknown name throws IllegalArgumentException before any field is stored.
        this(TextMatchOp.forName(matchOpName), value);
    }

    public TextMatchOp getMatchOp() { return mMatchOp; }

    public void setMatchOp(TextMatchOp matchOp) { mMatchOp = matchOp; }

    public String getValue() { return mValue; }

    /**
     * Checks the value with {@link #validateValue(String)}, then stores it.
     */
    public void setValue(String value) {
        // Validation runs before the assignment, so a rejected value leaves the previous one in
        // place.
        validateValue(value);
        mValue = value;
    }

    /**
     * Accepts any value; subclasses override to reject values.
     */
    protected void validateValue(String value) throws IllegalArgumentException {
    }

}
