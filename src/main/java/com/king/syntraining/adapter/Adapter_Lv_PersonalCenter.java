/*
 * Fills the personal-center menu with a fixed five rows, each pairing an icon from id_icons with
 * the title at the same index in the item_pc string array. Only the row at position 1 shows the
 * extra spacing layout.
 */
package com.king.syntraining.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.syntraining.R;

public class Adapter_Lv_PersonalCenter extends BaseAdapter {

	/**
	 * Order must match the item_pc titles, since both are read by position.
	 */
	private int[] id_icons = { R.drawable.icon_training_book,
			R.drawable.icon_collected_true, R.drawable.icon_feedback,
			R.drawable.icon_introduction, R.drawable.icon_setting };

	private String[] titles;

	private LayoutInflater mInflater;

	public Adapter_Lv_PersonalCenter(Activity activity) {
		mInflater = activity.getLayoutInflater();
		titles = activity.getResources().getStringArray(R.array.item_pc);

	}

	@Override
	public int getCount() {
		// Fixed at the five icons; item_pc must hold at least five titles or binding throws.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The holder is built once per inflated view and read back by tag below for both new
			// and reused views.
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_lv_personal, parent,
					false);
			holder.ib_icon_item_pc = (ImageButton) convertView
					.findViewById(R.id.ib_icon_item_pc);
			holder.tv_item_pc = (TextView) convertView
					.findViewById(R.id.tv_item_pc);
			holder.layout_interval_item_pc = (LinearLayout) convertView
					.findViewById(R.id.layout_interval_item_pc);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Icon, title and spacing are set on every bind, so a reused convertView shows this row.
		holder.ib_icon_item_pc.setImageResource(id_icons[position]);
		holder.tv_item_pc.setText(titles[position]);
		holder.layout_interval_item_pc.setVisibility(position == 1 ? View.VISIBLE : View.GONE);

		return convertView;
	}

	private class ViewHolder {
		private ImageButton ib_icon_item_pc;
		private TextView tv_item_pc;
		private LinearLayout layout_interval_item_pc;
	}
}
