/*
 * Stand-in for the xUtils request handle (see HttpUtils): the download thread itself. Failures
 * name their cause the way callers match them: "Connection refused", the HTTP status message
 * ("Not Found"), and "maybe the file has downloaded completely" when the server has nothing past
 * the bytes already there.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads on its own thread once started, resuming from the target's length with a Range request
 * when asked, streams the body into the file, and posts onStart, rate-limited onLoading, onSuccess
 * or onFailure to the main looper, where each posted call is skipped if cancel() has run.
 */
public class HttpHandler<T> extends Thread {
	private final String url;
	private final File target;
	private final boolean autoResume;
	private final RequestCallBack<T> callBack;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;

	public HttpHandler(String url, File target, boolean autoResume, RequestCallBack<T> callBack) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	/** Stops the download; no callback runs after this. */
	public void cancel() {
		cancelled = true;
	}

	private void post(Runnable r) {
		main.post(() -> {
			if (!cancelled) {
				r.run();
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		post(callBack::onStart);
		try {
			long have = autoResume && target.exists() ? target.length() : 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			if (code == 416) {
				fail(new HttpException(code, null, null), "maybe the file has downloaded completely");
				return;
			}
			if (code >= 300) {
				String message = conn.getResponseMessage();
				fail(new HttpException(code, message, null), message);
				return;
			}
			boolean append = have > 0 && code == 206;
			long current = append ? have : 0;
			long total = current + conn.getContentLengthLong();
			long lastReport = 0;
			try (InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(target, append)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (cancelled) {
						return;
					}
					out.write(buffer, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (now - lastReport >= callBack.getRate()) {
						lastReport = now;
						long done = current;
						post(() -> callBack.onLoading(total, done, false));
					}
				}
			}
			post(() -> callBack.onSuccess(new ResponseInfo<T>((T) target)));
		} catch (IOException e) {
			fail(new HttpException(0, e.getMessage(), e), String.valueOf(e));
		}
	}

	private void fail(HttpException error, String msg) {
		post(() -> callBack.onFailure(error, msg));
	}
}
