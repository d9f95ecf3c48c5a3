/*
 * Picks each row's delegate by asking the added delegates in order, inflates that delegate's
 * layout, may size the row, then fills it through the same delegate. The view type is the
 * delegate's index, so delegates must be added before rows are created and must not be reordered.
 * Orientation is chosen at attach time from whether a width share is set.
 */
package com.pribevan.mars.view.rview.base;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are drawn by delegates. Rows can be sized as a share of the list's
 * height or width (the screen's before the list is laid out); a list with a width share scrolls
 * sideways. A tap on a row goes to the OnItemClickListener.
 */
public class UJRViewAdapterBase<T> extends RecyclerView.Adapter<UJRViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, UJRViewHolder holder, int position);
    }

    protected final Context context;
    protected final List<T> items;
    private final List<UJRViewItemDelegate<T>> delegates = new ArrayList<UJRViewItemDelegate<T>>();
    private OnItemClickListener onItemClickListener;
    private RecyclerView recyclerView;
    /**
     * These are fractions, not percents: 0.25 makes a row a quarter of the list's size. A value of
     * 0 or below keeps the layout's own size.
     */
    private float itemHeightPercent = 0;
    private float itemWidthPercent = 0;

    public UJRViewAdapterBase(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public UJRViewAdapterBase<T> addItemViewDelegate(UJRViewItemDelegate<T> delegate) {
        delegates.add(delegate);
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** The list the row sizes are taken from; without it, the list the row is made in. */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setItemHeightPercent(float percent) {
        this.itemHeightPercent = percent;
    }

    public void setItemWidthPercent(float percent) {
        this.itemWidthPercent = percent;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < delegates.size(); i++) {
            // The first match wins, so a delegate that keeps the default true hides every delegate
            // added after it.
            if (delegates.get(i).isForViewType(items.get(position), position)) {
                return i;
            }
        }
        // An item that no delegate accepts fails here instead of showing as an empty row.
        throw new IllegalStateException("No delegate for the item at " + position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        super.onAttachedToRecyclerView(view);
        // A width share set after the adapter is attached does not change the orientation, since
        // it is read only here.
        int orientation = itemWidthPercent > 0 ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL;
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        // A list without a layout manager gets a linear one. A manager that is not linear keeps
        // its own orientation.
        if (layoutManager == null) {
            view.setLayoutManager(new LinearLayoutManager(context, orientation, false));
        } else if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).setOrientation(orientation);
        }
    }

    @Override
    public UJRViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(delegates.get(viewType).getItemViewLayoutId(), parent, false);
        View list = recyclerView != null ? recyclerView : parent;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (itemHeightPercent > 0) {
            // Before layout the list can measure 0, so the screen size is used. For example, share
            // 0.2 on a 1920-pixel-high screen gives 384 pixels, with the fraction cut off.
            lp.height = (int) ((list.getHeight() > 0 ? list.getHeight() : metrics.heightPixels) * itemHeightPercent);
        }
        if (itemWidthPercent > 0) {
            lp.width = (int) ((list.getWidth() > 0 ? list.getWidth() : metrics.widthPixels) * itemWidthPercent);
        }
        itemView.setLayoutParams(lp);
        return new UJRViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final UJRViewHolder holder, int position) {
        // The holder's view type is the delegate index chosen in getItemViewType, so the same
        // delegate that inflated the row fills it.
        delegates.get(holder.getItemViewType()).fillItem(holder, items.get(position), position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, so it stays right
                // after items shift. Taps on a row with no current position are dropped.
                int at = holder.getAdapterPosition();
                if (onItemClickListener != null && at != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, holder, at);
                }
            }
        });
    }
}
