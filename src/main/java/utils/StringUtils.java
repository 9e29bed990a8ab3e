package utils;

/**
 * String checks of the SDK.
 */
public abstract class StringUtils {
    /** True for null, empty or whitespace only. */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
