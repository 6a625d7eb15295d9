package com.king.syntraining.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
	private static final String PREFERENCES = "syntraining";

	/** 读取保存的值，没有时返回null */
	public static String sharePreGet(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getString(key, null);
	}

	public static void sharePreSave(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	public static void sharePreRemo(Context context, String key) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.remove(key).commit();
	}

	/** null、空白或"null"都视为空 */
	public static boolean isNotNull(String str) {
		return str != null && str.trim().length() > 0 && !str.trim().equals("null");
	}

	/**
	 * 格式校验
	 * 
	 * @param type
	 *            0：11位手机号；1：页码（正整数）；3：6位验证码
	 */
	public static boolean checkFormatting(String text, int type) {
		if (text == null) {
			return false;
		}
		switch (type) {
		case 0:
			return text.matches("1\\d{10}");
		case 1:
			return text.matches("0*[1-9]\\d{0,8}");
		case 3:
			return text.matches("\\d{6}");
		default:
			return false;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connMana = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMana == null ? null : connMana.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 当前版本名 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getFileMD5String(File file) throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				digest.update(buffer, 0, length);
			}
			in.close();
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	public static boolean checkMd5(String expected, String actual) {
		return expected != null && expected.equalsIgnoreCase(actual);
	}

	public static void createFileDirectory(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Uri（file或content）或路径对应的文件路径 */
	public static String getPath(Context context, Uri uri) {
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
