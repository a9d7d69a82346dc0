/*
 * Draws a color-picking rectangle, with a hue gradient running left to right and a
 * transparent-to-white gradient laid over it top to bottom, plus a circle marker, and maps touches
 * to colors. The constructor derives the rectangle's size and offsets from the display size, and
 * the same values are used for drawing, hit-testing and interpolation. onTouchEvent stores the
 * touch point relative to the rectangle. While a gesture that began inside continues, it computes
 * the color with interpRectColor, reports it through OnColorListener and redraws so that onDraw
 * moves the marker. The listener gets start() on every down and stop() on up or cancel.
 */
package com.example.loxfromlu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class ColorPickerView extends View 
{
    private final boolean debug = true;
    private final String TAG = "ColorPicker";
    
	private final int[] mCircleColors;
	Paint mRPaint;
	
	private Paint mSColorPaint,mRBPaint;
	private float mSColorRadius;
	
	private OnColorListener mListener;
	
	LinearGradient mHorLinearGradient,mVerLinearGradient;
	
	Context context;

	private int mHeight,mYoffset;
	private int mWidth,mXoffset;
	/**
	 * Holds the last picked or set color. onDraw paints the marker in a fixed blue, so
	 * setSelectColor changes this value but neither the marker's color nor its position.
	 */
	private int mInitialColor = 0xFF00FF00;
	
	/**
	 * True while the current gesture started inside the rectangle; it gates color updates and
	 * marker movement.
	 */
	private boolean downInRect;
	
	
	

	public ColorPickerView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		float nheigth =0.42f; //最终取值
		float nWidth = 0.95f; //最终取值
		float nhpos = 0.15f ;
		float nwpos = 0.05f ;
		
		// The sizes come from the display, not from the layout.
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// Example on a 1080x1920 portrait display: h=806 and w=1026, giving mHeight=322,
		// mWidth=902, mYoffset=120 and mXoffset=51.
		int h = (int)(manager.getDefaultDisplay().getHeight()*nheigth);
		int w = (int)(manager.getDefaultDisplay().getWidth()*nWidth);
		
		float hCircle = 0.4f;  //显示取值
		float wCircle = 0.88f; //显示取值
		
		mHeight = (int)(h*hCircle);
		mWidth = (int)(w*wCircle);
		
		mYoffset = (int)(h*nhpos);
		mXoffset = (int)(w*nwpos);
		
		setMinimumHeight(manager.getDefaultDisplay().getHeight()/4);
		setMinimumWidth(w);
		// 完全透明的灰色
		setBackgroundColor(0x808080);

		// Seven stops running from red back to red, so the hue is the same at both horizontal
		// ends. interpRectColor reads these same stops for touches.
		mCircleColors = new int[] {0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,0xFF00FFFF, 0xFF00FF00,0xFFFFFF00, 0xFFFF0000 };
		mHorLinearGradient = new LinearGradient(0, 0, mWidth, 0, mCircleColors, null, Shader.TileMode.MIRROR);

		// 0x808080 has alpha 0, so the overlay goes from fully transparent at the top to opaque
		// white at the bottom.
		mVerLinearGradient = new LinearGradient(0, 0, 0,mHeight, 0x808080, Color.WHITE,Shader.TileMode.MIRROR);

		mRPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		
		mSColorRadius = w*0.07f;
		mSColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSColorPaint.setColor(mInitialColor);
		mSColorPaint.setStrokeWidth(4);
		mSColorPaint.setStyle(Paint.Style.FILL);
		
        mRBPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRBPaint.setColor(Color.parseColor("#72A1D1"));
        mRBPaint.setStrokeWidth(4);
                
	}
	
	public void setColorListener(OnColorListener l) 
	{
		mListener = l;
	}
	
	public void setSelectColor(int color) 
	{
		mInitialColor = color;
		mSColorPaint.setColor(mInitialColor);
		invalidate();
	}
	
	/**
	 * x and y are the latest touch relative to the rectangle; tx and ty are where the marker was
	 * last drawn.
	 */
	float x,y,tx=0,ty=0;
	@Override
	protected void onDraw(Canvas canvas) 
	{
		
		canvas.translate(mXoffset, mYoffset);
		// The border lines are pushed out by half the stroke width, 2 px for a stroke of 4, so
		// they sit just outside the gradient instead of covering its edge.
		float strokeOffset = mRBPaint.getStrokeWidth()/2;
		canvas.drawLine(-strokeOffset,-strokeOffset,mWidth+strokeOffset,-strokeOffset,mRBPaint);
		canvas.drawLine(-strokeOffset,mHeight+strokeOffset,mWidth+strokeOffset,mHeight+strokeOffset,mRBPaint);
		canvas.drawLine(-strokeOffset,-strokeOffset,-strokeOffset,mHeight+strokeOffset,mRBPaint);
		canvas.drawLine(mWidth+strokeOffset,-strokeOffset,mWidth+strokeOffset,mHeight+strokeOffset,mRBPaint);
		
		super.onDraw(canvas);
		
		mSColorPaint.setStyle(Paint.Style.FILL);
		mSColorPaint.setColor(mInitialColor);
		mRPaint.setShader(mHorLinearGradient);
		canvas.drawRect(0, 0, mWidth, mHeight, mRPaint);
		
		mRPaint.setShader(mVerLinearGradient);
		canvas.drawRect(0, 0, mWidth, mHeight, mRPaint);
		
		// The marker follows the finger only inside the rect and only in a gesture that began
		// there (one that picks a color). Otherwise it stays at its last position, starting at (0,0).
		if(downInRect && inRect(x, y))
		{
		  tx = x;
		  ty = y;
		}
		mSColorPaint.setStyle(Paint.Style.STROKE);
		mSColorPaint.setColor(0xFF72A1D1);
		// The marker radius is a fixed 20 px and does not scale with the display; mSColorRadius is
		// not used here.
		canvas.drawCircle(tx, ty, 20, mSColorPaint);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
	    // These are shifted by the same offsets that onDraw translates by, so (0,0) is the
	    // rectangle's top-left corner.
	    x = event.getX() - mXoffset;
	    y = event.getY() - mYoffset;

		if(debug)Log.d(TAG, "onTouchEvent");
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			this.downInRect = inRect(x,y);
			if (mListener != null) {
				mListener.start();
			}
			if(debug)Log.d(TAG, "ACTION_DOWN");
		// ACTION_DOWN has no break, so a down inside the rectangle also picks and reports a color
		// and redraws, just as a move does.
		case MotionEvent.ACTION_MOVE:
			if(debug)Log.d(TAG, "ACTION_MOVE");
			if (this.downInRect) {
				mInitialColor = interpRectColor(mCircleColors,x,y);
				mSColorPaint.setColor(mInitialColor);
				
				if (mListener != null) {
					mListener.colorChanged(mInitialColor);
				}
			}
			if(debug)Log.d(TAG, "invalidate");
			invalidate();
			break;
		// stop() is called on ACTION_UP, and on ACTION_CANCEL when a parent takes the gesture.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (this.downInRect) 
			{
			   this.downInRect = false;
			}
			if (mListener != null) {
				mListener.stop();
			}
			break;
		}
		return true;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{	
		// Sizes the view from the minimums set in the constructor: width w and height a quarter of
		// the display height.
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	private boolean inRect(float x, float y)
	{
		return (x<=mWidth && x>=0) && (y<=mHeight && y>=0);
	}
	
	private int interpRectColor(int colors[],float x,float y)
	{
		float p;
		int wcolor;
		
		//手指向右滑动
		p = x / mWidth;
		// x becomes p across the six segments between the stops. For example, x at half of mWidth
		// gives p=3.0, i=3 and a fraction of 0, so the result is colors[3], which is cyan.
		if (p <= 0.0f)
		{
			wcolor = colors[0];
		}
		else if (p >= 1.0f)
		{
			wcolor = colors[colors.length - 1];
		}
		else
		{		
			p *= colors.length - 1;
			int i = (int) p;
			p -= i;
		
			int c0 = colors[i];
			int c1 = colors[i + 1];
			int a = ave(Color.alpha(c0), Color.alpha(c1), p);
			int r = ave(Color.red(c0), Color.red(c1), p);
			int g = ave(Color.green(c0), Color.green(c1), p);
			int b = ave(Color.blue(c0), Color.blue(c1), p);
	
			wcolor = Color.argb(a, r, g, b);
		}
		
		//手指向下
		p = y / mHeight;
		if(debug) Log.d(TAG,"interpRectColor:"+p);
		// Moving down blends the hue toward opaque white by p; at or below the bottom edge the
		// color is pure white.
		if (p <= 0.0f)
		{
			// 保持水平方向得到的颜色
		}
		else if (p >= 1.0f)
		{
			wcolor = 0xFFFFFFFF;
		}
		else
		{		
			// 向白色渐变
			int c0 = wcolor;
			int c1 = 0xFFFFFFFF;
			int a = ave(Color.alpha(c0), Color.alpha(c1), p);
			int r = ave(Color.red(c0), Color.red(c1), p);
			int g = ave(Color.green(c0), Color.green(c1), p);
			int b = ave(Color.blue(c0), Color.blue(c1), p);
			
			
			// After blending, a channel under 50 is zeroed when another channel is above 245, e.g.
			// r=40 with g=250 gives r=0.
			if (r<50 && (g>245 || b>245) ) r = 0;
			if (g<50 && (r>245 || b>245) ) g = 0;
			if (b<50 && (r>245 || g>245) ) b = 0;			
			 
	
			wcolor = Color.argb(a, r, g, b);
		}
		
		return wcolor;
	}

	private int ave(int s, int d, float p) 
	{
		// Linear interpolation rounded to the nearest value, e.g. s=255, d=0 and p=0.25 give
		// 255+round(-63.75)=191.
		return s + Math.round(p * (d - s));
	}

	public interface OnColorListener
	{
		void colorChanged(int color);
		void start();
		void stop();
	}
	
}
