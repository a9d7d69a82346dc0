/*
 * Draws from just two volatile numbers. The setters store a value and request a redraw; onDraw
 * turns the numbers into a clamped percentage used for both the arc sweep and the label. The view
 * is 100 dp unless the parent fixes its size, and the ring always fits the smaller padded side.
 */
package com.example.loxfromlu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条: a ring with an arc for the progress and the percentage in the middle.
 * setSize gives the total (number of firmware blocks), setProgressNotInUiThread the blocks sent
 * so far; both may be called from a worker thread and redraw through postInvalidate.
 */
public class CircleProgressBar extends View {

	/**
	 * volatile because the setters run on a worker thread while onDraw reads on the UI thread.
	 */
	private volatile int mSize;
	private volatile int mProgress;

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setColor(0xFFDDDDDD);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeCap(Paint.Cap.ROUND);
		mArcPaint.setColor(0xFF2FA8E0);
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Total to reach (the number of blocks to send). */
	public void setSize(int size) {
		mSize = size;
		postInvalidate();
	}

	/** Progress so far (blocks sent), from any thread. */
	public void setProgressNotInUiThread(int progress) {
		mProgress = progress;
		postInvalidate();
	}

	private int getPercent() {
		// Read once so the zero check and the division use the same value. A size of 0 or less
		// shows 0%.
		int size = mSize;
		if (size <= 0) {
			return 0;
		}
		// The long cast keeps progress * 100 from overflowing. Example: 37 of 150 blocks gives
		// 3700 / 150 = 24%. Results outside 0..100 are clamped.
		int percent = (int) ((long) mProgress * 100 / size);
		if (percent < 0) {
			percent = 0;
		} else if (percent > 100) {
			percent = 100;
		}
		return percent;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 100 dp in pixels, used when the parent leaves the size open. resolveSize keeps an exact
		// size and caps the value at an at-most limit.
		int def = (int) (100 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(def, widthMeasureSpec),
				resolveSize(def, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float diameter = Math.min(w, h);
		if (diameter <= 0) {
			return;
		}
		float stroke = diameter / 12f;
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		// The radius leaves half a stroke inside the box. A diameter of 120 px gives stroke 10 and
		// r 55, so the ring's outer edge lands at 60.
		float r = (diameter - stroke) / 2f;
		mRingPaint.setStrokeWidth(stroke);
		mArcPaint.setStrokeWidth(stroke);
		mOval.set(cx - r, cy - r, cx + r, cy + r);

		// Each percent adds 3.6 degrees of sweep from -90 degrees, so 25% ends at the right side.
		int percent = getPercent();
		canvas.drawCircle(cx, cy, r, mRingPaint);
		// 从顶部开始顺时针画
		canvas.drawArc(mOval, -90, 360f * percent / 100f, false, mArcPaint);

		mTextPaint.setTextSize(diameter / 5f);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// ascent is negative, so subtracting half of ascent plus descent lowers the baseline until
		// the text is centred vertically on cy.
		canvas.drawText(percent + "%", cx, cy - (fm.ascent + fm.descent) / 2f, mTextPaint);
	}
}
