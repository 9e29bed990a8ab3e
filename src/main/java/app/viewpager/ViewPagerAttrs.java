/*
 * Holds a one-entry attribute id array and the index of its sole entry.
 */
package app.viewpager;

public abstract class ViewPagerAttrs {
    public static final int[] ViewPager2 = {16842948};
    public static final int ViewPager2_android_orientation = 0;
}
