package com.pribevan.mars.view.frame.base;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.UiManager;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;

/**
 * One SDK screen: its layout, inflated by name through the SDK's themed inflater, with the title
 * bar every layout carries (titleBar, titleText, btnBack, btnClose). UiManager puts the view on
 * the overlay and drives the frame through the public perform* methods.
 *
 * The frames name their hooks in several ways, and each frame overrides one name of a set, so
 * every step calls all the names of its set: build (initView, bindViews, refreshView), params
 * (onParamsChanged, updateParams, onDataChanged), show (onShow, onRefresh) and discard (onClose,
 * onDestroyView, onDestroy). The constructor calls no hook: subclass fields are not set yet, and
 * each frame starts its build with its last constructor call (initFrame).
 */
public class BaseFrame {
    /** Clicks on wrapped listeners closer together than this are dropped. */
    private static final long CLICK_INTERVAL_MS = 500;

    private final String layoutName;
    protected View rootView;
    protected Object[] params;
    protected View titleBar;
    protected TextView titleText;
    protected ImageButton backButton;
    protected ImageButton closeButton;
    private long lastClickTime = 0;

    public BaseFrame(String layoutName, Object[] params) {
        this.layoutName = layoutName;
        this.params = params;
        int layoutId = UjTools.GetResourceId("layout", layoutName);
        if (layoutId == 0) {
            UjLog.LogErr("BaseFrame: layout not found: " + layoutName);
        }
        rootView = MarsMain.Instance().LayoutInflater().inflate(layoutId, null, false);
        // The screen takes every touch, so none reaches the game under the overlay.
        rootView.setClickable(true);

        titleBar = findView("titleBar");
        titleText = (TextView) findView("titleText");
        backButton = (ImageButton) findView("btnBack");
        closeButton = (ImageButton) findView("btnClose");
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A frame that cannot go back returns to the game.
                    if (canGoBack()) {
                        UiManager.getInstance().closeCurrentView();
                    } else {
                        UiManager.getInstance().closeAllPages();
                    }
                }
            });
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiManager.getInstance().closeAllPages();
                }
            });
        }
    }

    //region Build entry point

    protected void initFrame() {
        initView();
        bindViews();
        refreshView();
    }

    //endregion

    //region Hooks

    protected void initView() {
    }

    protected void bindViews() {
    }

    protected void refreshView() {
    }

    protected void onRefresh() {
    }

    protected void onShow() {
    }

    protected void onDataChanged(Object[] data) {
    }

    protected void updateParams(Object[] params) {
    }

    protected void onParamsChanged(Object[] params) {
    }

    protected void onPause() {
    }

    protected void onClose() {
    }

    protected void onDestroyView() {
    }

    protected void onDestroy() {
    }

    protected void resetInput() {
    }

    /** A persistent frame is kept when closed and reused the next time its screen opens. */
    public boolean isPersistent() {
        return true;
    }

    /** Whether the back button returns to the screen below; otherwise it returns to the game. */
    public boolean canGoBack() {
        return true;
    }

    //endregion

    //region Called by UiManager

    public View getView() {
        return rootView;
    }

    public final void performParamsChange(Object[] params) {
        this.params = params;
        onParamsChanged(params);
        updateParams(params);
        onDataChanged(params);
    }

    public final void performShow() {
        rootView.setVisibility(View.VISIBLE);
        onShow();
        onRefresh();
    }

    public final void performPause(boolean hide) {
        onPause();
        // A screen under a dialog stays in sight.
        rootView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * The frame leaves the screen. Only a discarded frame gets the teardown hooks; a kept one
     * stays as it is for its next show.
     */
    public final void performClose(boolean discard) {
        resetInput();
        if (discard) {
            onClose();
            onDestroyView();
            onDestroy();
        }
    }

    //endregion

    //region Helpers

    public String getLayoutName() {
        return layoutName;
    }

    /** The view with this id name in the layout, or null when there is none. */
    public View findView(String idName) {
        int id = UjTools.GetResourceId("id", idName);
        return id == 0 ? null : rootView.findViewById(id);
    }

    public void setTitle(String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    public void setTitleBarVisibility(int visibility) {
        if (titleBar != null) {
            titleBar.setVisibility(visibility);
        }
    }

    public void setBackButtonVisibility(int visibility) {
        if (backButton != null) {
            backButton.setVisibility(visibility);
        }
    }

    public void setCloseButtonVisibility(int visibility) {
        if (closeButton != null) {
            closeButton.setVisibility(visibility);
        }
    }

    /** The field's text; an empty field is marked required. */
    public String requiredText(TextInputLayout layout) {
        String text = layout.getEditText().getText().toString();
        layout.setError(text.equals("") ? "*" + UjTools.GetStringResource("required") : null);
        return text;
    }

    /** The listener, dropping a click that follows the frame's last one within 500 ms. */
    public View.OnClickListener registerClickListener(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acceptClick()) {
                    listener.onClick(v);
                }
            }
        };
    }

    /** The row listener, with the same 500 ms guard as registerClickListener. */
    public UJRViewAdapterBase.OnItemClickListener registerItemClickListener(final UJRViewAdapterBase.OnItemClickListener listener) {
        return new UJRViewAdapterBase.OnItemClickListener() {
            @Override
            public void onItemClick(View view, UJRViewHolder holder, int position) {
                if (acceptClick()) {
                    listener.onItemClick(view, holder, position);
                }
            }
        };
    }

    private boolean acceptClick() {
        long now = SystemClock.uptimeMillis();
        if (lastClickTime != 0 && now - lastClickTime < CLICK_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * A press shades an image view's drawable; a release over the view clears it and calls the
     * callback, a release elsewhere or a cancel only clears it.
     */
    public View.OnTouchListener createTouchListener(final Handler.Callback callback) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        setDrawableFilter(drawable, 0x77000000);
                        break;
                    case MotionEvent.ACTION_UP:
                        clearDrawableFilter(drawable);
                        if (event.getX() >= 0 && event.getX() <= view.getWidth()
                                && event.getY() >= 0 && event.getY() <= view.getHeight()) {
                            callback.handleMessage(Message.obtain());
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        clearDrawableFilter(drawable);
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
    }

    public void setDrawableFilter(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void clearDrawableFilter(Drawable drawable) {
        if (drawable != null) {
            drawable.clearColorFilter();
        }
    }

    //endregion
}
