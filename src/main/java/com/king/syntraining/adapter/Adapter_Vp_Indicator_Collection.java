/*
 * Supplies the three pages of the collection pager. Only page 0 has content: it loads collected
 * questions from the database into list_itemBeans, shows them through
 * Adapter_DelSlider_Collections, and opens AnswerActivity for a tapped item. Pages 1 and 2, and
 * page 0 when nothing is collected, show the empty-state tips instead. The list is shared with the
 * row adapter, so deletions there keep tap positions in step.
 */
package com.king.syntraining.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.king.percent.support.PercentLinearLayout;
import com.king.syntraining.R;
import com.king.syntraining.activity.AnswerActivity;
import com.king.syntraining.dao.DbOperator;
import com.king.syntraining.data.CollectionItemBean;
import com.king.syntraining.widget.DelSlideListView;

import java.util.ArrayList;

public class Adapter_Vp_Indicator_Collection extends PagerAdapter {

	private LayoutInflater inflater;

	/**
	 * Overwritten by every instantiateItem call, so once several pages exist it points at the last
	 * one created.
	 */
	private DelSlideListView lv;

	private Adapter_DelSlider_Collections adapter_lv;

	private Activity activity;

	private DbOperator db;

	private ArrayList<CollectionItemBean> list_itemBeans;

	public Adapter_Vp_Indicator_Collection(Activity activity) {

		inflater = activity.getLayoutInflater();
		this.activity = activity;
		db = new DbOperator(activity);
		list_itemBeans = new ArrayList<CollectionItemBean>();
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.item_vp_collection, container,
				false);
		lv = (DelSlideListView) view.findViewById(R.id.lv_collections);
		if (position == 0) {
			// 页面重新创建时不重复添加数据
			list_itemBeans.clear();
			// Columns are read by index in this order: unit, page, type, number, collected time.
			Cursor c = db.getAllCollectionData(1, "");
			if (c != null) {
				while (c.moveToNext()) {
					CollectionItemBean collectionItemBean = new CollectionItemBean();
					collectionItemBean.setUnitID(c.getInt(0));
					collectionItemBean.setBookPageNumber(c.getInt(1));
					collectionItemBean.setQuestionsType(c.getString(2));
					collectionItemBean.setQustionsNumber(c.getInt(3));
					collectionItemBean.setCollectedTime(c.getLong(4));
					list_itemBeans.add(collectionItemBean);
					Log.e("list_itemBeans", list_itemBeans.size() + "");
				}
				c.close();
			}

			if (list_itemBeans.size() > 0) {
				// The same book and user values used for the query are passed on, so deletes act
				// on the same set of rows.
				adapter_lv = new Adapter_DelSlider_Collections(activity,
						"同步练", list_itemBeans, lv, 1, "");
				lv.setAdapter(adapter_lv);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// list_itemBeans is the list the row adapter deletes from, so this index
						// matches what is on screen.
						CollectionItemBean c = list_itemBeans.get(position);
						/*
						 * 1. 页码 2.类型 3.序号
						 */
						activity.startActivity(new Intent(activity,
								AnswerActivity.class)
								.putExtra("page", c.getBookPageNumber())
								.putExtra("type", c.getQuestionsType())
								.putExtra("number", c.getQustionsNumber())
								.putExtra("visible", true));
						// This screen is closed after the answer screen is opened.
						activity.finish();
					}
				});
			} else {
				PercentLinearLayout parent_null_tips = (PercentLinearLayout) view
						.findViewById(R.id.parent_null_tips);
				parent_null_tips.setVisibility(View.VISIBLE);
			}
		} else {
			PercentLinearLayout parent_null_tips = (PercentLinearLayout) view
					.findViewById(R.id.parent_null_tips);
			parent_null_tips.setVisibility(View.VISIBLE);
		}

		 // The view is added before it is returned, and it is also the key object, so
		 // isViewFromObject matches by identity.
		 container.addView(view);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
