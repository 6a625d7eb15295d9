/*
 * Lets the user change the nickname. The old name is prefilled, and the done button is enabled
 * only when the text differs from it. A non-blank trimmed name is posted to the account service on
 * a background thread. The result comes back through the handler, which on success stores the name
 * in shared preferences and returns it to the caller under username before finishing.
 */
package com.king.syntraining.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.king.syntraining.R;
import com.king.syntraining.util.Configure;
import com.king.syntraining.util.HttpPostThread;
import com.king.syntraining.util.Utils;

import org.json.JSONObject;

public class EditUserNameActivity extends Activity implements OnClickListener,
		TextWatcher {

	/** 返回按钮 */
	private ImageButton ib_back_edit_username;

	/** 输入框的删除按钮 */
	private ImageView iv_clear_edit_username;

	private EditText et_username;

	/** 完成 */
	private TextView tv_ok;

	/** 旧昵称 */
	private String oldName;

	/**
	 * Set when done is tapped and read later by the handler, so it holds the value that was sent.
	 */
	private String newName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_username);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		ib_back_edit_username = (ImageButton) findViewById(R.id.ib_back_edit_username);
		iv_clear_edit_username = (ImageView) findViewById(R.id.iv_clear_edit_username);
		et_username = (EditText) findViewById(R.id.et_username);
		tv_ok = (TextView) findViewById(R.id.tv_ok_edit_username);

		oldName = getIntent().getStringExtra("username");

		ib_back_edit_username.setOnClickListener(this);
		iv_clear_edit_username.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		// The watcher is added before the old name is filled in, so afterTextChanged runs once
		// with equal text and the done button starts disabled.
		et_username.addTextChangedListener(this);
		et_username.setText(oldName);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.ib_back_edit_username:
				finish();
				break;
			case R.id.iv_clear_edit_username:
				et_username.setText("");
				break;
			case R.id.tv_ok_edit_username:
				newName = et_username.getText().toString().trim();
				// The check uses the trimmed text, so a name made only of spaces is rejected here
				// even though the button was enabled.
				if (newName.equals("")) {
					Toast.makeText(EditUserNameActivity.this, "昵称不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					String function = "UpdateUserInfo";
					String SKEY = "AccountImplement";
					JSONObject data = new JSONObject();
					data.put("NickName", newName);
					data.put("UserImage", Utils.sharePreGet(EditUserNameActivity.this, "UserImage"));
					data.put("UserID", Utils.sharePreGet(EditUserNameActivity.this, "userId"));
					new HttpPostThread(EditUserNameActivity.this,
							Configure.urlAccount, function, SKEY, data,
							handler, true).start();
				}

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Handler_Success_True marks success; the name is saved locally only after the server accepts it, and
			// other codes are ignored here.
			case Configure.Handler_Success_True:
				// 保存用户名
				Utils.sharePreSave(EditUserNameActivity.this, "userName", newName);

				setResult(
						Activity.RESULT_OK,
						new Intent().putExtra(
								"username", newName));
				finish();
				break;
			}
			// Returning false lets the Handler go on to its own handleMessage as well.
			return false;
		}
	});

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The comparison uses the untrimmed text. With the old name Tom, typing Tom followed by a
		// space enables done, yet the trimmed value sent is Tom again.
		if (!s.toString().equals(oldName))
			tv_ok.setEnabled(true);
		else
			tv_ok.setEnabled(false);

	}

}
