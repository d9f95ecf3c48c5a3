package com.pribevan.mars.view.rview.base;

/**
 * Draws one kind of row of a UJRViewAdapterBase: the row layout and how an item fills it.
 */
public abstract class UJRViewItemDelegate<T> {
    /** The row layout's resource id. */
    public abstract int getItemViewLayoutId();

    public abstract void fillItem(UJRViewHolder holder, T item, int position);

    /** Whether this delegate draws the item; the adapter uses the first that does. */
    public boolean isForViewType(T item, int position) {
        return true;
    }
}
