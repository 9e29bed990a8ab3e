package com.evdedex.infra.ui.view.header;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter class to display Sticky headers in a {@link androidx.recyclerview.widget.RecyclerView}
 *
 * @param <VH> A subclass of {@link androidx.recyclerview.widget.RecyclerView.ViewHolder} to represent a header.
 */
public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {

}
