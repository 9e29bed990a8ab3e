/*
 * Holds integer identifiers for style resources: compatibility text appearances for notification
 * text, notification action container and text widgets, and a coordinator layout widget style. As
 * static final ints they may be inlined into callers.
 */
package app.res.ids;

public abstract class StyleIds {
    public static final int TextAppearance_Compat_Notification = 2132017741;

    public static final int TextAppearance_Compat_Notification_Info = 2132017742;

    public static final int TextAppearance_Compat_Notification_Line2 = 2132017744;

    public static final int TextAppearance_Compat_Notification_Time = 2132017747;

    public static final int TextAppearance_Compat_Notification_Title = 2132017749;

    public static final int Widget_Compat_NotificationActionContainer = 2132018120;

    public static final int Widget_Compat_NotificationActionText = 2132018121;

    public static final int Widget_Support_CoordinatorLayout = 2132018431;
}
