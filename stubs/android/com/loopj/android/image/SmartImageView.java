// Stand-in for the loopj SmartImageView (not on Maven Central): only the members the app calls.
package com.loopj.android.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A plain ImageView: the app only inflates it (layout image_item) and sets its background.
 */
public class SmartImageView extends ImageView {

	/**
	 * Unlike loopj's SmartImageView, no URL loading here.
	 */
	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
