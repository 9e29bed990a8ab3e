/*
 * Holds integer identifiers for attribute resources as compile-time constants, covering font
 * loading and selection, coordinator-layout anchoring, keylines, inset edges and a few others.
 * Code passes them wherever an attribute ID is expected. Because they are static final ints, the
 * compiler may inline the values into callers, so the values must match the resource table built
 * with them.
 */
package app.res.ids;

public abstract class AttrIds {
    public static final int alpha = 2130968627;

    public static final int coordinatorLayoutStyle = 2130968933;

    public static final int font = 2130969137;

    public static final int fontProviderAuthority = 2130969139;

    public static final int fontProviderCerts = 2130969140;

    public static final int fontProviderFetchStrategy = 2130969142;

    public static final int fontProviderFetchTimeout = 2130969143;

    public static final int fontProviderPackage = 2130969144;

    public static final int fontProviderQuery = 2130969145;

    public static final int fontStyle = 2130969147;

    public static final int fontVariationSettings = 2130969148;

    public static final int fontWeight = 2130969149;

    public static final int keylines = 2130969265;

    public static final int layout_anchor = 2130969282;

    public static final int layout_anchorGravity = 2130969283;

    public static final int layout_behavior = 2130969285;

    public static final int layout_dodgeInsetEdges = 2130969334;

    public static final int layout_insetEdge = 2130969345;

    public static final int layout_keyline = 2130969346;

    public static final int statusBarBackground = 2130969743;

    public static final int ttcIndex = 2130969979;
}
