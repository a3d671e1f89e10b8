/*
 * Centres items with a LinearLayoutManager and a PagerSnapHelper, not the library's own layout
 * manager, so getLayoutManager() returns a LinearLayoutManager here. Centring works through the
 * view's own padding: when the start or end padding after a layout differs from half the space
 * left beside the first child, a posted updateSidePadding sets both sides to that value,
 * overwriting any padding the caller set, and scrolls the pending, current or first visible item
 * back to the start edge. The current item is the child whose centre is nearest the padded centre,
 * checked after layout and when scrolling goes idle.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the discrete-scrollview library's DiscreteScrollView (the library is not served): a
 * RecyclerView that lays its items in one row (or column), keeps one item in the centre and snaps
 * to the nearest item after a scroll or fling, one item at a time. Side padding lets the first and
 * last items reach the centre. The centred item is "current": each time it changes (also after the
 * first layout and after the adapter's data change) the OnItemChangedListeners hear its view
 * holder and adapter position. An item transformer changes each item by its distance from the
 * centre. With an InfiniteScrollAdapter it starts in the middle of the adapter's range, on the
 * wrapped adapter's first item.
 */
public class DiscreteScrollView extends RecyclerView {

    /** Hears the adapter position of the newly centred item. */
    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private static final int DEFAULT_TRANSITION_TIME_MILLIS = 150;
    private static final int NO_SIDE_PADDING_CHANGE = -1;

