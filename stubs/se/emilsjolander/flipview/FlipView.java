// Stand-in for the FlipView library (se.emilsjolander.flipview), because no registry serves it.
package se.emilsjolander.flipview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Shows one adapter page at a time, full size. A swipe (down/up farther than the touch slop,
 * horizontal or vertical) goes to the next (left/up) or previous (right/down) page; a swipe past
 * either end is reported as an over-flip. No animation.
 */
public class FlipView extends FrameLayout {

    public interface OnFlipListener {
        void onFlippedToPage(FlipView v, int position, long id);
    }

    public interface OnOverFlipListener {
        void onOverFlip(FlipView v, OverFlipMode mode, boolean overFlippingPrevious,
                        float overFlipDistance, float flipDistancePerPage);
    }

    private final DataSetObserver observer = new DataSetObserver() {
        @Override public void onChanged() { refresh(); }
        @Override public void onInvalidated() { refresh(); }
    };

    private ListAdapter adapter;
    private View pageView;
    private int pageViewType = -1;
    private View emptyView;
    private int currentPage;
    private OverFlipMode overFlipMode = OverFlipMode.GLOW;
    private boolean peakNext;
    private OnFlipListener onFlipListener;
    private OnOverFlipListener onOverFlipListener;
    private final int touchSlop;
    private float downX, downY;

    public FlipView(Context context) {
        this(context, null);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) adapter.unregisterDataSetObserver(observer);
        adapter = newAdapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        removeAllViews();
        pageView = null;
        pageViewType = -1;
        currentPage = 0;
        refresh();
    }

    public ListAdapter getAdapter() { return adapter; }

    public int getPageCount() { return adapter == null ? 0 : adapter.getCount(); }

    public void setEmptyView(View view) {
        emptyView = view;
        updateEmptyStatus();
    }

    /**
     * The mode is only stored and handed to the over-flip listener; this stub draws no glow or
     * rubber-band effect, unlike the library, which draws the chosen over-flip effect.
     */
    public void setOverFlipMode(OverFlipMode mode) { overFlipMode = mode; }

    /** Accepted and stored; the stand-in does not animate a peek. */
    public void peakNext(boolean once) { peakNext = once; }

    public void setOnFlipListener(OnFlipListener l) { onFlipListener = l; }

    public void setOnOverFlipListener(OnOverFlipListener l) { onOverFlipListener = l; }

    public void flipTo(int page) {
        int count = getPageCount();
        if (count == 0) return;
        int target = Math.max(0, Math.min(page, count - 1));
        if (target == currentPage && pageView != null) return;
        currentPage = target;
        showPage();
        if (onFlipListener != null) {
            onFlipListener.onFlippedToPage(this, currentPage, adapter.getItemId(currentPage));
        }
    }

    /** Same as flipTo: the stand-in has no animation. */
    public void smoothFlipTo(int page) { flipTo(page); }

    private void refresh() {
        int count = getPageCount();
        currentPage = count == 0 ? 0 : Math.max(0, Math.min(currentPage, count - 1));
        showPage();
        updateEmptyStatus();
    }

    private void showPage() {
        if (getPageCount() == 0) {
            removeAllViews();
            pageView = null;
            pageViewType = -1;
            return;
        }
        int type = adapter.getItemViewType(currentPage);
        View convert = type == pageViewType ? pageView : null;
        View view = adapter.getView(currentPage, convert, this);
        if (view != pageView) {
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pageView = view;
        }
        pageViewType = type;
    }

    /** When empty, the empty view is shown and this view turns INVISIBLE (it keeps its size). */
    private void updateEmptyStatus() {
        if (emptyView == null) return;
        boolean empty = adapter == null || adapter.isEmpty();
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? INVISIBLE : VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return distance(ev) > touchSlop;
            case MotionEvent.ACTION_UP:
                // A child took the gesture without moves; judge the swipe here.
                return handleSwipe(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                handleSwipe(ev);
                return true;
            default:
                return true;
        }
    }

    private float distance(MotionEvent ev) {
        return Math.max(Math.abs(ev.getX() - downX), Math.abs(ev.getY() - downY));
    }

    /** Returns true if the gesture was a swipe (flip or over-flip). */
    private boolean handleSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        boolean horizontal = Math.abs(dx) > Math.abs(dy);
        float d = horizontal ? dx : dy;
        if (Math.abs(d) <= touchSlop) return false;
        int count = getPageCount();
        int target = d < 0 ? currentPage + 1 : currentPage - 1;
        if (count > 0 && target >= 0 && target < count) {
            flipTo(target);
        } else if (onOverFlipListener != null) {
            float perPage = horizontal ? getWidth() : getHeight();
            onOverFlipListener.onOverFlip(this, overFlipMode, d > 0, Math.abs(d), perPage);
        }
        return true;
    }
}
