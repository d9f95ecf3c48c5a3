package com.pribevan.mars.view.event;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of a navigation button: the button dims while pressed, and a release over it
 * calls onClick(), which subclasses override with the button's action.
 */
public class NavigationButtonOnTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
                view.setAlpha(1f);
                if (event.getX() >= 0 && event.getX() <= view.getWidth()
                        && event.getY() >= 0 && event.getY() <= view.getHeight()) {
                    onClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                view.setAlpha(1f);
                break;
            default:
                break;
        }
        return true;
    }

    /** The button was released over it. */
    public void onClick() {
    }
}
