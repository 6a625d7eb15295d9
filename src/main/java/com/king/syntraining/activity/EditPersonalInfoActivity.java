/*
 * Edits the user's profile. It shows the nickname passed in and a circular head image, lets the
 * user replace the image from the gallery or camera and crop it, and opens the name editor. Every
 * head-image step reads or writes one file per user under Configure.folder_Res plus Img, named
 * headIcon_ followed by the stored userId and .png. A tap on the head image opens a bottom popup
 * and creates the HeadIconUtil that onActivityResult later uses to crop and display; those results
 * arrive there by request code. onResume reloads the image from that file, so the view reflects
 * any change made while another screen was on top.
 */
package com.king.syntraining.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.king.percent.support.PercentLinearLayout;
import com.king.percent.support.PercentRelativeLayout;
import com.king.syntraining.R;
import com.king.syntraining.util.Configure;
import com.king.syntraining.util.HeadIconUtil;
import com.king.syntraining.util.Utils;
import com.king.syntraining.widget.CircleImageView;
import com.king.syntraining.widget.PopWindowModifyHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * 编辑个人信息界面
 * 
 */
public class EditPersonalInfoActivity extends Activity implements
		OnClickListener {

	/** 头像 */
	private CircleImageView header;

	/**
	 * Serves as the anchor view for the popup shown at the bottom of the screen.
	 */
	private PercentLinearLayout parent;

	/** 返回按钮 */
	private ImageButton ib_back;

	/**
	 * Created on the first head tap and reused after that; a tap while it is showing dismisses it
	 * instead.
	 */
	private PopWindowModifyHeader popWindow;

	/** 改变头像工具类 */
	private HeadIconUtil headIconUtil;

	private PercentRelativeLayout parent_name;

	private TextView tv_name;

	private String Tag = "EditPersonalInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_personal_info);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		parent = (PercentLinearLayout) findViewById(R.id.parent);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		header = (CircleImageView) findViewById(R.id.iv_circle_edit_personal_info);
		parent_name = (PercentRelativeLayout) findViewById(R.id.parent_name_edit);
		tv_name = (TextView) findViewById(R.id.tv_name_edit);

		// The nickname arrives under the key userName, while the name editor is sent the name, and
		// returns it, under username.
		if(getIntent().getStringExtra("userName")!=null)
	    tv_name.setText(getIntent().getStringExtra("userName"));
		
		String urlHeader = Utils.sharePreGet(EditPersonalInfoActivity.this,
				"urlHeader");
		Log.e("头像地址", "urlHeader" + urlHeader);

		ib_back.setOnClickListener(this);
		header.setOnClickListener(this);
		parent_name.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String nameHeader = Utils.sharePreGet(
				EditPersonalInfoActivity.this, "userId");
		String path = Configure.folder_Res + "Img/" + "/headIcon_"
				+ Utils.sharePreGet(EditPersonalInfoActivity.this, "userId")
				+ ".png";

		// Without a stored userId the default icon is shown instead of the file.
		if (Utils.isNotNull(nameHeader)) {

			header.setImageURI(Uri.fromFile(new File(path)));
		} else {
			header.setImageResource(R.drawable.icon_myself_default);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.ib_back:
			// 返回
			finish();
			break;
		// 头像修改
		case R.id.iv_circle_edit_personal_info:
			if (popWindow == null)
				popWindow = new PopWindowModifyHeader(
						EditPersonalInfoActivity.this);
			if (popWindow.isShowing()) {
				popWindow.dismiss();
			} else {
				// The y offset lifts the popup above the navigation bar. For example, a full
				// height of 1920 minus a usable height of 1794 gives 126 pixels.
				popWindow.showAtLocation(parent, Gravity.BOTTOM, 0,
						getAllHeight() - getRealHeight());
			}

			// onActivityResult dereferences headIconUtil for the gallery, camera and crop results,
			// so it relies on this assignment from an earlier head tap.
			headIconUtil = new HeadIconUtil(EditPersonalInfoActivity.this);
			break;

		case R.id.parent_name_edit:
			startActivityForResult(
					new Intent(EditPersonalInfoActivity.this,
							EditUserNameActivity.class).putExtra("username",
							tv_name.getText().toString()), 3);

			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing is processed when the user backs out.
		if (resultCode == RESULT_CANCELED) {
			return;
		} else {
			// Request code 3 is the name edit.
			switch (requestCode) {
			// 如果是直接从相册获取
			case PopWindowModifyHeader.IMAGE_REQUEST_CODE:
				Log.e("是否有图片链接", "" + data.getData());
				// A gallery result can carry a content Uri, which is cropped directly. Otherwise
				// it can carry a Bitmap under the extra data, which is first written as a
				// full-quality PNG to the per-user file and then cropped from there.
				if (data.getData() != null) {
					headIconUtil.startPhotoZoom(data.getData());
				} else {
					if (data.getData() == null) {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							Bitmap photo = (Bitmap) bundle.get("data");
							File file = new File(Configure.folder_Res
									+ "Img/");
							String fileName = null;
							if (!file.exists()) {
								file.mkdirs();
							}
							fileName = file.toString() + "/headIcon_"
									+ Utils.sharePreGet(EditPersonalInfoActivity.this,"userId")+ ".png";
							FileOutputStream fos = null;
							try {
								fos = new FileOutputStream(new File(
										fileName));
								photo.compress(Bitmap.CompressFormat.PNG,
										100, fos);
								fos.flush();
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
								// 头像文件未写成，不再裁剪
								Toast.makeText(EditPersonalInfoActivity.this,
										"获取图片失败", Toast.LENGTH_SHORT).show();
								// This break leaves the whole switch, so the crop step after the
								// try block is skipped.
								break;
							}
							headIconUtil.startPhotoZoom(Uri.fromFile(new File(fileName)));
						} else {
							Toast.makeText(EditPersonalInfoActivity.this,
									"获取图片失败", Toast.LENGTH_SHORT).show();
						}

					}
				}
				break;
			// 如果是调用相机拍照时
			case PopWindowModifyHeader.CAMERA_REQUEST_CODE:
				if (Utils.isSDCardEnable()) {
					// The crop starts from the per-user file rather than from data, so this path
					// depends on the capture having been saved there.
					File tempFile = new File(Configure.folder_Res + "Img/",
							"/headIcon_"
									+ Utils.sharePreGet(EditPersonalInfoActivity.this,"userId") + ".png");
					headIconUtil.startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(EditPersonalInfoActivity.this,
							"未找到存储卡或存储空间不足，无法存储照片！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// 取得裁剪后的图片
			case PopWindowModifyHeader.RESULT_ZOOM_CODE:
				// 放弃裁剪时 data 可能为空
				if (data != null) {
					headIconUtil.getImageToView(data, header);
					String path = Configure.folder_Res + "Img/"
							+ "/headIcon_"
							+ Utils.sharePreGet(
									EditPersonalInfoActivity.this, "userId")
							+ ".png";
					// After getImageToView, the header is set again from the per-user file, so the
					// view shows what is stored on disk.
					header.setImageURI(Uri.fromFile(new File(path)));
				}
				break;
			case 3:
				tv_name.setText(data.getStringExtra("username"));
				// The name intent is passed on so the caller can update its own display.
				setResult(RESULT_OK, data);
				break;
			}

		}
	}

	/** 获取屏幕的可用高度（不含底部虚拟按键栏） */
	private int getRealHeight() {
		return getWindowManager().getDefaultDisplay().getHeight();
	}

	/** 获取屏幕的完整高度（含底部虚拟按键栏） */
	private int getAllHeight() {
		int heightPixels = 0;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		Class c;
		try {
			// getRealMetrics is reached by reflection. If the lookup or the call throws, the
			// exception is logged and 0 is returned.
			c = Class.forName("android.view.Display");
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			heightPixels = dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return heightPixels;
	}

}
