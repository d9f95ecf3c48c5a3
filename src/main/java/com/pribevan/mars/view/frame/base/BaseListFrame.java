package com.pribevan.mars.view.frame.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A frame whose body is a list ("list_menu"), with an optional hint line ("hintText") above it
 * that shows when shouldShowHint() is true.
 */
public class BaseListFrame extends BaseFrame {
    protected TextView hintText;

    /** Given to each list the frame builds. */
    protected RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    };

    public BaseListFrame(String layoutName, Object[] params) {
        super(layoutName, params);
        hintText = (TextView) findView("hintText");
        if (hintText != null) {
            hintText.setVisibility(shouldShowHint() ? View.VISIBLE : View.GONE);
        }
    }

    protected boolean shouldShowHint() {
        return false;
    }

    /**
     * The list's style, which names its row layout: the layout name, whose row is
     * "<layout>_menu_item".
     */
    protected String getItemStyle() {
        return getLayoutName();
    }

    protected String getDelegateConfig() {
        return getItemStyle();
    }
}
