package com.king.syntraining.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.king.syntraining.dao.DbOperator;
import com.king.syntraining.util.Configure;
import com.king.syntraining.util.HttpGetThread;

import org.json.JSONObject;

/**
 * 扫描课本二维码，下载并导入书籍数据
 */
public class QRSannerActivity extends Activity implements Camera.PreviewCallback,
		SurfaceHolder.Callback {
	private Camera camera;
	private SurfaceHolder holder;
	private boolean decoded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SurfaceView surfaceView = new SurfaceView(this);
		surfaceView.getHolder().addCallback(this);
		setContentView(surfaceView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			camera.setPreviewCallback(this);
			if (holder != null) {
				startPreview();
			}
		} catch (RuntimeException e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (decoded) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
							size.width, size.height, false)))).getText();
			decoded = true;
			new HttpGetThread(this, handler, text);
		} catch (Exception e) {
			// 本帧没有二维码，等待下一帧
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case Configure.Handler_Success_True_Get:
				try {
					new DbOperator(QRSannerActivity.this).creatBookTableAndInsertData(
							QRSannerActivity.this, handler, new JSONObject(msg.obj.toString()));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Configure.Handler_Insert_False);
				}
				break;
			case Configure.Handler_Insert_True:
				setResult(RESULT_OK);
				finish();
				break;
			case Configure.Handler_Insert_False:
				Toast.makeText(QRSannerActivity.this, "课本导入失败，请重新扫描", Toast.LENGTH_SHORT).show();
				decoded = false;
				break;
			case Configure.Handler_NetWork_Unavailable:
				Toast.makeText(QRSannerActivity.this, "无法连接网络", Toast.LENGTH_SHORT).show();
				decoded = false;
				break;
			case Configure.Handler_Success_False:
				Toast.makeText(QRSannerActivity.this, "课本下载失败，请重新扫描", Toast.LENGTH_SHORT).show();
				decoded = false;
				break;
			}
			return false;
		}
	});
}
