package com.king.syntraining.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 首次启动的引导页，点击后关闭
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView tv_guide = new TextView(this);
		tv_guide.setGravity(Gravity.CENTER);
		tv_guide.setTextSize(20);
		tv_guide.setText("扫描课本二维码下载练习\n输入页码查看题目解析\n\n点击进入");
		tv_guide.setOnClickListener(this);
		setContentView(tv_guide);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
