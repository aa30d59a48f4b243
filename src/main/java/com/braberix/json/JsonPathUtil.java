package com.braberix.json;

/**
 * Tells the simlet JsonPath form (a '.'-prefixed path such as {@code .order.id}) from an XPath.
 */
public class JsonPathUtil {

    /**
     * @return true if the trimmed text starts with '.' and is not an XPath such as {@code .},
     *         {@code ..}, {@code ./x}, {@code ../x} or {@code .//x}; a '$'-prefixed path is not
     *         accepted (the JSON body parameter takes only the '.' form)
     */
    public static boolean isJsonPath(String s) {
        if (s == null) {
            return false;
        }
        // Surrounding whitespace is ignored, so " .order.id" counts as a JsonPath.
        String path = s.trim();
        // ".//x" fails the "./" test, and "$.a" fails the first test.
        return path.startsWith(".")
            && !path.equals(".") && !path.equals("..")
            && !path.startsWith("./") && !path.startsWith("../");
    }

}
