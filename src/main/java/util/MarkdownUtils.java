package util;

import java.util.regex.Pattern;

/**
 * Recognises the markdown hyperlinks that agents send: [title](url).
 */
public abstract class MarkdownUtils {
    public static final Pattern HYPERLINK = Pattern.compile("\\[[^\\]]+\\]\\([^)\\s]+\\)");

    public static boolean isMarkdownHyperlink(String text) {
        return text != null && HYPERLINK.matcher(text).find();
    }
}
