/*
 * Holds integer resource identifiers for the dimension values used in fast scrolling and in
 * item-touch dragging and swiping, for lookup through Android resources.
 */
package recyclerview;

public abstract class Dimens {
    public static final int fastscroll_default_thickness = 2131165393;
    public static final int fastscroll_margin = 2131165394;
    public static final int fastscroll_minimum_range = 2131165395;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165422;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165423;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165424;
}
