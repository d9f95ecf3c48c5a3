/*
 * Wraps a row view with setters that find a child by its id name through UjTools.GetResourceId.
 * Each setter skips silently when the id is 0 or the row lacks that view.
 */
package com.pribevan.mars.view.rview.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.core.common.utils.UjTools;

/**
 * A row's views, looked up by their id names.
 */
public class UJRViewHolder extends RecyclerView.ViewHolder {
    public UJRViewHolder(View itemView) {
        super(itemView);
    }

    /** The row's view with this id name, or null when there is none. */
    public View getView(String idName) {
        int id = UjTools.GetResourceId("id", idName);
        // An id of 0 is treated as missing. findViewById also yields null when this row has no
        // view with the id.
        return id == 0 ? null : itemView.findViewById(id);
    }

    public void setImageResource(String idName, int resId) {
        // The cast fails if the named view is not an ImageView, while a null result passes through
        // to the check below.
        ImageView view = (ImageView) getView(idName);
        if (view != null) {
            view.setImageResource(resId);
        }
    }

    public void setText(String idName, CharSequence text) {
        TextView view = (TextView) getView(idName);
        if (view != null) {
            view.setText(text);
        }
    }

    public void setVisibility(String idName, int visibility) {
        View view = getView(idName);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setButtonOnTouchListener(String idName, View.OnTouchListener listener) {
        View view = getView(idName);
        if (view != null) {
            view.setOnTouchListener(listener);
        }
    }
}
