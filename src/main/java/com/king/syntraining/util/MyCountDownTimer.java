/*
 * Shows a countdown on a TextView in whole seconds. When it ends, it posts
 * Handler_Countdown_Finish and shows the re-get-code label.
 */
package com.king.syntraining.util;

import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.TextView;

import com.king.syntraining.R;

public class MyCountDownTimer extends CountDownTimer {
	private TextView tv_timer;
	private Handler timerHandler;
	public MyCountDownTimer(TextView tv_timer, long totalTimerMills, long countDownIntervalMills ,Handler timerHandler) {
		super(totalTimerMills, countDownIntervalMills);
		this.tv_timer = tv_timer;
		this.timerHandler = timerHandler;
	}
	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 59999 ms remaining shows as 59S.
		tv_timer.setText("" + millisUntilFinished / 1000 + "S");
	}

	@Override
	public void onFinish() {
		timerHandler.sendEmptyMessage(Configure.Handler_Countdown_Finish);
		tv_timer.setText(R.string.text_reget_code);
	}
}
