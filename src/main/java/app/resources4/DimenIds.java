/*
 * Holds integer ids for dimension resources in two name groups, compat_ and notification_. They
 * are compile-time constants that the compiler inlines into every class reading them, so an edit
 * here reaches those classes only when they are rebuilt.
 */
package app.resources4;

public abstract class DimenIds {
    /**
     * The compat ids run consecutively from 2131165304 to 2131165310, one per constant in name
     * order.
     */
    public static final int compat_button_inset_horizontal_material = 2131165304;
    public static final int compat_button_inset_vertical_material = 2131165305;
    public static final int compat_button_padding_horizontal_material = 2131165306;
    public static final int compat_button_padding_vertical_material = 2131165307;
    public static final int compat_control_corner_material = 2131165308;
    public static final int compat_notification_large_icon_max_height = 2131165309;
    public static final int compat_notification_large_icon_max_width = 2131165310;
    /**
     * The notification ids are also consecutive, 2131166105 through 2131166119, and follow the
     * alphabetical order of the names.
     */
    public static final int notification_action_icon_size = 2131166105;
    public static final int notification_action_text_size = 2131166106;
    public static final int notification_big_circle_margin = 2131166107;
    public static final int notification_content_margin_start = 2131166108;
    public static final int notification_large_icon_height = 2131166109;
    public static final int notification_large_icon_width = 2131166110;
    public static final int notification_main_column_padding_top = 2131166111;
    public static final int notification_media_narrow_margin = 2131166112;
    public static final int notification_right_icon_size = 2131166113;
    public static final int notification_right_side_padding_top = 2131166114;
    public static final int notification_small_icon_background_padding = 2131166115;
    public static final int notification_small_icon_size_as_large = 2131166116;
    public static final int notification_subtext_size = 2131166117;
    public static final int notification_top_pad = 2131166118;
    public static final int notification_top_pad_large_text = 2131166119;
}
