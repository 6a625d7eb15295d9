/*
 * Hosts the app's main screen: a ViewPager of the search and personal center fragments, driven by
 * an indicator bar. On launch it creates the database tables, opens the guide screen the first
 * time, and shows a step-by-step full-screen guide dialog until the user taps through its last
 * image; both are remembered in shared preferences. It also starts an app update check that
 * reports back through the handler.
 */
package com.king.syntraining.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.king.syntraining.R;
import com.king.syntraining.adapter.Adapter_Vp_Indicator;
import com.king.syntraining.dao.DbOperator;
import com.king.syntraining.fragment.Fragment_Personal_Center;
import com.king.syntraining.fragment.Fragment_Search;
import com.king.syntraining.util.Updata_App;
import com.king.syntraining.util.Utils;
import com.king.syntraining.widget.CircleImageView;
import com.king.syntraining.widget.IndicatorBarMain;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements OnClickListener {
	private CircleImageView iv_circle_image;
	private CircleImageView iv_circle_personal_center;
	private ViewPager vp;
	private IndicatorBarMain indicator;
	private ArrayList<Fragment> list_frag;
	private Dialog dialog;
	private ImageView imageView1,imageView2,imageView3,imageView4;
	private boolean showToast=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//这个必须放在setcontentView前面，否则闪退
		// Runs on every launch, before the guide checks and before the fragments are created.
		new DbOperator(MainActivity.this).creatTables();
		String guide=Utils.sharePreGet(MainActivity.this, "guide");
		// The flag is saved right after GuideActivity is started, so the guide opens only on the
		// first launch whatever the user does there.
		if (guide==null) {
			startActivity(new Intent(MainActivity.this, GuideActivity.class));
			Utils.sharePreSave(MainActivity.this, "guide", "true");
		}
		String dialogboo=Utils.sharePreGet(MainActivity.this, "dialog");
		// The dialog is built only while the "dialog" preference is unset; otherwise dialog and
		// the image fields stay null, and only the dialog's three listeners reach onClick.
		if (dialogboo==null) {
			dialog=new Dialog(this, R.style.Dialog_Fullscreen);
			dialog.setContentView(R.layout.dialog_guide);
			imageView1=(ImageView) dialog.findViewById(R.id.guide_arrowhead);
			imageView2=(ImageView) dialog.findViewById(R.id.guide_san);
			imageView3=(ImageView) dialog.findViewById(R.id.guide_page);
			imageView4=(ImageView) dialog.findViewById(R.id.guide_last);
			imageView2.setOnClickListener(this);
			imageView3.setOnClickListener(this);
			imageView4.setOnClickListener(this);
			dialog.show();
		}
		initView();
		// The handler is handed to Updata_App; of its messages only what 0 is handled, and it
		// resets showToast.
		new Updata_App(MainActivity.this, false, false, handler);
	}
	private void initView(){
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_main);
		indicator=(IndicatorBarMain) findViewById(R.id.ib_main_indicator);
		vp=(ViewPager) findViewById(R.id.vp_main);
		indicator.initNav();
		list_frag=new ArrayList<Fragment>();
		// The order fixes the pages: index 0 is search and index 1 is personal center.
		list_frag.add(new Fragment_Search());
		list_frag.add(new Fragment_Personal_Center());
		Adapter_Vp_Indicator adapter_vp=new Adapter_Vp_Indicator(getSupportFragmentManager(), list_frag);
		vp.setAdapter(adapter_vp);
		indicator.setViewPager(vp);
	}
	View view,view2;
	Handler handler=new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showToast=false;
				break;

			default:
				break;
			}
			return false;
		}
	});
	@Override
	public void onClick(View v) {
		// Each tap hides the current guide image and shows the next one: guide_san, then
		// guide_page, then guide_last, which hides all four, saves the preference and dismisses
		// the dialog.
		switch (v.getId()) {
		case R.id.guide_san:
			imageView2.setVisibility(View.GONE);
			imageView3.setVisibility(View.VISIBLE);
			break;
		case R.id.guide_page:
			imageView3.setVisibility(View.GONE);
			imageView4.setVisibility(View.VISIBLE);
			break;
		case R.id.guide_last:
			imageView1.setVisibility(View.GONE);
			imageView2.setVisibility(View.GONE);
			imageView3.setVisibility(View.GONE);
			imageView4.setVisibility(View.GONE);
			Utils.sharePreSave(MainActivity.this, "dialog", "true");
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
}
