/*
 * Single-method callback with no arguments or result, for a single tap-up.
 */
package com.king.syntraining.widget;

public interface ListViewonSingleTapUpListenner {
	public void onSingleTapUp();
}
