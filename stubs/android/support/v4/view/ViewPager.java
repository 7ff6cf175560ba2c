/*
 * Stand-in for the support library's ViewPager: shows the adapter's current page, a fragment
 * added into this view through the framework FragmentManager, and moves one page on a sideways
 * swipe of more than a quarter of its width.
 */
package android.support.v4.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        /** 0 idle, 1 dragging, 2 settling. */
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }

    private final ArrayList<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();
    private final int touchSlop;
    private FragmentPagerAdapter adapter;
    /**
     * Only the current page's fragment exists at a time; the support ViewPager also keeps
     * neighbouring pages alive.
     */
    private Fragment page;
    private int current;
    private float downX, downY;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A page whose position is unchanged stays; any other is built again.
            if (page == null || adapter.getItemPosition(page) != FragmentPagerAdapter.POSITION_UNCHANGED) {
                showPage(Math.max(0, Math.min(current, adapter.getCount() - 1)));
            }
        }
    };

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (getId() == View.NO_ID) setId(View.generateViewId());
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        showPage(0);
    }

    public int getCurrentItem() {
        return current;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /** The page shows at once, with or without smoothScroll. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current && page != null) return;
        showPage(item);
        for (OnPageChangeListener listener : listeners) listener.onPageSelected(item);
    }

    private void showPage(int position) {
        current = position;
        FragmentManager fm = adapter.getFragmentManager().getFragmentManager();
        if (fm.isDestroyed()) return;
        FragmentTransaction transaction = fm.beginTransaction();
        if (page != null) transaction.remove(page);
        // Every page change removes the old fragment and asks getItem for a new one, whereas the
        // support FragmentPagerAdapter reuses fragments found by tag and only detaches them.
        page = position < adapter.getCount() ? adapter.getItem(position) : null;
        if (page != null) transaction.add(getId(), page);
        transaction.commitNowAllowingStateLoss();
    }

    private void setState(int state) {
        for (OnPageChangeListener listener : listeners) listener.onPageScrollStateChanged(state);
    }

    /** Moves the page with the finger; the offset is reported from the page on the left. */
    private void drag(float dx) {
        if (page != null && page.getView() != null) page.getView().setTranslationX(dx);
        float offset = -dx / Math.max(getWidth(), 1);
        for (OnPageChangeListener listener : listeners) {
            listener.onPageScrolled(offset < 0 ? current - 1 : current, offset < 0 ? offset + 1 : offset, (int) Math.abs(dx));
        }
    }

    /** Takes the touch from the page once it moves sideways past the touch slop. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = Math.abs(ev.getX() - downX);
            dragging = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
            if (dragging) setState(1);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) onInterceptTouchEvent(ev);
                if (dragging) drag(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setState(2);
                    drag(0);
                    // Only distance counts here; the support ViewPager also turns the page on a
                    // fast fling.
                    boolean far = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 4;
                    setCurrentItem(far ? current + (dx < 0 ? 1 : -1) : current, true);
                    setState(0);
                }
                break;
        }
        return true;
    }
}
