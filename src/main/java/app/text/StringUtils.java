/*
 * Two null-safe emptiness tests. isBlank is the looser one: a single space counts as blank but not
 * as empty.
 */
package app.text;

/**
 * Null-safe text checks.
 */
public final class StringUtils {
    /**
     * True for null or "".
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * True for null, "" or only whitespace.
     */
    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }
}
