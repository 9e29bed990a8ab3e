package regex;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Patterns the message store recognises in message text.
 */
public abstract class RegexPatterns {
    public static final Pattern URL = Patterns.WEB_URL;
}
