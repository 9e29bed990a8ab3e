/*
 * Holds the single int identifier for lp_unread_message as a static constant.
 */
package app.resources3;

public abstract class PluralsResourceIds {
    public static final int lp_unread_message = 2131820548;
}
