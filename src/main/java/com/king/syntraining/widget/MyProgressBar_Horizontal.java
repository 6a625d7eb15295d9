package com.king.syntraining.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** 水平进度条 */
public class MyProgressBar_Horizontal extends ProgressBar {

	public MyProgressBar_Horizontal(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