    private final LinearLayoutManager layoutManager;
    private final List<OnItemChangedListener<?>> itemChangedListeners = new ArrayList<>();
    private DiscreteScrollItemTransformer itemTransformer;
    private int transitionTimeMillis = DEFAULT_TRANSITION_TIME_MILLIS;
    private int currentPosition = NO_POSITION;
    private int pendingPosition = NO_POSITION;
    private Adapter<?> observedAdapter;
    private boolean paddingUpdatePosted;

    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onDataChanged();
        }
    };

    public DiscreteScrollView(@NonNull Context context) {
        this(context, null);
    }

    public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setClipToPadding(false);
        new TimedSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    updateCurrentItem();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                applyItemTransform();
            }
        });
    }

    /**
     * Unlike the library, whose layout manager centres items without using padding, this resets
     * all four paddings to zero; the next layout then computes the side padding again for the new
     * axis.
     */
    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(orientation.getRecyclerViewOrientation());
        setPadding(0, 0, 0, 0);
    }

    /** Time a snap or a smooth scroll to another item takes. */
    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = Math.max(1, millis);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransform();
    }

    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> listener) {
        itemChangedListeners.add(listener);
    }

    public void removeItemChangedListener(@NonNull OnItemChangedListener<?> listener) {
        itemChangedListeners.remove(listener);
    }

    /** Adapter position of the centred item, or NO_POSITION. */
    public int getCurrentItem() {
        return currentPosition;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        currentPosition = NO_POSITION;
        moveToStart();
    }

    @Override
    public void scrollToPosition(int position) {
        // The side padding makes the item at the start edge the centred one.
        layoutManager.scrollToPositionWithOffset(position, 0);
        currentPosition = NO_POSITION;
        pendingPosition = position;
    }

    @Override
    public void smoothScrollToPosition(int position) {
        LinearSmoothScroller scroller = new TimedScroller(getContext());
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (sidePadding() != NO_SIDE_PADDING_CHANGE) {
            // A layout asked for inside onLayout would be lost: change the padding right after.
            if (!paddingUpdatePosted) {
                paddingUpdatePosted = true;
                post(this::updateSidePadding);
            }
            return;
        }
        applyItemTransform();
        if (getScrollState() == SCROLL_STATE_IDLE) {
            post(this::updateCurrentItem);
        }
    }

    private void onDataChanged() {
        Adapter<?> adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0) {
            currentPosition = NO_POSITION;
            return;
        }
        if (currentPosition == NO_POSITION || currentPosition >= count) {
            moveToStart();
        } else {
            // Same place, new data: the centred item is announced again after the next layout.
            pendingPosition = currentPosition;
            currentPosition = NO_POSITION;
        }
    }

    private void moveToStart() {
        Adapter<?> adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int start = adapter instanceof InfiniteScrollAdapter
                ? ((InfiniteScrollAdapter<?>) adapter).getStartPosition() : 0;
        scrollToPosition(start);
    }

    /** The side padding that puts an item at the start edge in the centre, or NO_SIDE_PADDING_CHANGE. */
    private int sidePadding() {
        if (getChildCount() == 0) {
            return NO_SIDE_PADDING_CHANGE;
        }
        View child = getChildAt(0);
        boolean horizontal = layoutManager.getOrientation() == RecyclerView.HORIZONTAL;
        int total = horizontal ? getWidth() : getHeight();
        int size = horizontal ? child.getWidth() : child.getHeight();
        int side = Math.max(0, (total - size) / 2);
        int start = horizontal ? getPaddingLeft() : getPaddingTop();
        int end = horizontal ? getPaddingRight() : getPaddingBottom();
        return start == side && end == side ? NO_SIDE_PADDING_CHANGE : side;
    }

    private void updateSidePadding() {
        paddingUpdatePosted = false;
        int side = sidePadding();
        if (side == NO_SIDE_PADDING_CHANGE) {
            return;
        }
        int target = pendingPosition != NO_POSITION ? pendingPosition : currentPosition;
        if (target == NO_POSITION) {
            target = getChildAdapterPosition(getChildAt(0));
        }
        if (layoutManager.getOrientation() == RecyclerView.HORIZONTAL) {
            setPadding(side, getPaddingTop(), side, getPaddingBottom());
        } else {
            setPadding(getPaddingLeft(), side, getPaddingRight(), side);
        }
        if (target != NO_POSITION) {
            layoutManager.scrollToPositionWithOffset(target, 0);
        }
    }

    private void applyItemTransform() {
        if (itemTransformer == null) {
            return;
        }
        boolean horizontal = layoutManager.getOrientation() == RecyclerView.HORIZONTAL;
        float centre = horizontal
                ? getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f
                : getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = horizontal ? child.getWidth() : child.getHeight();
            if (size <= 0) {
                continue;
            }
            float childCentre = horizontal
                    ? (child.getLeft() + child.getRight()) / 2f
                    : (child.getTop() + child.getBottom()) / 2f;
            float position = Math.max(-1f, Math.min(1f, (childCentre - centre) / size));
            itemTransformer.transformItem(child, position);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void updateCurrentItem() {
        View centred = findCentredChild();
        if (centred == null) {
            return;
        }
        int position = getChildAdapterPosition(centred);
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        currentPosition = position;
        pendingPosition = NO_POSITION;
        ViewHolder holder = getChildViewHolder(centred);
        for (OnItemChangedListener listener : new ArrayList<>(itemChangedListeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    private View findCentredChild() {
        boolean horizontal = layoutManager.getOrientation() == RecyclerView.HORIZONTAL;
        float centre = horizontal
                ? getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f
                : getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        View best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCentre = horizontal
                    ? (child.getLeft() + child.getRight()) / 2f
                    : (child.getTop() + child.getBottom()) / 2f;
            float distance = Math.abs(childCentre - centre);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    /** Snaps one item at a time, in the item transition time. */
    private class TimedSnapHelper extends PagerSnapHelper {
        @Nullable
        @Override
        protected RecyclerView.SmoothScroller createScroller(@NonNull RecyclerView.LayoutManager lm) {
            return new TimedScroller(getContext()) {
                @Override
                protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                    int[] distance = calculateDistanceToFinalSnap(lm, targetView);
                    if (distance != null) {
                        action.update(distance[0], distance[1], transitionTimeMillis, new DecelerateInterpolator());
                    }
                }
            };
        }
    }

    /** Scrolls an item to the centre (the start edge after the side padding) in the transition time. */
    private class TimedScroller extends LinearSmoothScroller {
        TimedScroller(Context context) {
            super(context);
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            return transitionTimeMillis;
        }

        @Override
        protected int calculateTimeForDeceleration(int dx) {
            return transitionTimeMillis;
        }
    }
}
