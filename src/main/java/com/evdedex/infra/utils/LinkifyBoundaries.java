package com.evdedex.infra.utils;

/**
 * Tells whether the character at an index may border a linkified phone number or URL: the text's
 * edges and whitespace always may.
 */
public abstract class LinkifyBoundaries {
    public static boolean isPhoneBoundary(CharSequence s, int index) {
        if (index < 0 || index >= s.length()) {
            return true;
        }
        char c = s.charAt(index);
        return !Character.isLetterOrDigit(c) && c != '+' && c != '-';
    }

    public static boolean isUrlBoundary(CharSequence s, int index) {
        if (index < 0 || index >= s.length()) {
            return true;
        }
        char c = s.charAt(index);
        return Character.isWhitespace(c) || c == '(' || c == ')' || c == '<' || c == '>' || c == '"' || c == '\'';
    }
}
