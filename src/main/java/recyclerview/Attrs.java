/*
 * Holds integer resource identifiers for RecyclerView attributes such as fast-scroll drawables,
 * layout manager, span count and stacking. RecyclerViewStyleable puts these same constants into
 * its styleable array, where they are read by position.
 */
package recyclerview;

public abstract class Attrs {
    public static final int fastScrollEnabled = 2130969097;
    public static final int fastScrollHorizontalThumbDrawable = 2130969098;
    public static final int fastScrollHorizontalTrackDrawable = 2130969099;
    public static final int fastScrollVerticalThumbDrawable = 2130969100;
    public static final int fastScrollVerticalTrackDrawable = 2130969101;
    public static final int layoutManager = 2130969281;
    public static final int recyclerViewStyle = 2130969633;
    public static final int reverseLayout = 2130969640;
    public static final int spanCount = 2130969710;
    public static final int stackFromEnd = 2130969723;
}
