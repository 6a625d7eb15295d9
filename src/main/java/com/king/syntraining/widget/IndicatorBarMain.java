/*
 * Shows a two-icon navigation bar bound to a ViewPager. initNav creates one ImageView per icon,
 * and tapping an icon switches the pager to the matching page. Page selection swaps each icon
 * between its selected and default drawable. The caller must run initNav to create the icons.
 * setViewPager registers the listener and highlights page 0 for whatever icons exist at that
 * moment.
 */
package com.king.syntraining.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.king.syntraining.R;

public class IndicatorBarMain extends LinearLayout implements ViewPager.OnPageChangeListener
{

	private int mVisibleCount = 2;
	private static final int DEFAULT_VISIBLE_COUNT = 2;

	private ViewPager mViewPager;
	/**
	 * Parallel to ids_icon_selected: index i holds the drawables for page i. changeSelectedNav
	 * indexes both arrays by child index, so the child count must not exceed their length.
	 */
	private int[] ids_icon_default = {R.drawable.icon_search_default,R.drawable.icon_myself_default};
	private int[] ids_icon_selected = {R.drawable.icon_search_selected,R.drawable.icon_myself_selected};
	
	public IndicatorBarMain(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		TypedArray a =context.obtainStyledAttributes(attrs,
				R.styleable.IndicatorBarMain);
		mVisibleCount = a.getInt(R.styleable.IndicatorBarMain_visible_count,
				DEFAULT_VISIBLE_COUNT);  
		a.recycle();
		init();
	}

	public IndicatorBarMain(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public IndicatorBarMain(Context context)
	{
		this(context, null);
	}

	private void init()
	{
		setBackgroundColor(Color.WHITE);
		setOrientation(LinearLayout.HORIZONTAL);
	}
	
	public void setViewPager(ViewPager mViewPager)
	{
		this.mViewPager = mViewPager;
		this.mViewPager.addOnPageChangeListener(this);
		changeSelectedNav(0);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.save();
		canvas.translate(0, getHeight());
		canvas.restore();
	}
	
	/**
	 * 初始化Nav
	 */
	public void initNav()
	{
		if (ids_icon_default != null && ids_icon_default.length > 0)
		{
			for (int i = 0; i < ids_icon_default.length; i++)
			{
				ImageView iv = new ImageView(getContext());
				// Each icon is one fifth of the screen wide, for example 216 px on a 1080 px
				// screen.
				int ivSize = getScreenWidth() / 5;
				iv.setLayoutParams(new LayoutParams(ivSize, LayoutParams.MATCH_PARENT));
				// The requested x is (i + 1) quarters of the width minus half the icon, which
				// gives 162 and 432 on a 1080 px screen.
				iv.setX((i + 1) * getScreenWidth()/4 - ivSize / 2);
				// Copied to a final local so the click listener can capture the page index.
				final int j = i;
				iv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						mViewPager.setCurrentItem(j);
					}
				});
				this.addView(iv);
			}
			// Applies the page-0 highlight once the icons exist, since a setViewPager call made
			// before initNav finds no children.
			changeSelectedNav(0);
		}
	}
	
	public int getScreenWidth()
	{
		// The cast needs an Activity context; any other Context throws ClassCastException.
		WindowManager manager = ((Activity) getContext()).getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels)
	{
		invalidate();
		// With the default count of 2 and two icons, position would need to be at least 0 and
		// below 0, so the bar only invalidates.
		if (position >= (mVisibleCount - 2) && positionOffset > 0
				&& position < getChildCount() - 2)
		{
			this.scrollTo(
					(int) ((position - mVisibleCount + 2 + positionOffset) * (getScreenWidth() / mVisibleCount)),
					0);
		}

	}

	@Override
	public void onPageSelected(int position)
	{
		changeSelectedNav(position);
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
		
	}
	
	private void changeSelectedNav(int position)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			ImageView iv = (ImageView) getChildAt(i);
			// Only the child at the selected index gets its selected drawable; every other child
			// is reset to its default.
			if (i == position)
			{
				iv.setImageResource(ids_icon_selected[i]);
			} else
			{
				iv.setImageResource(ids_icon_default[i]);
			}
		}
	}

}
