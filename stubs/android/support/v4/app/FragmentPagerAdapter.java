/*
 * Stand-in for the support library's FragmentPagerAdapter: the pages of a ViewPager as
 * fragments, added and removed through the framework FragmentManager that FragmentManager holds.
 */
package android.support.v4.app;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Unlike the support class, which extends PagerAdapter, this adapter extends nothing, so only the
 * ViewPager of these stubs can take it.
 */
public abstract class FragmentPagerAdapter {

    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    private final FragmentManager fragmentManager;
    private final DataSetObservable observable = new DataSetObservable();

    public FragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /** A new fragment for the page. */
    public abstract Fragment getItem(int position);

    public abstract int getCount();

    /** POSITION_UNCHANGED keeps a page on a data change, POSITION_NONE rebuilds it. */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
