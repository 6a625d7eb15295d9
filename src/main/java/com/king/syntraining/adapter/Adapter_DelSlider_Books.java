/*
 * Lists the user's books with a slide-out delete button and a marker on the book whose id matches
 * the stored "bookId" preference. getView binds each row from list_bookInfos; the delete click
 * removes that row from the list, drops its database table through dbOperator, and moves the
 * stored selection to the last remaining book before refreshing. The list passed in is the one
 * changed, so the caller sees the removals.
 */
package com.king.syntraining.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.syntraining.R;
import com.king.syntraining.dao.DbOperator;
import com.king.syntraining.data.MyBookInfo;
import com.king.syntraining.util.Utils;

import java.util.ArrayList;

/**
 * 侧滑删除的实现
 */
public class Adapter_DelSlider_Books extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	// 书本的名称，id,是否被选中状态集合
	private ArrayList<MyBookInfo> list_bookInfos;
	private DbOperator dbOperator ;
	
	public Adapter_DelSlider_Books(Context context,
			ArrayList<MyBookInfo> list_bookInfos) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.list_bookInfos = list_bookInfos;
		// Opened once per adapter and closed inside each delete click.
		dbOperator = new DbOperator(context);
	}

	@Override
	public int getCount() {
		return list_bookInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return list_bookInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// 判断convertview是否为空，空则创建convertview,否则复用
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_books, null);

			viewHolder.title = (TextView) convertView
					.findViewById(R.id.tv_title_bookname);
			viewHolder.delete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			viewHolder.iv_isSelected = (ImageView) convertView
					.findViewById(R.id.iv_selected);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 从集合中得到position的书本信息
		MyBookInfo c = list_bookInfos.get(position);
		Log.e("版本更新", "版本更新" + Utils.sharePreGet(mContext, "bookId")
				+ "版本更新" + c.getBookId());

		// 如果是默认选择就显示选择状态
		if (c.getBookId() == Integer.valueOf(Utils.sharePreGet(mContext,
				"bookId"))) {
			viewHolder.iv_isSelected.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_isSelected.setVisibility(View.INVISIBLE);
		}
		// 设置title
		viewHolder.title.setText(c.getBookName());
		View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is the one captured when this row was last bound; notifyDataSetChanged
				// below rebinds rows, so later clicks use the shifted positions.
				MyBookInfo removed = list_bookInfos.remove(position);
				// Index of the new last element, or -1 when the list became empty, in which case
				// the stored bookId is left as it was. Example: with 3 books, deleting any one
				// leaves 2 and the selection moves to the book at index 1.
				int size = list_bookInfos.size() - 1;
				dbOperator.deleteTable(removed.getBookId());
				
				// 只要删除后的集合还有数据，那么就设定选中最后一个
				if (size >= 0) {

					int Id = list_bookInfos.get(size).getBookId();
					Utils.sharePreSave(mContext, "bookId", Id + "");
					
				}
				dbOperator.close();
				notifyDataSetChanged();
				
			}
		};
		viewHolder.delete.setOnClickListener(mOnClickListener);

		return convertView;
	}

	private class ViewHolder {
		public TextView title, delete;
		public ImageView iv_isSelected;
	}

}
