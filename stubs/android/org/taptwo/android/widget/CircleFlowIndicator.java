// Stand-in for the taptwo CircleFlowIndicator (not on Maven Central): only what ViewFlow and the app use.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one small circle per page and fills the current one. The ViewFlow sets the count and the
 * current position.
 */
public class CircleFlowIndicator extends View {

	private int mCount;
	private int mCurrent;
	private final float mRadius;
	private final float mGap;
	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius, gap and colours are fixed here and attrs is ignored, unlike taptwo's indicator,
		// which reads them from XML attributes.
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mGap = 6 * density;
		mActivePaint.setStyle(Paint.Style.FILL);
		mActivePaint.setColor(Color.WHITE);
		mInactivePaint.setStyle(Paint.Style.STROKE);
		mInactivePaint.setStrokeWidth(density);
		mInactivePaint.setColor(Color.WHITE);
	}

	void setCount(int count) {
		if (count != mCount) {
			mCount = count;
			requestLayout();
		}
		invalidate();
	}

	/**
	 * The filled circle jumps at once; taptwo's indicator moves it smoothly with the scroll
	 * offset.
	 */
	void setCurrent(int current) {
		mCurrent = current;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) Math.ceil(mCount * 2 * mRadius + Math.max(mCount - 1, 0) * mGap)
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * mRadius + mInactivePaint.getStrokeWidth())
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCount <= 0) {
			return;
		}
		float rowWidth = mCount * 2 * mRadius + (mCount - 1) * mGap;
		int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float x = getPaddingLeft() + (innerWidth - rowWidth) / 2 + mRadius;
		float y = getPaddingTop() + innerHeight / 2f;
		for (int i = 0; i < mCount; i++) {
			canvas.drawCircle(x, y, mRadius, i == mCurrent ? mActivePaint : mInactivePaint);
			x += 2 * mRadius + mGap;
		}
	}
}
