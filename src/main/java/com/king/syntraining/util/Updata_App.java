/*
 * Checks the server for a newer app version, asks the user, downloads the installer package into
 * the temp folder and starts its installation. The constructor posts the installed version to the
 * server, and every result, from that request and from the xUtils download callbacks, reaches
 * handlerVersion as a message code that drives the UI. download stores the URL, name and MD5 in
 * fields that downloading, the MD5 check and installApk later read. On mobile data the download
 * waits for the user's consent through onMobile, and onClick starts it again.
 */
package com.king.syntraining.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.king.syntraining.R;
import com.king.syntraining.widget.DialogFragment_Updating_Res;
import com.king.syntraining.widget.MyProgressBar_Horizontal;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新数据(请在主线程中使用该类)
 * 
 */
public class Updata_App implements DialogInterface.OnClickListener {
	/** Activity */
	private Activity activity;
	/** 更新地址 */
	private String updateUrl;
	/**更新文件名*/
	private String name;
	/* ***********************************************************UI参数******************************************************************************** */
	/** 进度条 */
	private MyProgressBar_Horizontal progressBar;
	/** 处理完成提示 */
	private DialogFragment_Updating_Res dialog;
	/** title */
	private TextView tv_updating_title;
	/**
	 * Both flags are only handed on: to the version request and to the new instance made when the
	 * checksum fails.
	 */
	private boolean showDialog;
	private boolean showToast;
	/**
	 * Receives -100, or a message with what 0 and arg1 -1, on failures; when it is null, network
	 * failures become a toast instead.
	 */
	private Handler activityHandler;

