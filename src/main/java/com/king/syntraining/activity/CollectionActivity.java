/*
 * Shows the collection layout full screen, with no title bar and a translucent status bar, and
 * closes itself on any click delivered to its click listener.
 */
package com.king.syntraining.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.king.syntraining.R;
import com.king.syntraining.adapter.Adapter_Vp_Indicator_Collection;
import com.king.syntraining.widget.IndicatorBar;

public class CollectionActivity extends Activity implements
		OnClickListener {

	private ImageButton ib_back;

	private ViewPager vp;

	private Adapter_Vp_Indicator_Collection adapter;

	private IndicatorBar indicatorBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title-bar feature has to be requested before setContentView, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_collection);
	}

	@Override
	public void onClick(View v) {
		// There is no id check, so every click that reaches this listener ends the activity.
		finish();
	}

}
