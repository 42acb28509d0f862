/*
 * A ListView that listens to its own scrolling, copies the scroll state and visible range into its
 * Adapter and then forwards each callback to any outside listener. When header or footer views
 * wrap the adapter, the wrapper is unwrapped first. The nested Adapter fixes getView as a
 * create-or-reuse step: a new row gets a holder from onCreateViewHolder stored in the view's tag,
 * a recycled row reuses that tag. Position, id and view type are written into the holder before
 * each onBindViewHolder call.
 */
package com.gardetec.app.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class VHListView extends ListView implements AbsListView.OnScrollListener{

    /**
     * Outside listener that receives every scroll callback after the adapter has been updated;
     * null means no forwarding.
     */
    private AbsListView.OnScrollListener onScrollListener = null;
    public VHListView(Context context) {
        super(context);
        // Calls the superclass setter directly, because the overridden setOnScrollListener only
        // stores a listener and would leave this view unregistered.
        super.setOnScrollListener(this);
    }

    public VHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public VHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Only stores the listener; the list stays registered to this view, which passes each
        // callback on.
        onScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        Adapter adapter = null;
        ListAdapter listAdapter = getAdapter();
        // With header or footer views added, getAdapter returns a wrapper, so the real Adapter is
        // taken from inside it.
        if (listAdapter instanceof WrapperListAdapter) {
            HeaderViewListAdapter hAdapter = (HeaderViewListAdapter) listAdapter;
            adapter = (Adapter) hAdapter.getWrappedAdapter();
        } else {
            adapter = (Adapter) listAdapter;
        }

        if (adapter != null) {
            adapter.mScrollState = scrollState;
            adapter.onScrollStateChanged(scrollState);
        }

        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(absListView, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Adapter adapter = null;
        ListAdapter listAdapter = this.getAdapter();
        if (listAdapter instanceof WrapperListAdapter) {
            HeaderViewListAdapter hAdapter = (HeaderViewListAdapter) listAdapter;
            adapter = (Adapter) hAdapter.getWrappedAdapter();
        } else {
            adapter = (Adapter) listAdapter;
        }
        if (adapter != null) {
            // Only the first visible index and visible count are kept; totalItemCount is passed on
            // but not stored.
            adapter.mFirstVisibleItem = firstVisibleItem;
            adapter.mVisibleItemCount = visibleItemCount;
        }
        if (onScrollListener != null) {
            onScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public static abstract class ViewHolder {
        /**
         * This ViewHolder has no assigned position.
         */
        public static final int NO_POSITION = -1;

        /**
         * This ID is an unknown. This ViewHolder may or may not be able to be rebound to a new item.
         */
        public static final long NO_ID = -1;

        /**
         * This type is unknown.
         */
        public static final int INVALID_TYPE = -1;

        public final View itemView;

        /**
         * Package-private, written only by Adapter.updateVHProperties on each getView call, so the
         * getters reflect the row last bound to this holder.
         */
        int mPosition = NO_POSITION;
        long mItemId = NO_ID;
        int mItemViewType = INVALID_TYPE;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getPosition() {
            return mPosition;
        }

        public final long getItemId() {
            return mItemId;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }
    }

    public static abstract class Adapter<VH extends ViewHolder> extends BaseAdapter {
        /**
         * Starts at 0, which is AbsListView.OnScrollListener.SCROLL_STATE_IDLE, until the first
         * state change arrives.
         */
        int mScrollState = 0;
        int mFirstVisibleItem;
        int mVisibleItemCount;

        /**
         * Always returns null here; VHListView unwraps through HeaderViewListAdapter, not through
         * this method.
         */
        public Adapter getWrappedAdapter() {
            return null;
        }

        public final int getScrollState() {
            return mScrollState;
        }

        public final int getFirstVisibleItem() {
            return mFirstVisibleItem;
        }

        public final int getVisibleItemCount() {
            return mVisibleItemCount;
        }

        /**
         * Called after mScrollState has already been updated.
         */
        protected void onScrollStateChanged(int newState) {

        }

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        /**
         * Final so subclasses work only through onCreateViewHolder and onBindViewHolder. The
         * holder's view type is read on creation, so a recycled view handed back is assumed to
         * match the row's type.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            VH holder = null;
            if (convertView == null) {
                holder = onCreateViewHolder(parent, getItemViewType(position));
                convertView = holder.itemView;
                convertView.setTag(holder);
            } else {
                holder = (VH) convertView.getTag();
            }

            // Set before binding so bind code can read getPosition, getItemId and getItemViewType;
            // a view recycled from row 3 for row 12 has mPosition 12 by then.
            updateVHProperties(holder, getItemId(position), position, getItemViewType(position));
            onBindViewHolder(holder, position);

            return convertView;
        }

        private void updateVHProperties(VH holder, long id, int position, int itemViewType) {
            holder.mItemId = id;
            holder.mPosition = position;
            holder.mItemViewType = itemViewType;
        }
    }
}
