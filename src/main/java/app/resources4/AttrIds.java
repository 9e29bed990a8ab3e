/*
 * Holds integer ids for style attributes as compile-time constants. Each is a static final int set
 * from a literal, so the compiler copies its value into every class that reads it; a changed
 * number here takes effect there only after those classes are recompiled. The class is abstract
 * and has no instance members.
 */
package app.resources4;

public abstract class AttrIds {
    public static final int alpha = 2130968627;

    public static final int font = 2130969137;
    public static final int fontProviderAuthority = 2130969139;
    public static final int fontProviderCerts = 2130969140;
    public static final int fontProviderFallbackQuery = 2130969141;
    public static final int fontProviderFetchStrategy = 2130969142;
    public static final int fontProviderFetchTimeout = 2130969143;
    public static final int fontProviderPackage = 2130969144;
    public static final int fontProviderQuery = 2130969145;
    public static final int fontProviderSystemFontFamily = 2130969146;
    public static final int fontStyle = 2130969147;
    public static final int fontVariationSettings = 2130969148;
    public static final int fontWeight = 2130969149;
    public static final int lStar = 2130969266;
    public static final int nestedScrollViewStyle = 2130969535;
    public static final int queryPatterns = 2130969620;
    public static final int shortcutMatchRequired = 2130969681;
    public static final int ttcIndex = 2130969979;
}
