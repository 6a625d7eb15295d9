package com.king.syntraining.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class Adapter_Vp_Indicator extends FragmentPagerAdapter {
	private ArrayList<Fragment> list_frag;

	public Adapter_Vp_Indicator(FragmentManager fm, ArrayList<Fragment> list_frag) {
		super(fm);
		this.list_frag = list_frag;
	}

	@Override
	public Fragment getItem(int position) {
		return list_frag.get(position);
	}

	@Override
	public int getCount() {
		return list_frag.size();
	}
}
