// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), a pull-to-refresh library the
// build cannot get. It holds its content view; pulling the content down past its top starts a
// refresh, pulling it up past its bottom loads more, and autoRefresh/autoLoadMore do the same from
// code. No header or footer views are drawn.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private RefreshState state = RefreshState.None;
    private boolean noMoreData;
    private int[] primaryColorIds;

    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = content();
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(resolveSize(content != null ? content.getMeasuredWidth() : 0, widthMeasureSpec),
                resolveSize(content != null ? content.getMeasuredHeight() : 0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = content();
        if (content != null) {
            content.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + content.getMeasuredWidth(), getPaddingTop() + content.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || state != RefreshState.None) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = startsDrag(content, ev.getY() - downY);
                break;
        }
        return dragging;
    }

    /** A pull past the slop at the content's top (down) or bottom (up). */
    private boolean startsDrag(View content, float dy) {
        return (dy > touchSlop && !content.canScrollVertically(-1))
                || (dy < -touchSlop && !content.canScrollVertically(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || state != RefreshState.None) return false;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) dragging = startsDrag(content, dy);
                if (dragging) content.setTranslationY(dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                content.setTranslationY(0);
                if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Pulled a fifth of the height: down refreshes, up loads more
                    float threshold = getHeight() / 5f;
                    if (dy > threshold) {
                        autoRefresh();
                    } else if (dy < -threshold) {
                        autoLoadMore();
                    }
                }
                dragging = false;
                return true;
        }
        return false;
    }

    /**
     * The ids are only stored and never used, since no header or footer is drawn; the library
     * tints its header and footer with these colours.
     */
    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorId) {
        this.primaryColorIds = primaryColorId;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        return this;
    }

    /** Starts a refresh and calls the refresh listener; false while busy. */
    @Override
    public boolean autoRefresh() {
        if (state != RefreshState.None) return false;
        state = RefreshState.Refreshing;
        if (refreshListener != null) refreshListener.onRefresh(this);
        return true;
    }

    /** Starts loading more and calls the load-more listener; false while busy or with no more data. */
    @Override
    public boolean autoLoadMore() {
        if (state != RefreshState.None || noMoreData || loadMoreListener == null) return false;
        state = RefreshState.Loading;
        loadMoreListener.onLoadMore(this);
        return true;
    }

    /**
     * The state returns to None at once; the library first plays the header's closing animation
     * before the layout is idle again.
     */
    @Override
    public RefreshLayout finishRefresh() {
        if (state == RefreshState.Refreshing) state = RefreshState.None;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == RefreshState.Loading) state = RefreshState.None;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        noMoreData = true;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public RefreshLayout resetNoMoreData() {
        return setNoMoreData(false);
    }

    @Override
    public RefreshState getState() {
        return state;
    }
}
