package app.support;

/** WordCapitalizer contains various methods to capitalize characters in a string. */
public abstract class WordCapitalizer {

	/** Capitalize the first character of each word. */
    public static String capitalizeWords(String str) {
        return capitalizeWordsWithDelimiters(str, null);
    }

	/**
	 * Capitalize the first character of each word.
	 */
    public static String capitalizeWordsWithDelimiters(String str, char[] delimiters) {
        // A null delimiter array means whitespace; an empty array means no delimiters, so the
        // input is returned unchanged.
        int delimLen = (delimiters == null ? -1 : delimiters.length);
        if (str == null || str.length() == 0 || delimLen == 0) {
            return str;
        }
        int strLen = str.length();
        StringBuffer buffer = new StringBuffer(strLen);
        // True at the start so that the first character is title-cased.
        boolean capitalizeNext = true;
        for (int i = 0; i < strLen; i++) {
            char ch = str.charAt(i);

            if (isDelimiter(ch, delimiters)) {
                buffer.append(ch);
                capitalizeNext = true;
            } else if (capitalizeNext) {
                // Only the first character after a delimiter changes; the rest keep their case, so
                // "mcDONALD x" becomes "McDONALD X".
                buffer.append(Character.toTitleCase(ch));
                capitalizeNext = false;
            } else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }

    /** Utility method that returns true if a character is a delimiter. */
    public static boolean isDelimiter(char ch, char[] delimiters) {
        // Null means any whitespace character counts as a delimiter.
        if (delimiters == null) {
            return Character.isWhitespace(ch);
        }
        for (char delimiter : delimiters) {
            if (ch == delimiter) {
                return true;
            }
        }
        return false;
    }
    
}
