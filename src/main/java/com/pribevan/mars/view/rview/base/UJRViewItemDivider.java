package com.pribevan.mars.view.rview.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin line under each row of a vertical list. It takes no room of its own, so a list that is
 * given it twice looks the same.
 */
public class UJRViewItemDivider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final float thickness;

    public UJRViewItemDivider(Context context) {
        paint.setColor(0xFFDDDDDD);
        thickness = Math.max(1f, context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            float bottom = child.getBottom() + child.getTranslationY();
            canvas.drawRect(child.getLeft(), bottom - thickness, child.getRight(), bottom, paint);
        }
    }
}
