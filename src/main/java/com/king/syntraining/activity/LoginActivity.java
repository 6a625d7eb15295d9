/*
 * Logs a user in by phone number and SMS code. Two text watchers check the inputs and enable the
 * code and login buttons. Clicks post requests through HttpPostThread, and the handler reacts to
 * the replies. A successful code request starts a 60-second countdown whose start time is kept in
 * shared preferences, so reopening the screen within that minute resumes the time that is left. A
 * successful login stores the returned profile in shared preferences, downloads the avatar in the
 * background when its URL changed, then opens the next screen according to the intent extras and
 * closes.
 */
package com.king.syntraining.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.king.syntraining.R;
import com.king.syntraining.util.Configure;
import com.king.syntraining.util.HttpPostThread;
import com.king.syntraining.util.MyCountDownTimer;
import com.king.syntraining.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The handler field is created during construction on the main thread, so its callback, and with
 * it every UI and flag change after a reply, runs there.
 */
@SuppressLint("HandlerLeak") public class LoginActivity extends Activity implements OnClickListener {

	private EditText et_phone;
	private TextView tv_timer;
	private EditText et_code;
	private TextView tv_login;
	private MyCountDownTimer timer;
	private int requestCode;//-1时登录后不打开主界面
	int feedback;//为2时登录后打开反馈界面
	/**
	 * True from when a countdown starts until Handler_Countdown_Finish arrives; while it is true
	 * the phone watcher leaves tv_timer's enabled state alone.
	 */
	private boolean isCounting=false;
	/**
	 * Set only by the text watchers from Utils.checkFormatting; both this flag and isRight_Code
	 * must be true before the login request is sent.
	 */
	private boolean isRight_Phone=false;
	private boolean isRight_Code=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		et_phone=(EditText) findViewById(R.id.et_phone);
		tv_timer=(TextView) findViewById(R.id.tv_timer);
		et_code=(EditText) findViewById(R.id.et_code);
		tv_login=(TextView) findViewById(R.id.tv_login);
		tv_timer.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		et_phone.addTextChangedListener(watcher_phone);
		et_code.addTextChangedListener(watcher_code);
		// Defaults to 0 when the extra is absent, which counts as a normal launch that opens
		// MainActivity after login.
		requestCode=getIntent().getIntExtra("requestCode", 0);
		feedback=getIntent().getExtras().getInt("feedback");
		Log.e("i", "i+"+feedback);
		String lastTime=Utils.sharePreGet(LoginActivity.this, "lastTime");//判断是否曾经已经点击过获取验证码
		if (lastTime!=null) {
			// The stored value is System.currentTimeMillis() from the last successful code
			// request; if that was 20,000 ms ago, the timer below runs for the remaining 40,000 ms
			// with the button disabled.
			long intervalTime=System.currentTimeMillis()-Long.valueOf(Utils.sharePreGet(LoginActivity.this, "lastTime"));
			if (intervalTime<60*1000) {
				timer=new MyCountDownTimer(tv_timer, (60*1000)-intervalTime, 1000, handler);
				isCounting=true;
				tv_timer.setEnabled(false);
				timer.start();
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Both requests go to Configure.urlAccount with this key; the function name selects the
		// server action, and the handler tells the replies apart by that name.
		String skey="AccountImplement";
		JSONObject data=new JSONObject();
		// JSONObject.put can throw JSONException, which the catch below only prints.
		try {
			switch (v.getId()) {
			case R.id.tv_timer:
				String function="AppRegisterMessage";
				data.put("TelePhone", et_phone.getText().toString());
				if (isRight_Phone) {
					// The countdown does not start here; it starts only when the server answers
					// this request with Handler_Success_True.
					new HttpPostThread(LoginActivity.this, Configure.urlAccount, function, skey, data, handler, true).start();
				}
				else {
					Toast.makeText(LoginActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.tv_login:
				String function1="AddAccount";
				data.put("TelePhone", et_phone.getText().toString());
				data.put("MessageCode", et_code.getText().toString());
				// The same flags gate the request on click; when they fail, the phone message
				// takes priority over the code message.
				if (isRight_Phone&&isRight_Code) {
					new HttpPostThread(LoginActivity.this, Configure.urlAccount, function1, skey, data, handler, true).start();
				}
				else{
					if (!isRight_Phone) {
						Toast.makeText(LoginActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(LoginActivity.this, "请输入6位数字验证码", Toast.LENGTH_SHORT).show();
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
	/**
	 * Handler_Success_True is success, with "Function" in the data naming the request;
	 * Handler_Success_False shows the server text in msg.obj; Handler_Countdown_Finish is the
	 * countdown end sent by the timer.
	 */
	private Handler handler=new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case Configure.Handler_Success_True://请求成功
					// The countdown starts only after the server accepted the code request, and
					// the start time is recorded so onCreate can resume it.
					if (msg.getData().getString("Function").equals("AppRegisterMessage")) {
						tv_timer.setEnabled(false);
						Toast.makeText(getApplicationContext(), "获取验证码成功", Toast.LENGTH_SHORT).show();
						timer=new MyCountDownTimer(tv_timer, 60*1000, 1000, handler);
						isCounting=true;
						timer.start();
						Utils.sharePreSave(LoginActivity.this, "lastTime",String.valueOf(System.currentTimeMillis()));
					}
					else if (msg.getData().getString("Function").equals("AddAccount")) {
					    // Everything here is inside the try, so a missing field or malformed reply
					    // JSON makes getString throw, skips the rest of this branch and leaves the
					    // screen open.
					    Utils.sharePreSave(LoginActivity.this, "phone", et_phone.getText().toString());
					    final JSONObject jsObj=new JSONObject(msg.obj.toString());
						Utils.sharePreSave(LoginActivity.this, "userName", jsObj.getString("NickName"));
						Log.e("头像链接", "图像链接+"+jsObj.getString("UserImage"));
						// getTime keeps only the text between the last parentheses of CreatDate.
						Utils.sharePreSave(LoginActivity.this, "firstAddTime", getTime(jsObj.getString("CreatDate")));
						// userId must be saved before the download thread starts, because the
						// thread reads it back from preferences to build the file name.
						Utils.sharePreSave(LoginActivity.this, "userId", jsObj.getString("UserID"));
						final String urlImageServer=jsObj.getString("UserImage");
						String urlImageLocal=Utils.sharePreGet(LoginActivity.this, "urlHeader");
						Log.e("LoginAcyivity", "服务器:"+urlImageServer+"本地："+urlImageLocal);
						// The avatar is downloaded only when the server URL is non-empty and
						// differs from the one last recorded under urlHeader.
						if (!TextUtils.isEmpty(urlImageServer)) {
							if (!urlImageServer.equals(urlImageLocal)) {
								// The download runs off the main thread and writes the response
								// body to headIcon_<userId>.png in 1 KB chunks.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Utils.createFileDirectory(Configure.folder_Res+"Img/");
											String fileName=Configure.folder_Res+"Img/"+"/headIcon_"+Utils.sharePreGet(LoginActivity.this, "userId")+".png";
											URL url=new URL(urlImageServer);
											HttpURLConnection httpURLConnection=(HttpURLConnection)url.openConnection();
											httpURLConnection.setRequestMethod("GET");
											httpURLConnection.setRequestProperty("Accept-Lanuage", "zh-CN");
											httpURLConnection.setRequestProperty("Chartset", "UTF-8");
											InputStream inputStream=httpURLConnection.getInputStream();
											File file=new File(fileName);
											OutputStream outputStream=new FileOutputStream(file);
											byte[] buff=new byte[1024];
											Log.e("下载头像", "下载头像");
											int hasRead=0;
											while ((hasRead=inputStream.read(buff))!=-1) {
												outputStream.write(buff, 0, hasRead);
											}
											inputStream.close();
											outputStream.close();	
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}).start();
								// These two steps run right after start(), without waiting for the
								// download to finish.
								deleteFilesByDirectory(getApplicationContext().getCacheDir());//清除缓存，防止头像未更新
								Utils.sharePreSave(LoginActivity.this, "urlHeader",urlImageServer);
							}
						}
						Log.e("本地保存", "本地链接："+Utils.sharePreGet(LoginActivity.this, "urlHeader"));
						// feedback 2 wins over requestCode; requestCode -1 just closes this
						// screen, and any other value opens MainActivity first.
						if (feedback==2) {
							startActivity(new Intent(LoginActivity.this, FeedbackActivity.class));
							finish();
						}
						else {
							if (requestCode==-1) {
							}
							else {
								startActivity(new Intent(LoginActivity.this,MainActivity.class));
							}
						}
						finish();
					}
					
					break;
				case Configure.Handler_Success_False://显示返回的提示信息
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case Configure.Handler_Countdown_Finish://倒计时结束
					// The button is re-enabled only if the current phone is still valid;
					// otherwise, since isCounting is now false, the phone watcher enables it once
					// the number becomes valid.
					if (isRight_Phone) {
						tv_timer.setEnabled(true);
					}
					isCounting=false;
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning false lets the Handler also call its own handleMessage, which does nothing
			// here.
			return false;
		}
	});
	TextWatcher watcher_phone=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Mode 0 of Utils.checkFormatting is used for the phone field.
			isRight_Phone=Utils.checkFormatting(s.toString(), 0);
			if (isRight_Phone) {
				// While counting, the countdown owns the button state; Handler_Countdown_Finish gives it back.
				if (!isCounting) {
			   	 tv_timer.setEnabled(true);
				}
				

				// Login is enabled only when the code is also valid, and an invalid phone always
				// disables it.
				if (isRight_Code) {
			     	tv_login.setEnabled(true);
				}
			}else {
				if (!isCounting) {
					 tv_timer.setEnabled(false);
				}
			     
				tv_login.setEnabled(false);
			}
		}
	};
	TextWatcher watcher_code=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Mode 3 checks the code; the login button depends on both flags, so it is recomputed
			// on every edit.
			isRight_Code=Utils.checkFormatting(s.toString(), 3);
			if (isRight_Code&&isRight_Phone) {
		     	tv_login.setEnabled(true);
			}else {
				tv_login.setEnabled(false);
			}
		}
	};
    /**
     * Returns the text between the last '(' and the last ')'; for "x(42)y" it returns "42".
     * Without a ')', the end index is -1 and substring throws.
     */
    private String getTime(String s){
    	return s.substring(s.lastIndexOf("(")+1, s.lastIndexOf(")"));
    }
    /**
     * 如果只是要清空缓存文件夹，而不是删除文件夹的话就用这个方法
     * @param directory
     */
    public void deleteFilesByDirectory(File directory) {
    	 // Deletes only the direct entries of the directory and does not recurse; File.delete
    	 // returns false for a subdirectory that still has content, so such entries are left in
    	 // place.
    	 if (directory != null && directory.exists() && directory.isDirectory()) {
    	  for (File item : directory.listFiles()) {
    	   item.delete();
    	  }
    	 }
    }
}
