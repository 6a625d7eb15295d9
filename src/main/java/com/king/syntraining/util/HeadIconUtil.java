/*
 * Handles changing a user's avatar. It launches the system crop activity, takes the cropped bitmap
 * from the result, shows it and saves it as a PNG under the resource folder. It then uploads the
 * file as multipart data and tells the account service the new image ID. The calls must come in
 * order: startPhotoZoom first, then getImageToView from the activity's result for
 * RESULT_ZOOM_CODE. The upload runs on a background thread that starts an HttpPostThread, and that
 * thread's reply goes to the private handler.
 */
package com.king.syntraining.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.king.syntraining.widget.PopWindowModifyHeader;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadIconUtil {
	private String userId;
	private Activity activity;
	private ImageView headerView;

	public HeadIconUtil(Activity activity) {
		this.activity = activity;
		// userId is read once here and sent with the UpdateUserInfo request; getImageToView reads
		// it again for the file name.
		userId = Utils.sharePreGet(activity, "userId");
	}

	/**
	 * Only Handler_Success_True_Get triggers the cleanup of the internal and external cache
	 * folders; all other codes are ignored.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case Configure.Handler_Success_True_Get:
				String s = msg.obj.toString();
				Log.e("后台服务器返回的信息", "后台服务器返回的信息：" + s);
				deleteFilesByDirectory(activity.getCacheDir());
				deleteFilesByDirectory(activity.getExternalCacheDir());
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 *            来自于活动结果
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// On KitKat and later, the content Uri is turned into a file path by Utils.getPath and
		// wrapped as a file Uri for the crop activity. Older versions pass the Uri unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String url = Utils.getPath(activity, uri);
			intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}
		// 设置裁剪
		intent.putExtra("crop", "true");
		// 裁剪宽高比
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪输出大小
		intent.putExtra("outputX", 320);
		// The 1:1 aspect with 320 by 320 output gives a square avatar bitmap.
		intent.putExtra("outputY", 320);
		intent.putExtra("scale", true);
		// 返回格式
		intent.putExtra("return-data", true);
		// The result arrives in the activity's onActivityResult with RESULT_ZOOM_CODE. Because
		// return-data is set, the bitmap is in the data extra that getImageToView reads.
		activity.startActivityForResult(intent, PopWindowModifyHeader.RESULT_ZOOM_CODE);
	}

	/**
	 * 设置图片到imageView上面
	 * 
	 * @param data
	 */

	public void getImageToView(Intent data, ImageView iv_icon) {
		headerView = iv_icon;
		// If the result has no extras, nothing is shown, saved or stored.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			headerView.setImageBitmap(photo);
			// Stays null when the bitmap is missing, and that null is then saved under urlHeader
			// below.
			String fileName = null;
			if (photo != null) {
				File file = new File(Configure.folder_Res + "Img/");
				if (!file.exists()) {
					file.mkdirs();
				}
				// Example: for userId 42 the path is the Img folder plus /headIcon_42.png. There
				// is one file per user, and each save overwrites it.
				fileName = file.toString() + "/headIcon_"
						+ Utils.sharePreGet(activity, "userId") + ".png";
				try {
					FileOutputStream fileOutputStream = new FileOutputStream(
							new File(fileName));
					// PNG is lossless, so the quality value of 100 has no effect.
					photo.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;// 文件未保存成功，不上传也不记录路径
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				// The upload starts only after the file is fully written and closed, because the
				// upload thread reads it back from disk.
				uploadImage(fileName, iv_icon);
			}

			// The local path is stored right away, without waiting for the upload's outcome.
			Utils.sharePreSave(activity, "urlHeader", fileName);
			Log.e("HeadIconUtil", "HeadIconUtil" + fileName);
		}
	}

	/**
	 * Sends the file as one multipart/form-data part named file1 and then reads the reply line by
	 * line. Each line that parses as JSON with a Data object holding an ID triggers an
	 * UpdateUserInfo post that links that ID to userId.
	 */
	private void uploadImage(final String urlFile, final ImageView headerView) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The same boundary goes in the Content-Type header and in the delimiter
					// lines, where each delimiter is the boundary prefixed by two dashes.
					final String BOUNDARY = "*****"; // 边界标识
					final String PREFIX = "--", LINE_END = "\r\n";
					HttpURLConnection urlConnection = (HttpURLConnection) new URL(
							Configure.urlUpload).openConnection();
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);
					urlConnection.setRequestMethod("POST");// 请求方式
					urlConnection.setUseCaches(false);// 不允许使用缓存
					urlConnection.setConnectTimeout(10 * 1000);
					urlConnection.setReadTimeout(10 * 1000);
					urlConnection.setRequestProperty("Connection", "Keep-Alive");
					urlConnection.setRequestProperty("Charset", "UTF-8");
					urlConnection.setRequestProperty("Content-Type",
							"multipart/form-data;" + "boundary=" + BOUNDARY);

					File file = new File(urlFile);
					Log.e("图片大小", file.length() + "字节" + "----上传成功");
					if (file != null) {
						DataOutputStream dos = new DataOutputStream(
								urlConnection.getOutputStream()); // 获取输出流
						dos.writeBytes(PREFIX + BOUNDARY + LINE_END);
						dos.writeBytes("Content-Disposition: form-data; "
								+ "name=\"file1\";filename=\"" + file + "\""
								+ LINE_END);
						// This blank line ends the part headers; the file bytes follow directly.
						dos.writeBytes(LINE_END);

						FileInputStream fileInputStream = new FileInputStream(
								file);
						int bufferSize = 10 * 1024;
						byte[] buffer = new byte[bufferSize]; // 10k
						int length = -1;
						// Streams the file in 10 KB chunks instead of reading it whole.
						while ((length = fileInputStream.read(buffer)) != -1) {
							dos.write(buffer, 0, length); // 将缓冲区数据写入输出流
						}
						dos.writeBytes(LINE_END); // 多媒体上传完成后的结束标志，用于告诉服务器文件上传完成
						// The closing delimiter is the boundary with two dashes added on each
						// side.
						dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END); // 请求结束标志
						fileInputStream.close(); // 关闭流
						dos.flush();
						dos.close();
						String str_Response;
						BufferedReader bufferReader = new BufferedReader(
								new InputStreamReader(
										urlConnection.getInputStream()));
						for (str_Response = bufferReader.readLine(); str_Response != null; str_Response = bufferReader
								.readLine()) {
							JSONObject jsObj_response;
							try {
								// A line that is not JSON, or that lacks Data or ID, throws
								// JSONException. That exception is caught per line, so later lines
								// are still read.
								jsObj_response = new JSONObject(str_Response);
								JSONObject idparent = jsObj_response
										.getJSONObject("Data");
								String id = idparent.getString("ID");
								if (id != null) {
									Log.e("HeadIconUtil--Success--->",
											jsObj_response.toString());
									String function = "UpdateUserInfo";
									final String SKEY = "AccountImplement";
									JSONObject data = new JSONObject();
									data.put("UserID", userId);
									data.put("UserImage", id);
									Log.e("上传前", "结果" + userId + "_" + id);
									// The account service reply is delivered to this object's
									// handler.
									new HttpPostThread(activity,
											Configure.urlAccount, function,
											SKEY, data, handler, false).start();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 删除指定文件夹下所有文件
	 * 
	 * @param directory
	 *            文件夹
	 */
	public void deleteFilesByDirectory(File directory) {
		// Deletes only the direct children. File.delete fails on a non-empty subfolder, so nested
		// content stays.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}
}
