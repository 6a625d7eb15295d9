package com.king.syntraining.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
