/*
 * Supplies one StickerFragment per pager page. Each fragment gets its 1-based page number and the
 * sticker type as arguments, and from these it picks its set and lock state.
 */
package com.pelratra.studio.videotogif.view.sticker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class StickerPagerAdapter extends FragmentPagerAdapter {
    /**
     * Should not exceed the pages loadStickers handles for the type: 7 for type 1 and 10 for type
     * 2.
     */
    int pageCount;
    int stickerType;

    public StickerPagerAdapter(FragmentManager fm, int count, int stickerType) {
        super(fm);
        pageCount = count;
        this.stickerType = stickerType;
    }

    // Page fragment for the given position; the page number passed on is 1-based
    @Override
    public Fragment getItem(int position) {
        StickerFragment fragment = new StickerFragment();
        Bundle args = new Bundle();
        args.putInt("page_position", position + 1);
        args.putInt("type_sticker", stickerType);
        fragment.setArguments(args);
        return fragment;
    }

    // Number of pages
    @Override
    public int getCount() {
        return pageCount;
    }

}
