/*
 * Stand-in for the GestureImageView library's GestureImageView (com.polites.android), as used by
 * activity/photo/PhotoDisplay (layout photo_display) and ImageUtil: a plain ImageView that shows
 * the whole picture, without pinch zoom.
 */
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
