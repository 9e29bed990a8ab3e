/*
 * Pairs the RecyclerView attribute array with index constants, so that a TypedArray obtained with
 * that array can be read at each named position.
 */
package recyclerview;

public abstract class RecyclerViewStyleable {
    public static final int RecyclerView_android_clipToPadding = 1;
    public static final int RecyclerView_android_descendantFocusability = 2;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_fastScrollEnabled = 3;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static final int RecyclerView_layoutManager = 8;
    public static final int RecyclerView_reverseLayout = 9;
    public static final int RecyclerView_spanCount = 10;
    public static final int RecyclerView_stackFromEnd = 11;
    /**
     * Positions must match the index constants. Entries 0 to 2 are platform attribute ids for
     * orientation, clipToPadding and descendantFocusability, and entries 3 to 11 are the Attrs
     * values in the order of constants 3 to 11. The values stay in ascending order, as
     * styled-attribute lookup expects, so inserting or reordering entries means renumbering every
     * index.
     */
    public static final int[] RecyclerView = {16842948, 16842987, 16842993, Attrs.fastScrollEnabled, Attrs.fastScrollHorizontalThumbDrawable, Attrs.fastScrollHorizontalTrackDrawable, Attrs.fastScrollVerticalThumbDrawable, Attrs.fastScrollVerticalTrackDrawable, Attrs.layoutManager, Attrs.reverseLayout, Attrs.spanCount, Attrs.stackFromEnd};
}
