/*
 * Differs from GridView only in measuring: the height spec is replaced, so the grid reports the
 * full height of its content.
 */
package com.example.loxfromlu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for a ListView row (gwinfo_item): it measures to the full height of its cells, so it
 * does not scroll inside the list row.
 */
public class GateWatGridView extends GridView {

	public GateWatGridView(Context context) {
		super(context);
	}

	public GateWatGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two
		// bits store the mode. With AT_MOST the grid takes as much height as its rows need and
		// never scrolls.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
