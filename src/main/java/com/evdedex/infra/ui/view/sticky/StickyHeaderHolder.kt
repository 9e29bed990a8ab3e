package com.evdedex.infra.ui.view.sticky

import android.view.View

/**
 * Tells which item positions hold sticky headers.
 */
interface StickyHeaderHolder {

    /**
     * Method to indicate whether passed item is header
     * @param itemPosition index of the item
     * @return true if view type needs to be sticky, false otherwise
     */
    fun isHeaderPosition(itemPosition: Int): Boolean

    /**
     * interface for adjusting header view contents and/or position dynamically.
     */
    interface ViewDecorator {
        /**
         * called when the sticky header is attached.
         * @param stickyHeader item view that represents sticky header
         */
        fun onStickyHeaderAttached(stickyHeader: View)

        /**
         * called when the sticky header is bound to a new position.
         * @param stickyHeader item view that represents sticky header
         * @param headerPosition Position corresponding to item that has been just bound to the sticky view
         */
        fun onStickyHeaderBound(stickyHeader: View, headerPosition: Int)
    }
}
