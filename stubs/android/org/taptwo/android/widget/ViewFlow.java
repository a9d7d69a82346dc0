// Stand-in for the taptwo ViewFlow widget (not on Maven Central): only the members the app calls.
package org.taptwo.android.widget;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one page of an Adapter at a time. The auto-flow timer moves to the next page every
 * timeSpan ms on the UI thread and wraps to the first page after the last one.
 *
 * The side buffer bounds how many built pages are kept; a page dropped from that cache is handed
 * back to the adapter as convertView. The indicator gets min(adapter count, side buffer) circles
 * (when a side buffer is set) and the position modulo that count: the app's adapter reports
 * Integer.MAX_VALUE pages that cycle through 5 images, and it sets a side buffer of 5.
 */
public class ViewFlow extends FrameLayout {

	private Adapter mAdapter;
	private CircleFlowIndicator mIndicator;
	private int mSideBuffer = 2;
	private int mTimeSpan = 3000;
	private int mCurrentPosition;
	private boolean mAutoFlow;

	/** Built pages by position, least recently shown first. */
	private final LinkedHashMap<Integer, View> mPages = new LinkedHashMap<Integer, View>(16, 0.75f, true);

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mAutoFlowRunnable = new Runnable() {
		@Override
		public void run() {
			if (mAdapter != null && mAdapter.getCount() > 0) {
				int next = mCurrentPosition + 1;
				if (next >= mAdapter.getCount()) {
					next = 0;
				}
				setSelection(next);
			}
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mPages.clear();
		removeAllViews();
		mCurrentPosition = 0;
		if (mAdapter != null && mAdapter.getCount() > 0) {
			setSelection(0);
		} else {
			updateIndicator();
		}
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		trimPages(mSideBuffer);
		updateIndicator();
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		updateIndicator();
	}

	public void setTimeSpan(int timeSpan) {
		mTimeSpan = timeSpan;
	}

	/**
	 * This swaps the shown page at once; the stub has no touch handling or scroll animation,
	 * whereas taptwo's ViewFlow scrolls pages horizontally and follows swipes and flings.
	 */
	public void setSelection(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		mCurrentPosition = position;
		View page = mPages.get(position);
		removeAllViews();
		if (page == null) {
			// Make room first, so a dropped page can be reused as convertView.
			View convertView = trimPages(Math.max(mSideBuffer, 1) - 1);
			page = mAdapter.getView(position, convertView, this);
			mPages.put(position, page);
		}
		addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		updateIndicator();
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		mHandler.removeCallbacks(mAutoFlowRunnable);
		mHandler.postDelayed(mAutoFlowRunnable, mTimeSpan);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoFlow) {
			mHandler.removeCallbacks(mAutoFlowRunnable);
			mHandler.postDelayed(mAutoFlowRunnable, mTimeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mAutoFlowRunnable);
		super.onDetachedFromWindow();
	}

	/** Drops the least recently shown pages until at most max remain; returns the last one dropped. */
	private View trimPages(int max) {
		View dropped = null;
		Iterator<Map.Entry<Integer, View>> it = mPages.entrySet().iterator();
		while (mPages.size() > Math.max(max, 0) && it.hasNext()) {
			dropped = it.next().getValue();
			it.remove();
		}
		return dropped;
	}

	private void updateIndicator() {
		if (mIndicator == null) {
			return;
		}
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (mSideBuffer > 0 && count > mSideBuffer) {
			count = mSideBuffer;
		}
		mIndicator.setCount(count);
		mIndicator.setCurrent(count == 0 ? 0 : mCurrentPosition % count);
	}
}
