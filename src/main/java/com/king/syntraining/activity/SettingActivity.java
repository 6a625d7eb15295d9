/*
 * Settings screen that shows the app's cache size, clears the cache directory, and switches
 * between logging in and logging out. onCreate wires the three click targets and asks the package
 * manager, through reflection, for size stats; that callback fills tv_clear_cache and cacheSize.
 * onResume reloads userId from preferences, and onClick uses it to choose between opening
 * LoginActivity and posting a logout request whose reply comes back to handler. cacheSize and
 * userId are shared between these steps and are only read and written on the main thread.
 */
package com.king.syntraining.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.king.percent.support.PercentRelativeLayout;
import com.king.syntraining.R;
import com.king.syntraining.util.Configure;
import com.king.syntraining.util.HttpPostThread;
import com.king.syntraining.util.Utils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	private final String Tag = "SettingActivity";

	private ImageButton ib_back_setting;

	private PercentRelativeLayout parent_clear_cache;

	private TextView tv_clear_cache, tv_logout;

	/**
	 * Cache size in bytes from the stats callback; it stays 0 until that callback succeeds, so a
	 * click before it arrives takes the no-cache branch.
	 */
	private long cacheSize;
	
	/**
	 * Read again on every onResume, so coming back from LoginActivity updates both the label and
	 * which branch the logout click takes.
	 */
	private String userId;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		ib_back_setting = (ImageButton) findViewById(R.id.ib_back_setting);
		parent_clear_cache = (PercentRelativeLayout) findViewById(R.id.parent_clear_cache);
		tv_clear_cache = (TextView) findViewById(R.id.tv_clear_cache);
		tv_logout = (TextView) findViewById(R.id.tv_logout);
		ib_back_setting.setOnClickListener(this);
		parent_clear_cache.setOnClickListener(this);
		tv_logout.setOnClickListener(this);
		// Started once here; the result arrives later on another thread, so the label keeps its
		// layout text until then.
		getPackageSizeInfo(getPackageName());
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A null value means no login is stored.
		userId = Utils.sharePreGet(this, "userId");
		if(null != userId)
			tv_logout.setText("退出登录");
		else 
			tv_logout.setText("登录");
		
	}
	@Override
	public void onClick(View v) {

		try {
			switch (v.getId()) {
			// 返回
			case R.id.ib_back_setting:
				finish();
				break;
			// 注销
			case R.id.tv_logout:
				if (null == userId) {
					// requestCode -1 is only passed to LoginActivity as an extra; its meaning is
					// decided there.
					startActivity(new Intent(this, LoginActivity.class).putExtra(
							"requestCode", -1));
				} else {
					// Sends a QuitUserInfo request carrying the stored phone number, and gives the
					// thread handler for its reply, which clears the login keys on success.
					new HttpPostThread(this, Configure.urlAccount, "QuitUserInfo",
							"AccountImplement", new JSONObject()
									.put("TelePhone",
											Utils.sharePreGet(this, "phone")),
							handler, true).start();
				}
				break;
			// 清除缓存
			case R.id.parent_clear_cache:
				if (0 == cacheSize) {
					Toast.makeText(getApplicationContext(), "没有缓存了哟", Toast.LENGTH_SHORT).show();
				} else {
					// Only the direct entries of the application cache directory are removed;
					// subdirectories are not walked.
					deleteFilesByDirectory(getApplicationContext()
							.getCacheDir());
					Toast.makeText(getApplicationContext(), "清除缓存成功啦", Toast.LENGTH_SHORT).show();
				}
				// The label and cacheSize are reset to 0 whether or not anything was deleted.
				tv_clear_cache.setText("0KB");
				cacheSize = 0;
				break;
			}
		} catch (Exception e) {
			// JSONObject.put can throw JSONException, which lands here along with anything else
			// the clicks raise, so a failure only prints a trace.
			e.printStackTrace();
		}
	}

	private void deleteFilesByDirectory(File directory) {
		// A missing path or a path that is not a directory does nothing.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles())
				item.delete();
		}
	}

	private void getPackageSizeInfo(String mPackageName) {
		try {
			// The method is looked up by reflection on the runtime PackageManager class; if it is
			// absent, NoSuchMethodException is caught below and the size label is never filled.
			Method getPackageSizeInfo = getPackageManager().getClass()
					.getMethod("getPackageSizeInfo", String.class,
							IPackageStatsObserver.class);
			getPackageSizeInfo.invoke(getPackageManager(), mPackageName,
					new IPackageStatsObserver.Stub() {
						@Override
						public void onGetStatsCompleted(final PackageStats pStats,
								final boolean succeeded) throws RemoteException {
							// 回调在binder线程，界面和cacheSize在主线程更新
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// On failure the label reads 0KB while cacheSize keeps its
									// earlier value.
									if (succeeded) {
										tv_clear_cache.setText(Formatter
												.formatFileSize(SettingActivity.this,
														pStats.cacheSize));
										cacheSize = pStats.cacheSize;
									} else {
										tv_clear_cache.setText("0KB");
									}
								}
							});
						}
					});
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only Handler_Success_True clears the stored login keys and closes the screen. Any other
			// message is shown through msg.obj, so obj must be non-null.
			if (msg.what == Configure.Handler_Success_True) {
				Utils.sharePreRemo(SettingActivity.this, "userName");
				Utils.sharePreRemo(SettingActivity.this, "urlHeader");
				Utils.sharePreRemo(SettingActivity.this, "firstAddTime");
				Utils.sharePreRemo(SettingActivity.this, "userId");
				SettingActivity.this.finish();
			} else {
				Toast.makeText(SettingActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
			}

			// Returning false lets the Handler fall through to its own handleMessage, which does
			// nothing for a plain Handler.
			return false;
		}
	});
}
