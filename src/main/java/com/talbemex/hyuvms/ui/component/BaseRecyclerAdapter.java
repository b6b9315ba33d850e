/*
 * Abstract RecyclerView adapter base that keeps the attached RecyclerView and an item click
 * listener for subclasses; the listener interface has no methods.
 */
package com.talbemex.hyuvms.ui.component;

import android.support.v7.widget.RecyclerView;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<VH> {
    protected RecyclerView recyclerView;
    protected BaseRecyclerAdapter.OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter() {
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Null until the adapter is set on a RecyclerView.
        this.recyclerView = recyclerView;
    }

    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
    }
}