	/**
	 * 在主线程中调用该构造方法
	 * 
	 * @param activity
	 *            主界面
	 * @param showDialog
	 *            是否显示dialog
	 */
	public Updata_App(Activity activity, boolean showDialog,
			boolean showToast, Handler activityHandler) {
		this.activity = activity;
		this.showDialog = showDialog;
		this.showToast = showToast;
		this.activityHandler = activityHandler;

		// The server receives the installed version number under VersionNumber; if putting it
		// fails, the request still goes out with an empty object.
		String function = "GetApplicationVersion";
		JSONObject data = new JSONObject();
		try {
			data.put("VersionNumber", Utils.getVersion(activity));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply comes back through handlerVersion, which already exists here because field
		// initializers run before the constructor body.
		new HttpPostThread(activity, Configure.urlAccount, function,
				"ApplicationImplement", data, handlerVersion, showDialog)
				.start();
	}
	private String version;
	/**
	 * Built with no Looper argument, so it handles messages on the thread that created this
	 * object, which is why the class must be made on the main thread. Handler_Success_True carries
	 * the version reply, 10 and 1 set up and move the progress bar, -10 means the file is on disk,
	 * -11 and -12 are download failures, and -1, 101 and -100 are passed on to activityHandler.
	 */
	Handler handlerVersion = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					// arg1 is the percentage worked out in onLoading; the bar was looked up by the
					// earlier message 10.
					progressBar.setProgress(msg.arg1);
					break;
				case -10:
					// The server's MD5 is compared with one computed from the saved file, at the
					// same path that downloading wrote to.
					boolean resultMd5 = Utils.checkMd5(updateMD5,
							Utils.getFileMD5String(new File(
									Configure.folder_Temp + name + ".apk")));
					if (resultMd5) {
						installApk();
					} else {
						if (dialog != null) {
							dialog.dismiss();
							Toast.makeText(activity, "文件校验失败，请重新下载",
									Toast.LENGTH_SHORT).show();
							// A mismatch starts the whole check over with a fresh instance and the
							// same settings, so the user is asked again.
							new Updata_App(activity, showDialog, showToast,
									activityHandler);
						}
					}
					break;
				case -11:
					if (dialog != null) {
						dialog.dismiss();
					}
					Toast.makeText(activity, "网络连接失败，请检查网络设置后重试",
							Toast.LENGTH_SHORT).show();
					break;
				case -12:
					if (dialog != null) {
						dialog.dismiss();
						Toast.makeText(activity, "该版本资源不存在，请联系客服或尝试其它版本",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case -1:
					// Both -1 and 101 hand the failure to the activity as -100 when it has a
					// handler, else show a toast.
					if (activityHandler != null) {
						activityHandler.sendEmptyMessage(-100);
					} else {
						Toast.makeText(activity, "网络连接失败，请检查网络设置后重试",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case -100:
					if (activityHandler != null) {
						// The activity is told the check failed with what 0 and arg1 -1.
						Message activityMsg = new Message();
						activityMsg.what = 0;
						activityMsg.arg1 = -1;
						activityHandler.sendMessage(activityMsg);
					}
					break;
				case Configure.Handler_Success_True: {
					// The reply is JSON whose rows array holds the offered version first; a
					// missing row or key throws and is caught below, so no dialog appears.
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					final JSONArray daJsonArray = jsonObject.getJSONArray("rows");
					String vertion = daJsonArray.getJSONObject(0).getString("VersionNumber");
					if (vertion != null) {
						AlertDialog.Builder dialog=new AlertDialog.Builder(activity);
						dialog.setTitle("更新通告");
						dialog.setMessage("有新的功能哟！赶快下载试试吧");
						
						// Not cancelable, so the user must pick one of the two buttons.
						dialog.setCancelable(false);
						dialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							
								try {
									String address = daJsonArray.getJSONObject(0).getString("FileAddress");
									String md5 = daJsonArray.getJSONObject(0).getString("MD5");
									// The record ID, not the version, becomes the file name, so
									// the package is saved as folder_Temp + ID + .apk.
									String id = daJsonArray.getJSONObject(0).getString("ID");
									String version = daJsonArray.getJSONObject(0).getString("VersionNumber");
									download(address, id, md5,version);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						});
						// Declining only closes the dialog; nothing is stored, so the next check
						// asks again.
						dialog.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						dialog.show();
					}
					break;
				}
				case 10:
					// The views are looked up once per instance, on the first message 10 sent from
					// onStart; later downloads reuse them.
					if (tv_updating_title == null) {
						progressBar = (MyProgressBar_Horizontal) dialog.getView()
								.findViewById(R.id.pb_update_res);
						tv_updating_title = (TextView) dialog.getView()
								.findViewById(R.id.tv_updating_title);
						tv_updating_title.setText("安装包下载中，请稍候…");
					}
					break;
				case 101:
					if (activityHandler != null) {
						activityHandler.sendEmptyMessage(-100);
					} else {
						Toast.makeText(activity, "网络连接失败，请检查网络设置后重试",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}

			} catch (Exception e) {
				// Any exception, such as a JSON or view lookup error, is printed and the message
				// is dropped.
				e.printStackTrace();
			}

			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	private void download(String updateURL, String name, String updateMD5,String version) {
		// A name that leads outside the temp folder stops the update silently, before any field is
		// changed.
		if (!isInTempFolder(name)) {
			return;
		}
		this.updateUrl = updateURL;
		this.name = name;
		this.updateMD5 = updateMD5;
		this.version = version;
		// No network shows a toast, Wi-Fi and other types download at once, and mobile data
		// downloads only after consent.
		switch (getNetworType()) {
		case -1:
			Toast.makeText(activity, "网络连接失败，请检查网络设置后重试",
					Toast.LENGTH_SHORT).show();
			break;
		case ConnectivityManager.TYPE_WIFI:
			downloading();
			break;
		case ConnectivityManager.TYPE_MOBILE: // 手机数据
			if (permissionNotWifi) {
				downloading();
			} else {
				onMobile();
			}
			break;
		default:
			downloading();
		}
	}

	/**
	 * 判断安装包路径是否位于临时目录内
	 */
	private boolean isInTempFolder(String name) {
		try {
			// Both paths are made canonical so dot segments and links are resolved before
			// comparing. Example: with folder /sdcard/tmp/ and name ../x the target is
			// /sdcard/x.apk, which lacks the prefix /sdcard/tmp/, so false is returned.
			String base = new File(Configure.folder_Temp).getCanonicalPath();
			String target = new File(Configure.folder_Temp + name + ".apk")
					.getCanonicalPath();
			// The separator is appended so a sibling such as /sdcard/tmpx does not pass as inside
			// /sdcard/tmp.
			return target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private HttpHandler<File> downloadHandler;
	private Message dialogMsg;
	private String updateMD5;

	/**
	 * 下载资源
	 */

	private void downloading() {
		if (dialogMsg == null) {
			dialogMsg = new Message();
		}
		HttpUtils http = new HttpUtils();
		// The temp folder is created first so the download has a directory to write into.
		Utils.createFileDirectory(Configure.folder_Temp);
		final String targetFile = Configure.folder_Temp + name + ".apk";
		downloadHandler = http.download(updateUrl, targetFile, true, false,
				new RequestCallBack<File>(200) {
					@Override
					public void onStart() {// dialog初始化
						
						// The progress dialog fragment is created once and kept, so a download
						// restarted from onClick reuses it.
						if (dialog == null) {
							FragmentManager fragMaanager = activity
									.getFragmentManager();
							FragmentTransaction fragTrans = fragMaanager
									.beginTransaction();
							dialog = new DialogFragment_Updating_Res();
							dialog.setCancelable(false);
							fragTrans.add(dialog, "dialog").commit();
						}
						handlerVersion.sendEmptyMessage(10);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Each progress update rechecks the network; if Wi-Fi was lost without
						// consent, onMobile cancels this download and asks.
						if (getNetworType() == ConnectivityManager.TYPE_WIFI || permissionNotWifi) {
							dialogMsg = handlerVersion.obtainMessage();
							dialogMsg.what = 1;
							// Multiplied as long before dividing, so large sizes do not overflow:
							// 512 of 2048 bytes gives 51200 / 2048 = 25.
							dialogMsg.arg1 = (int) (current * 100 / total);
							handlerVersion.sendMessage(dialogMsg);
						} else {
							onMobile();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						dialogMsg = handlerVersion.obtainMessage();
						dialogMsg.obj = targetFile;
						dialogMsg.what = -10;
						handlerVersion.sendMessage(dialogMsg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The failure is sorted by its message text: refused gives -11, Not Found
						// gives -12, completely is treated as a file already on disk and goes to
						// the MD5 check, and anything else gives -11.
						if (msg.contains("refused")) {
							handlerVersion.sendEmptyMessage(-11);
						} else if (msg.contains("Not Found")) {
							handlerVersion.sendEmptyMessage(-12);
						} else if (msg.contains("completely")) {
							dialogMsg = handlerVersion
									.obtainMessage();
							dialogMsg.what = -10;
							Log.i("Update_App-->onFailure", "下载完成");
							handlerVersion.sendMessage(dialogMsg);
						} else {
							// 其它下载失败同样提示网络连接失败
							handlerVersion.sendEmptyMessage(-11);
						}
					}
				});
	}

	/**
	 * 安装新应用
	 * 
	 */
	private void installApk() {
		// Same path that downloading wrote and the MD5 check read.
		File file = new File(Configure.folder_Temp + name + ".apk");
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// The system installer is opened with a file URI for the package, then the current
		// activity finishes.
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 获得网络连接类型
	 * 
	 * @return TYPE_MOBILE：手机；TYPE_WIFI：WIFI;-1:断开
	 */
	private int getNetworType() {
		// -1 stands for no active network; otherwise the result is a ConnectivityManager type such
		// as TYPE_WIFI or TYPE_MOBILE.
		int result = -1;
		ConnectivityManager connMana = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMana.getActiveNetworkInfo();
		if (info != null) {
			result = info.getType();
		}
		return result;
	}

	/**
	 * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
	 * @param which
	 *            BUTTON_POSITIVE：下载 ； BUTTON_NEGATIVE：取消 下载
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Consent is kept for the life of this instance, so later progress updates and
			// downloads on mobile data no longer ask.
			this.permissionNotWifi = true;
			downloading();
			dialog.dismiss();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.cancel();
			break;
		default:
			break;
		}

	}

	/** 是否允许非WIFI网络下载 */
	private boolean permissionNotWifi = false;

	/**
	 * 手机数据下载dialog
	 */
	private void onMobile() {
		// Any running download is cancelled first, so it does not go on while the question is
		// open.
		if (downloadHandler != null) {
			downloadHandler.cancel();
		}
		AlertDialog.Builder myDialog = new AlertDialog.Builder(activity);
		myDialog.setMessage("当前不是WIFI网络，确定下载？");
		// Both buttons are routed to this object's onClick.
		myDialog.setPositiveButton("下载", this);
		myDialog.setNegativeButton("取消", this);
		myDialog.show();
	}

}
