/*
 * Wraps any adapter set on the list in HeaderAndFooterAdapter. That wrapper puts one row for
 * headerLayout before the inner items and one row for footerLayout after them, each present only
 * while its layout has children. It reuses the inner adapter's holders for real items and shifts
 * positions both ways. List positions are reduced by the header row before binding or reporting a
 * click, and inner change notifications are raised by it before reaching RecyclerView. Header and
 * footer views are added to the two layouts directly, and onItemClickListener is read at bind
 * time.
 */
package com.sysaro.customer.ui.view.rvlistview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * RecyclerView that shows headerLayout before and footerLayout after the adapter's items (each
 * only while it has children) and reports item clicks with the position in the adapter's data.
 */
public class RvListView extends RecyclerView {
    /**
     * An inner view type of -1 or -2 would be taken for a header or footer row by
     * onCreateViewHolder and onBindViewHolder.
     */
    public static final int TYPE_HEADER = -1;
    public static final int TYPE_FOOTER = -2;

    public LinearLayout headerLayout;
    public LinearLayout footerLayout;
    public HeaderAndFooterAdapter headerAndFooterAdapter;
    public OnItemClickListener onItemClickListener;

    public RvListView(Context context) {
        this(context, null);
    }

    public RvListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RvListView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read before initLayouts, so an overriding parseAttributes runs before the
        // header and footer layouts exist.
        parseAttributes(attrs);
        initLayouts();
    }

    /**
     * Reads the view's own attributes; attrs is null when built in code. RvListView has none.
     */
    public void parseAttributes(AttributeSet attrs) {
    }

    public void initLayouts() {
        headerLayout = new LinearLayout(getContext());
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        // These are RecyclerView.LayoutParams, because each layout becomes an item view itself;
        // MATCH_PARENT width lets it span the list.
        headerLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        footerLayout = new LinearLayout(getContext());
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        footerLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the adapter inside headerAndFooterAdapter. A vertical LinearLayoutManager is set when
     * there is none yet.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // A layout manager set before setAdapter is kept.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(getContext()));
        }
        // Each call creates a new wrapper, which registers itself as an observer on the given
        // adapter.
        headerAndFooterAdapter = new HeaderAndFooterAdapter(adapter);
        super.setAdapter(headerAndFooterAdapter);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * @param position the item's position in the inner adapter, headers not counted
         */
        void onItemClick(View itemView, ViewHolder holder, int position);
    }

    /**
     * Header row, the inner adapter's items, footer row. The inner adapter's notifications are
     * passed on shifted by the header row.
     */
    @SuppressWarnings("unchecked")
    public class HeaderAndFooterAdapter extends Adapter<ViewHolder> {
        public final Adapter adapter;

        public HeaderAndFooterAdapter(Adapter adapter) {
            this.adapter = adapter;
            // Every inner notification is passed on with positions shifted by the current header
            // count. For example, with a header present, an insert at inner position 0 becomes an
            // insert at list position 1.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                    notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition + getHeaderCount(), toPosition + getHeaderCount());
                }
            });
        }

        public int getHeaderCount() {
            // The count is taken from the children on each call, so the row appears or disappears
            // with the layout's content. It is always 0 or 1, however many views the layout holds.
            return headerLayout.getChildCount() > 0 ? 1 : 0;
        }

        public int getFooterCount() {
            return footerLayout.getChildCount() > 0 ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            // For example, a header, 3 items and a footer give 5: row 0 is the header, rows 1-3
            // are inner items 0-2, and row 4 is the footer.
            return getHeaderCount() + adapter.getItemCount() + getFooterCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < getHeaderCount()) {
                return TYPE_HEADER;
            }
            position -= getHeaderCount();
            // Any row after the inner items is the footer row.
            return position < adapter.getItemCount() ? adapter.getItemViewType(position) : TYPE_FOOTER;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                // Each header or footer holder wraps the single headerLayout or footerLayout view.
                // The empty anonymous subclass is needed because ViewHolder is abstract.
                return new ViewHolder(viewType == TYPE_HEADER ? headerLayout : footerLayout) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Header and footer rows have nothing to bind.
            if (holder.getItemViewType() == TYPE_HEADER || holder.getItemViewType() == TYPE_FOOTER) {
                return;
            }
            adapter.onBindViewHolder(holder, position - getHeaderCount());
            // Set on every bind: a holder from a shared pool may come from another list.
            if (onItemClickListener != null) {
                // The position is read from getAdapterPosition at click time, so a row that moved
                // after its bind reports its current inner position.
                holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(v, holder,
                        holder.getAdapterPosition() - getHeaderCount()));
            }
        }
    }
}
