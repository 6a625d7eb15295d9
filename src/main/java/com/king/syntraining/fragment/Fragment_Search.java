/*
 * Shows the search screen: the current book's name, the user's avatar, a page-number box and a
 * QR-scan button. The book name comes from the last row of the book table, read through
 * DbOperator. It is read when the view is built and again after the scan activity returns
 * RESULT_OK for request 1. A page search starts PageActivity only when a book name is present and
 * the typed page passes the format check.
 */
package com.king.syntraining.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.king.syntraining.R;
import com.king.syntraining.activity.PageActivity;
import com.king.syntraining.activity.QRSannerActivity;
import com.king.syntraining.dao.DbOperator;
import com.king.syntraining.util.Configure;
import com.king.syntraining.util.Utils;
import com.king.syntraining.widget.CircleImageView;

import java.io.File;

public class Fragment_Search extends Fragment implements View.OnClickListener {
	private CircleImageView iv_circle_image;
	private ImageButton ib_sacnner, ib_search;
	private EditText et_search;
	private TextView tv_book_name;

	/**
	 * Null until a book row is found. The search button treats a value that fails Utils.isNotNull
	 * as meaning no book has been downloaded yet.
	 */
	String bookName;
	/**
	 * Opened in onCreateView and reused by onActivityResult, so the result handler depends on the
	 * view having been created first.
	 */
	private DbOperator db;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View search = inflater.inflate(R.layout.fragment_search, container, false);
		ib_sacnner = (ImageButton) search.findViewById(R.id.ib_sacnner);
		iv_circle_image = (CircleImageView) search.findViewById(R.id.iv_circle_image);
		ib_search = (ImageButton) search.findViewById(R.id.ib_search);
		et_search = (EditText) search.findViewById(R.id.et_search);
		tv_book_name = (TextView) search.findViewById(R.id.tv_book_name);
		ib_sacnner.setOnClickListener(this);
		ib_search.setOnClickListener(this);

		db = new DbOperator(getContext());
		Cursor c2 = db.getAllBookData();
		// Column 1 of the cursor's last row is taken as the book name. An empty table leaves both
		// the label and bookName unchanged.
		if (c2 != null && c2.moveToLast()) {
			bookName = c2.getString(1);
			tv_book_name.setText(bookName);
		}
		// Closed whether or not a row was read, so the cursor is released in both cases.
		if (c2 != null) {
			c2.close();
		}
		
		String path =Configure.folder_Res
				+ "Img/" + "/headIcon_"
				+ Utils.sharePreGet(getContext(), "userId")
				+ ".png";
		
		String nameString =  Utils.sharePreGet(getContext(), "userId");
		// Without a saved user ID, the default avatar is shown and the png is not looked up.
		if (Utils.isNotNull(nameString)) {
			iv_circle_image.setImageURI(Uri.fromFile(new File(path)));	
		}else {
			iv_circle_image.setImageResource(R.drawable.icon_myself_default);
		}
		
		return search;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_sacnner:
			// 启动扫描二维码的Activity
			startActivityForResult(
					new Intent(getActivity(), QRSannerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
					1);
			break;
		case R.id.ib_search:
			if (Utils.isNotNull(bookName)) {
				Editable page = et_search.getText();
				// The raw page text is checked with mode 1 of Utils.checkFormatting and then
				// passed on unchanged as the "page" extra string.
				if (Utils.checkFormatting(page.toString(), 1)) {
					startActivity(
							new Intent(getActivity(), PageActivity.class)
							.putExtra("page", page.toString()));
				} else {
					Toast.makeText(getActivity(), "请输入正确的页码", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getActivity(), "请扫描课本下载后使用", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// 扫描返回成功后，刷新最新的课本名
			if (resultCode == Activity.RESULT_OK) {
				// Errors while re-reading the book table are printed and swallowed, so a failed
				// query leaves the previous book name on screen.
				try {
					Toast.makeText(getActivity(), "可以开始使用了！",
							Toast.LENGTH_SHORT).show();
					Cursor cc = db.getAllBookData();
					if (cc != null && cc.moveToLast()) {
						bookName = cc.getString(1);
						tv_book_name.setText(bookName);
					}
					if (cc != null) {
						cc.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
}
