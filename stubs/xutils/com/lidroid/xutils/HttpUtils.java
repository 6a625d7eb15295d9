/*
 * Stand-in for the xUtils HTTP client, which no registry serves: only the members the app calls.
 * download() really fetches the file over HttpURLConnection on its own thread (see HttpHandler).
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpUtils {

	/**
	 * Downloads url into target. With autoResume an existing partial file is continued with a
	 * Range request. autoRename (naming the file after the server's) is not supported here.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(url, new File(target), autoResume, callBack);
		handler.start();
		return handler;
	}
}
