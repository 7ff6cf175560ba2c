/*
 * Stand-in for the support library's FragmentPagerAdapter (obfuscated name "aa"): the pages of a
 * ViewPager as fragments, added and removed through the framework FragmentManager that v holds.
 */
package android.support.v4.b;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class aa {

    private final v fragmentManager;
    private final DataSetObservable observable = new DataSetObservable();

    public aa(v fm) {
        this.fragmentManager = fm;
    }

    /** getItem: a new fragment for the page. */
    public abstract q a(int position);

    /** getCount. */
    public abstract int b();

    /** getItemPosition: -1 (unchanged) keeps a page on a data change, -2 (none) rebuilds it. */
    public int a(Object object) {
        return -1;
    }

    /** notifyDataSetChanged. */
    public void c() {
        observable.notifyChanged();
    }

    public v getFragmentManager() {
        return fragmentManager;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
