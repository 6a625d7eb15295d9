/*
 * Posts one request to the account service on its own thread and reports the result to a Handler.
 * The caller's JSON data is stringified into a Pack object with Function. Pack is then stringified
 * into an outer object with RID and SKEY, and the whole is URL-encoded as the Form field. Each
 * reply line is parsed as JSON: Success true gives Handler_Success_True with Data and the function
 * name, and false gives Handler_Success_False with ErrorMsg. Unlike HttpGetThread, the caller must
 * call start. The optional ProgressDialog is cancelled once a message is queued or an error
 * occurs.
 */
package com.king.syntraining.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class HttpPostThread extends Thread {
	private Context ctx;
	private URL url;
	private String function;
	private String SKEY;
	private JSONObject data;
	private Handler handler;
	private ProgressDialog proDialog;

	public HttpPostThread(Context ctx, String strUrl, String function,
			String SKEY, JSONObject data, Handler handler, boolean showDialog) {
		try {
			this.ctx = ctx;
			// A malformed URL is only logged and leaves url null. When the network is up, run then
			// throws and sends Handler_Success_False.
			url = new URL(strUrl);
			this.function = function;
			this.SKEY = SKEY;
			this.data = data;
			this.handler = handler;
			if (showDialog) {
				// When showDialog is true, ctx must be an Activity, or this cast throws.
				proDialog = new ProgressDialog((Activity) ctx);
				proDialog.setCancelable(false);
				proDialog.setMessage("请稍候……");
				proDialog.show();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		HttpURLConnection httpUrlConn = null;
		Message msg = new Message();
		try {
			if (Utils.isNetworkAvailable(ctx)) {
				httpUrlConn = (HttpURLConnection) url.openConnection();
				httpUrlConn.setRequestMethod("POST");// 请求方式
				httpUrlConn.setDoOutput(true);
				httpUrlConn.setDoInput(true);
				httpUrlConn.setUseCaches(false);
				httpUrlConn.setConnectTimeout(10 * 1000);
				httpUrlConn.setReadTimeout(11 * 1000);

				DataOutputStream dos = new DataOutputStream(
						httpUrlConn.getOutputStream());
				JSONObject jsObj = new JSONObject();
				JSONObject secondJsObj = new JSONObject();
				jsObj.put("RID", "");
				secondJsObj.put("ID", "");
				secondJsObj.put("Function", function);
				secondJsObj.put("Data", data.toString());
				// Example: for function UpdateUserInfo, Pack is a string holding an empty ID, the
				// function name, and Data as the string form of the caller's object.
				jsObj.put("Pack", secondJsObj.toString());
				jsObj.put("SKEY", SKEY);
				// writeBytes keeps only the low byte of each char. That is enough here because URL
				// encoding leaves only ASCII characters.
				dos.writeBytes("Form=" + URLEncoder.encode(jsObj.toString(), "UTF-8"));

				// Closing the output stream ends the request body before the reply is read.
				httpUrlConn.getOutputStream().close();

				String str_Response;
				BufferedReader bufferReader = new BufferedReader(
						new InputStreamReader(httpUrlConn.getInputStream()));
				// A multi-line reply sends one Handler message for each line.
				for (str_Response = bufferReader.readLine(); str_Response != null; str_Response = bufferReader
						.readLine()) {
					JSONObject jsObj_response = new JSONObject(str_Response);
					Boolean success = jsObj_response.getBoolean("Success");
					if (success) {
						Log.e("HttpPostThread--Success--->" + function,
								jsObj_response.toString());
						msg.what = Configure.Handler_Success_True;
						Bundle bundle = new Bundle();
						bundle.putString("Function", function);
						msg.setData(bundle);
						// Data arrives as a string, and the function name is in the Bundle, so one
						// Handler can tell several requests apart.
						msg.obj = jsObj_response.getString("Data");
					} else {
						msg.what = Configure.Handler_Success_False;
						msg.obj = jsObj_response.getString("ErrorMsg");
						Log.e("HttpPostThread--ErrorMsg--->" + function,
								jsObj_response.toString());
					}
					if (handler != null) {
						if (handler.sendMessage(msg)) {
							// The dialog is cancelled only if the message was actually queued.
							if (proDialog != null && proDialog.isShowing()) {
								proDialog.cancel();
							}
						}
					}
				}
				httpUrlConn.getInputStream().close();
			} else {
				msg.what = Configure.Handler_NetWork_Unavailable;
				msg.obj = "无法连接网络";
				if (handler != null) {
					if (handler.sendMessage(msg)) {
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.cancel();
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are sorted by exception text. Anything mentioning Timeout or Connect, such as
			// SocketTimeoutException or ConnectException, sends what -1. All other errors,
			// including JSON parse failures, send Handler_Success_False.
			if (e.toString().contains("Timeout")
					|| e.toString().contains("Connect")) {
				msg.what = -1;
				msg.obj = "连接服务器超时，请重试";
				if (handler != null) {
					handler.sendMessage(msg);
				}
			} else if (handler != null) {
				// 服务器返回错误或无法解析的数据
				handler.sendMessage(handler.obtainMessage(Configure.Handler_Success_False, "服务器异常，请重试"));
			}

			e.printStackTrace();
			// Cleanup runs after the Handler has been told of the failure.
			try {
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.cancel();
				}
				if (httpUrlConn != null) {
					if (httpUrlConn.getOutputStream() != null) {
						httpUrlConn.getOutputStream().close();
					}
					if (httpUrlConn.getInputStream() != null) {
						httpUrlConn.getInputStream().close();
					}
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}
}
