package util;

import java.util.regex.Pattern;

/**
 * Recognises the markdown hyperlinks that agents send: [title](url), and the markdown that
 * controller messages may hold (code, bold, italic, links).
 */
public abstract class MarkdownUtils {
    public static final Pattern HYPERLINK = Pattern.compile("\\[[^\\]]+\\]\\([^)\\s]+\\)");

    public static boolean isMarkdownHyperlink(String text) {
        return text != null && HYPERLINK.matcher(text).find();
    }

    public static final Pattern CODE = Pattern.compile("`([^`]+)`");
    public static final Pattern BOLD = Pattern.compile("\\*\\*(?!\\s)(.+?)(?<!\\s)\\*\\*");
    public static final Pattern ITALIC = Pattern.compile("(?<![\\w*])([*_])(?!\\s)([^*_]+?)(?<!\\s)\\1(?![\\w*])");

    /** Whether the text holds markdown that MarkdownRenderer renders. */
    public static boolean isMarkdown(String text) {
        return text != null && (HYPERLINK.matcher(text).find() || CODE.matcher(text).find()
                || BOLD.matcher(text).find() || ITALIC.matcher(text).find());
    }
}
