/*
 * Fetches a URL with GET on its own thread and posts the body to a Handler. It sends
 * Handler_Success_True_Get with the text, Handler_NetWork_Unavailable when offline, or
 * Handler_Success_False on any exception. The constructor starts the thread itself, so calling
 * start again would throw IllegalThreadStateException.
 */
package com.king.syntraining.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetThread extends Thread {
	private Activity activity;
	private Handler handler;
	private String url;

	public HttpGetThread(Activity activity, Handler handler, String url) {
		super();
		this.url = url;
		this.activity = activity;
		this.handler = handler;
		// The thread starts only after every field is assigned, so run always sees them set.
		this.start();
	}

	@Override
	public void run() {
		super.run();
		try {
			if (Utils.isNetworkAvailable(activity)) {
				Message msg = new Message();
				HttpURLConnection httpUrlConn = (HttpURLConnection) new URL(url)
						.openConnection();
				httpUrlConn.setRequestMethod("GET");// 请求方式
				httpUrlConn.setDoOutput(false);// 为true时会被改为POST请求
				httpUrlConn.setDoInput(true);
				httpUrlConn.setUseCaches(false);
				httpUrlConn.setConnectTimeout(5 * 1000);
				httpUrlConn.setReadTimeout(6 * 1000);
				String str_Response;
				BufferedReader bufferReader = new BufferedReader(
						new InputStreamReader(httpUrlConn.getInputStream()));
				// 多行的响应以换行连接，整体作为一条消息发送
				for (str_Response = bufferReader.readLine(); str_Response != null; str_Response = bufferReader
						.readLine()) {
					msg.what = Configure.Handler_Success_True_Get;
					Log.i("HttpGetThread", str_Response);
					// Example: reply lines A and B become the single string A, a newline, B.
					// readLine drops the original line endings.
					msg.obj = msg.obj == null ? str_Response : msg.obj + "\n" + str_Response;
				}
				// An empty body sends nothing, so in that case the Handler gets no message at all.
				if (msg.obj != null) {
					handler.sendMessage(msg);
				}
				httpUrlConn.getInputStream().close();
			} else {
				handler.sendEmptyMessage(Configure.Handler_NetWork_Unavailable);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(Configure.Handler_Success_False);
		}
	}
}
