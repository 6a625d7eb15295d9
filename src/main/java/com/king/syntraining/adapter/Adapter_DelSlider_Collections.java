/*
 * Backs a slide-to-delete list of collected questions for one book and user. Each row shows the
 * shared title, a unit, page, type and number summary, and the collection date. Its delete button
 * removes the item from list_itemBeans, deletes the matching database row through db, scrolls the
 * slid row in del back to rest, and refreshes. list_itemBeans is held by reference, so an owner
 * that also reads it sees each deletion.
 */
package com.king.syntraining.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.king.syntraining.R;
import com.king.syntraining.dao.DbOperator;
import com.king.syntraining.data.CollectionItemBean;
import com.king.syntraining.widget.DelSlideListView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Adapter_DelSlider_Collections extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	// 收藏的元数据
	private ArrayList<CollectionItemBean> list_itemBeans;
	private DelSlideListView del;
	private String title;
	private DbOperator db;
	private int bookId;
	private String userId;

	/**
	 * title is the same header text on every row. del is the list itself, used to reset the
	 * slid-open row after a delete. bookId and userId say whose rows a delete removes.
	 */
	public Adapter_DelSlider_Collections(Context context, String title,
			ArrayList<CollectionItemBean> list_itemBeans, DelSlideListView del, int bookId, String userId) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.title = title;
		this.del = del;
		this.bookId = bookId;
		this.userId = userId;

		this.list_itemBeans = list_itemBeans;
		// Kept open for the adapter's whole life; every delete click reuses it.
		db = new DbOperator(mContext);
	}

	@Override
	public int getCount() {
		return list_itemBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return list_itemBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			ViewHolder viewHolder;
			// 判断convertview是否为空，空则创建convertview,否则复用
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_list_collections,
						null);

				viewHolder.title = (TextView) convertView
						.findViewById(R.id.tv_title_collection);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.tv_content_collection);
				viewHolder.date = (TextView) convertView
						.findViewById(R.id.tv_date_collection);
				viewHolder.delete = (TextView) convertView
						.findViewById(R.id.tv_delete);
				Log.e("iii", "111");

				convertView.setTag(viewHolder);
			} else {
				Log.e("iii", "222");

				viewHolder = (ViewHolder) convertView.getTag();
			}
			Log.e("iii", "333");

			/*
			 * 1.得到每一条记录 2.从条记录中得到出本信息
			 */
			final CollectionItemBean c = list_itemBeans.get(position);
			// 设置title
			viewHolder.title.setText(title);
			// Example: unit 2, page 15, type X, number 3 renders as Unit2, a tab, 第15页, a tab,
			// then X-3.
			viewHolder.content.setText("Unit" + c.getUnitID() + "\t第"
					+ c.getBookPageNumber() + "页\t" + c.getQuestionsType() + "-"
					+ c.getQustionsNumber());
			// java.sql.Date.toString yields yyyy-mm-dd text, so parsing it and formatting it again
			// with the same pattern gives the collected day; a parse failure is caught below and
			// leaves the date view as it was.
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(c.getCollectedTime());
			String time = date.toString();
			viewHolder.date.setText(dateTimeFormat.format(dateTimeFormat
					.parse(time)));

			View.OnClickListener mOnClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The item is removed from the list first, then its database row is deleted,
					// matched by user, book, page, type and number.
					CollectionItemBean c = list_itemBeans.remove(position);
					db.deleteOneItemAtAllCollection(c.getBookPageNumber(),
							c.getQuestionsType(), c.getQustionsNumber(), userId, bookId);
					// 子视图下标相对于第一个可见条目
					View child = del.getChildAt(position - del.getFirstVisiblePosition());
					// null when the row is off screen, and then there is no slid view to reset.
					if (child != null) {
						child.scrollTo(0, 0);
					}
					// Rebinds the visible rows, so each delete listener captures its new position.
					notifyDataSetChanged();
				}
			};
			viewHolder.delete.setOnClickListener(mOnClickListener);
		} catch (Exception e) {
			// Any failure while binding, such as the date parse, is printed and the partly bound
			// row is still returned.
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView title, date, delete, content;
	}

}
