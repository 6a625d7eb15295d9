/*
 * Collects a feedback message of at most 300 characters and posts it to the account service,
 * keeping an unsent draft in shared preferences under feebdata. The constructor builds the text
 * watcher, which shows the remaining count and trims overflow, and the handler, which receives the
 * post result. A user with no stored userId has the draft saved and is sent to the login screen. A
 * signed-in user's non-blank text is posted, and a success clears the draft and closes the screen.
 */
package com.king.syntraining.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.king.syntraining.R;
import com.king.syntraining.util.Configure;
import com.king.syntraining.util.HttpPostThread;
import com.king.syntraining.util.Utils;

import org.json.JSONObject;

public class FeedbackActivity extends Activity implements OnClickListener {
	private ImageView iv_back;
	/** 反馈内容 */
	private EditText et_feedback;
	
	private TextView tv_feedback_commit, tv_feedback_count;
	TextWatcher tvWatcher;

	private final int Max_Char_Length = 300;
	private String userId;

	Handler handler;// 网络请求结果

	public FeedbackActivity() {
		tvWatcher = new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// onTextChanged runs before afterTextChanged, so temp holds the current text when
				// the length check below reads it.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The hint shows the characters left; for example, 280 typed leaves 20.
				tv_feedback_count.setHint("（您可以输入"
						+ (Max_Char_Length - s.length()) + "个字符）");

				selectionStart = et_feedback.getSelectionStart();
				selectionEnd = et_feedback.getSelectionEnd();
				// Past the limit, the text from the character before the cursor to the end of the
				// selection is deleted, and the result is written back to the field.
				if (temp.length() > Max_Char_Length) {
					s.delete(selectionStart - 1, selectionEnd);
					et_feedback.setText(s);
					et_feedback.setSelection(selectionEnd);
				}
			}

		};

		// Created in the constructor, so it binds to the looper of the thread that constructs the
		// activity. Any code other than Handler_Success_True shows msg.obj as text, which reads
		// null when no object is attached.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case Configure.Handler_Success_True:
					Toast.makeText(getApplicationContext(), "提交成功，感谢您的宝贵意见和建议！",
							Toast.LENGTH_SHORT).show();
					Utils.sharePreRemo(FeedbackActivity.this, "feebdata");
					finish();
					break;
				default:
					Toast.makeText(getApplicationContext(), msg.obj + "",
							Toast.LENGTH_SHORT).show();
					break;
				}
				return false;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		iv_back = (ImageView) findViewById(R.id.iv_back_feedback);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		tv_feedback_commit = (TextView) findViewById(R.id.tv_feedback_commit);
		tv_feedback_count = (TextView) findViewById(R.id.tv_feedback_count);

		iv_back.setOnClickListener(this);
		tv_feedback_commit.setOnClickListener(this);
		// The watcher is attached before the draft is restored, so the remaining-count hint
		// matches the restored text.
		et_feedback.addTextChangedListener(tvWatcher);

		// userId is read only here, so a sign-in made after this screen is created is not seen
		// until the screen is created again.
		userId = Utils.sharePreGet(FeedbackActivity.this, "userId");
		String data = Utils.sharePreGet(FeedbackActivity.this, "feebdata");
		et_feedback.setText(data);
		Log.e("onRestart", "在onRestart中");
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.iv_back_feedback:
				FeedbackActivity.this.finish();
				break;
			case R.id.tv_feedback_commit:
				Log.e("在反馈中", "反馈数据：" + userId);
				if (userId == null) {// 没有登录
					// The draft is stored trimmed, while a signed-in submit sends the untrimmed
					// text as ProblemDesc.
					String data = et_feedback.getText().toString().trim();
					Utils.sharePreSave(FeedbackActivity.this, "feebdata", data);
					Bundle bundle = new Bundle();
					// The value 2 under feedback goes to the login screen in a bundle. This screen
					// then finishes, and a later instance restores the draft in onCreate.
					bundle.putInt("feedback", 2);
					Intent intent = new Intent(FeedbackActivity.this,
							LoginActivity.class);
					intent.putExtras(bundle);

					startActivity(intent);
					finish();
				} else {// 确认登录了
					// Blank or whitespace-only text is refused with a toast, and nothing is sent.
					if (et_feedback.getText().toString().trim().length() > 0) {
						String SKEY = "FeedbackImplement";
						String function = "AddFeedback";
						JSONObject data = new JSONObject();
						// 添加到JSONObject中的数据参照服务器段接受数据的名
						data.put("Telephone",
								Utils.sharePreGet(getApplicationContext(),
										"phone"));
						data.put("Edition", Utils.getVersion(this));
						data.put("UserName",
								Utils.sharePreGet(getApplicationContext(),
										"userName"));
						data.put("ProblemDesc", et_feedback.getText().toString());
						new HttpPostThread(FeedbackActivity.this,
								Configure.urlAccount, function, SKEY, data,
								handler, true).start();
					} else {
						Toast.makeText(getApplicationContext(), "请填写您的意见或建议！",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
