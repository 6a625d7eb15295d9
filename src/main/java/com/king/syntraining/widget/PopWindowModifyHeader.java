/*
 * Bottom popup that lets the user take a header photo with the camera, pick an image, or cancel.
 * Each choice dismisses the popup. The first two start an activity for result on the host Activity
 * with the request codes declared here, so that Activity's onActivityResult must match them. A
 * touch released above the choices panel also dismisses the popup.
 */
package com.king.syntraining.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.king.syntraining.R;
import com.king.syntraining.util.Configure;
import com.king.syntraining.util.Utils;

import java.io.File;

public class PopWindowModifyHeader extends PopupWindow implements View.OnClickListener
{
	private Button btn_take, btn_select, btn_cancel;
	private LayoutInflater layoutInflater;
	private View popView;
	private Activity mActivity;

	/* 请求码 */
	public static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * These request codes are passed to startActivityForResult and come back to the host
	 * Activity's onActivityResult.
	 */
	public static final int CAMERA_REQUEST_CODE = 1;
	public static final int RESULT_ZOOM_CODE = 2;

	public PopWindowModifyHeader(Activity activity)
	{
		layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity = activity;
		init();
	}

	private void init()
	{
		// 加载布局
		popView = layoutInflater.inflate(R.layout.layout_popwindow_clear, null);
		btn_take = (Button) popView.findViewById(R.id.btn_photo_take);
		btn_select = (Button) popView.findViewById(R.id.btn_photo_select);
		btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
		// 设置按钮监听
		btn_take.setOnClickListener(this);
		btn_select.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		setContentView(popView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.BottomPopWindowAnimation);
		// Fully transparent, so only the inflated layout is visible.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		popView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override public boolean onTouch(View v, MotionEvent event)
			{
				// The panel's top is measured in popView coordinates, the same frame as
				// event.getY(). An ACTION_UP above it dismisses the popup, and returning true
				// consumes every touch on the popup view.
				int height = popView.findViewById(R.id.parent_clean_choices).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				return true;
			}
		});

	}

	@Override public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		case R.id.btn_photo_take:
			Intent intentFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With storage available, the camera is told to write its image to a file named after
			// the userId saved in shared preferences. Otherwise a toast is shown and no output
			// path is set.
			if (Utils.isSDCardEnable())
			{
				// 指定调用相机拍照后照片的储存路径
				intentFromCamera.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Configure.folder_Res + "Img/" + "/headIcon_"
								+ Utils.sharePreGet(mActivity, "userId") + ".png")));
			} else
			{
				Toast.makeText(mActivity, "未找到存储卡或存储空间不足，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
			// The camera is launched in both branches, with or without the output path.
			mActivity.startActivityForResult(intentFromCamera, CAMERA_REQUEST_CODE);
			dismiss();
			break;
		case R.id.btn_photo_select:
			Intent intentFromGallery = new Intent();
			intentFromGallery.setType("image/*");
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			mActivity.startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			dismiss();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
}
