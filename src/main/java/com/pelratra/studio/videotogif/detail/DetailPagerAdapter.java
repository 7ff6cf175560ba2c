package com.pelratra.studio.videotogif.detail;

import android.content.Context;
import android.support.v4.b.aa;
import android.support.v4.b.q;
import android.support.v4.b.v;

import com.pelratra.studio.videotogif.data.model.GifItem;

import java.util.ArrayList;

/**
 * Creates a fresh GifDetailFragment for each page, bound to the item at that position.
 */
public class DetailPagerAdapter extends aa {

    private Context context;
    private ArrayList<GifItem> items = new ArrayList<GifItem>();

    public DetailPagerAdapter(v fm, Context context) {
        super(fm);
        this.context = context;
    }

    // -2 (POSITION_NONE): pages are recreated on every data change
    @Override
    public int a(Object object) {
        return -2;
    }

    @Override
    public q a(int position) {
        GifDetailFragment fragment = new GifDetailFragment();
        fragment.bind(context, items.get(position));
        return fragment;
    }

    public void setItems(ArrayList<GifItem> items) {
        // The list is kept by reference. Removals the caller makes on the same list change the
        // page count here.
        this.items = items;
        c();
    }

    @Override
    public int b() {
        return items.size();
    }
}
