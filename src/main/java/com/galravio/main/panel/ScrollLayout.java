/*
 * Lays out its children side by side, each the full size of the layout, and pages between them by
 * scrolling. A horizontal drag beyond the touch slop is taken from the children and follows the
 * finger. On release it snaps to the nearest page through Scroller, with computeScroll stepping
 * the animation.
 */
package com.galravio.main.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页：每个子视图占一页，滑动翻页
 */
public class ScrollLayout extends ViewGroup {
	Scroller scroller;
	OnViewChangeListener pageListener;
	int touchSlop;
	float downX, lastX;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageListener(OnViewChangeListener pageListener) {
		this.pageListener = pageListener;
	}

	public int getCountPages() {
		return getChildCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans x from i times the width to the next multiple, so page i starts at
			// scrollX = i * width.
			child.layout(i * (r - l), 0, (i + 1) * (r - l), b - t);
		}
	}

	/** 翻到第whichScreen页 */
	public void snapToScreen(int whichScreen) {
		// The target is clamped into range, so an out-of-range index lands on the first or last
		// page.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int dx = whichScreen * getWidth() - getScrollX();
		// The duration in milliseconds equals the distance in pixels, so longer moves take longer.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		// The listener hears of the new page as the scroll starts, not when it ends.
		if (pageListener != null)
			pageListener.OnViewChange(whichScreen);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			downX = lastX = ev.getX();
		// A down event is never intercepted, so children still receive taps.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int width = Math.max(1, getWidth());
			// Adding half a width rounds to the nearest page: with width 480, scrollX 300 gives
			// 540 / 480 = page 1, and scrollX 200 gives page 0.
			snapToScreen((getScrollX() + width / 2) / width);
			break;
		}
		return true;
	}
}
