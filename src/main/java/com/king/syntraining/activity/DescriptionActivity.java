/*
 * Shows the description page with no title bar and a translucent status bar. Its back button is
 * the only view registered for clicks, and onClick finishes the activity without checking the id.
 */
package com.king.syntraining.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.king.syntraining.R;

public class DescriptionActivity extends Activity implements OnClickListener {

	private ImageButton ib_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_description);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		ib_back = (ImageButton) findViewById(R.id.ib_back_description);
		ib_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
