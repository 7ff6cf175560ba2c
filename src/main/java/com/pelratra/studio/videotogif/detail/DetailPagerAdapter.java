/*
 * Supplies one GifDetailFragment per GifItem to the detail ViewPager, binding each fragment to its
 * item when the pager asks for it. setItems() keeps the caller's list itself, so later removals
 * from that list change getCount(), and notifyDataSetChanged() together with POSITION_NONE makes
 * the pager rebuild its pages.
 */
package com.pelratra.studio.videotogif.detail;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelratra.studio.videotogif.data.model.GifItem;

import java.util.ArrayList;

public class DetailPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private ArrayList<GifItem> items = new ArrayList<GifItem>();

    public DetailPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    // Pages are recreated on every data change
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        GifDetailFragment fragment = new GifDetailFragment();
        fragment.bind(context, items.get(position));
        return fragment;
    }

    public void setItems(ArrayList<GifItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
