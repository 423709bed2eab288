/*
 * Null-safe emptiness and number checks on strings; each negated method inverts its positive
 * check, so null counts as both empty and blank.
 */
package com.evrelin.util;

/**
 * Null-safe string checks. "Empty" means null or zero length; "blank" also counts a string of
 * only whitespace.
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        // trim drops every character up to a space, so a string of only tabs or line breaks also
        // counts as blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * True for a non-negative number written in digits, optionally with a decimal part:
     * "5", "0" and "5.0" pass; null, "", " 5", "-1", "5." and "abc" do not.
     */
    public static boolean isNotEmptyNum(String str) {
        return isNotEmpty(str) && str.matches("[0-9]+(\\.[0-9]+)?");
    }

    /** Returns "" for a blank string, else the string itself. */
    public static String defaultIfBlank(String str) {
        // A string of spaces becomes "", while a non-blank string keeps its surrounding spaces.
        return isBlank(str) ? "" : str;
    }
}
