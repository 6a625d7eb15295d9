/*
 * Shows the personal-center screen: a header with the user's name, avatar and days since joining,
 * above a list of menu rows that open other screens. onCreateView only builds the views and the
 * list. onResume reloads the user ID, name, join time and avatar flag from shared preferences each
 * time the fragment returns to the front, so changes made on the login or edit screens appear on
 * return. The user ID read there also decides whether the header and the collection row open their
 * own screens or the login screen.
 */
package com.king.syntraining.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.king.percent.support.PercentRelativeLayout;
import com.king.syntraining.R;
import com.king.syntraining.activity.CollectionNewActivity;
import com.king.syntraining.activity.DescriptionActivity;
import com.king.syntraining.activity.EditPersonalInfoActivity;
import com.king.syntraining.activity.FeedbackActivity;
import com.king.syntraining.activity.LoginActivity;
import com.king.syntraining.activity.MyBooksActivity;
import com.king.syntraining.activity.SettingActivity;
import com.king.syntraining.adapter.Adapter_Lv_PersonalCenter;
import com.king.syntraining.util.Configure;
import com.king.syntraining.util.Utils;
import com.king.syntraining.widget.CircleImageView;

import java.io.File;

public class Fragment_Personal_Center extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	private PercentRelativeLayout parent_personalInfo;
	private CircleImageView iv_header;
	private TextView tv_name, tv_time;
	private ListView lv;
	private Adapter_Lv_PersonalCenter adapter_lv; 
	private String userName, userId;
	private String firstAddTime;
	private String urlHeader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_center, container, false);
		parent_personalInfo = (PercentRelativeLayout) view.findViewById(R.id.parent_personal_info);
		iv_header = (CircleImageView) view.findViewById(R.id.iv_circle_personal_center);
		tv_name = (TextView) view.findViewById(R.id.tv_name_pc);
		tv_time = (TextView) view.findViewById(R.id.tv_time_pc);
		lv = (ListView) view.findViewById(R.id.lv_pc);
		
		// The adapter supplies the rows whose positions onItemClick maps to activities.
		adapter_lv = new Adapter_Lv_PersonalCenter(getActivity());
		lv.setAdapter(adapter_lv);
		lv.setOnItemClickListener(this);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		userId = Utils.sharePreGet(getActivity(), "userId");
		userName = Utils.sharePreGet(getActivity(), "userName");
		firstAddTime = Utils.sharePreGet(getActivity(), "firstAddTime");
		urlHeader = Utils.sharePreGet(getActivity(), "urlHeader");
		
		// Stays 0 when no user is logged in or no join time is saved, so the label reads 0天.
		int days = 0;
		if (Utils.isNotNull(userId)) {
			if (Utils.isNotNull(userName)) {
				tv_name.setText(userName);
			}
			if (Utils.isNotNull(firstAddTime)) {
				// Divides elapsed milliseconds by a day's milliseconds, where the d suffix makes
				// the division floating point, then rounds up. For example, 36 hours gives 1.5,
				// which is shown as 2 days. A non-numeric saved value makes parseLong throw
				// NumberFormatException.
				days = (int) Math.ceil((System.currentTimeMillis() - Long.parseLong(firstAddTime)) / (1000 * 60 * 60 * 24d));
			}
			if (Utils.isNotNull(urlHeader)) {
				// urlHeader only acts as a flag here; the avatar is loaded from a png named after
				// the user ID in the resource folder.
				iv_header.setImageURI(Uri.fromFile(new File(Configure.folder_Res
						+ "Img/" + "/headIcon_"
						+ Utils.sharePreGet(getContext(), "userId")
						+ ".png")));
			}
		}else {
			tv_name.setText("未登录");
		}
		tv_time.setText("我已加入同步练"+days+"天");
		
		parent_personalInfo.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parent_personal_info:
			// Uses the userId from the last onResume. Request code 1 sends the result back to
			// onActivityResult.
			if (userId != null) {				
				startActivityForResult(new Intent(getActivity(), EditPersonalInfoActivity.class).putExtra("userName", userName), 1);	
			}else {
				// Login is started without a result, so the header refreshes through onResume when
				// the user comes back.
				startActivity(new Intent(getActivity(), LoginActivity.class).putExtra("requestCode", -1));
			}
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that returns RESULT_OK is handled as the edit-profile result. The new name
		// comes from the "username" extra, and the avatar is reloaded from the same user-ID file
		// path.
		if (resultCode == Activity.RESULT_OK) {
			String usernameString = data.getStringExtra("username");
			tv_name.setText(usernameString);
			iv_header.setImageURI(Uri.fromFile(new File(Configure.folder_Res
					+ "Img/" + "/headIcon_"
					+ Utils.sharePreGet(getContext(), "userId")
					+ ".png")));
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 to 4 are the list rows in adapter order; any other position does nothing.
		// Only the collection row at position 1 requires a logged-in user.
		switch (position) {
		case 0:
			startActivity(new Intent(getActivity(), MyBooksActivity.class));
			break;
		case 1:
			if (userId != null) {				
				startActivity(new Intent(getActivity(), CollectionNewActivity.class));
			}else {
				startActivity(new Intent(getActivity(), LoginActivity.class).putExtra("requestCode", -1));
			}
			break;
		case 2:
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
			break;
		case 3:
			startActivity(new Intent(getActivity(), DescriptionActivity.class));
			break;
		case 4:
			startActivity(new Intent(getActivity(),SettingActivity.class));
			break;
		}
	}
}
