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
import android.support.v4.b.aa;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {

    /** OnPageChangeListener. */
    public interface f {
        /** onPageScrollStateChanged: 0 idle, 1 dragging, 2 settling. */
        void b(int state);

        /** onPageScrolled. */
        void a(int position, float positionOffset, int positionOffsetPixels);

        /** onPageSelected. */
        void a(int position);
    }

    private final ArrayList<f> listeners = new ArrayList<f>();
    private final int touchSlop;
    private aa adapter;
    private Fragment page;
    private int current;
    private float downX, downY;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A page whose position is "unchanged" (-1) stays; any other is built again.
            if (page == null || adapter.a(page) != -1) {
                showPage(Math.max(0, Math.min(current, adapter.b() - 1)));
            }
        }
    };

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (getId() == View.NO_ID) setId(View.generateViewId());
    }

    public void setAdapter(aa adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        showPage(0);
    }

    public int getCurrentItem() {
        return current;
    }

    /** addOnPageChangeListener. */
    public void a(f listener) {
        listeners.add(listener);
    }

    /** setCurrentItem: the page shows at once, with or without smoothScroll. */
    public void a(int item, boolean smoothScroll) {
        if (adapter == null || adapter.b() == 0) return;
        item = Math.max(0, Math.min(item, adapter.b() - 1));
        if (item == current && page != null) return;
        showPage(item);
        for (f listener : listeners) listener.a(item);
    }

    private void showPage(int position) {
        current = position;
        FragmentManager fm = adapter.getFragmentManager().getFragmentManager();
        if (fm.isDestroyed()) return;
        FragmentTransaction transaction = fm.beginTransaction();
        if (page != null) transaction.remove(page);
        page = position < adapter.b() ? adapter.a(position) : null;
        if (page != null) transaction.add(getId(), page);
        transaction.commitNowAllowingStateLoss();
    }

    private void setState(int state) {
        for (f listener : listeners) listener.b(state);
    }

    /** Moves the page with the finger; the offset is reported from the page on the left. */
    private void drag(float dx) {
        if (page != null && page.getView() != null) page.getView().setTranslationX(dx);
        float offset = -dx / Math.max(getWidth(), 1);
        for (f listener : listeners) {
            listener.a(offset < 0 ? current - 1 : current, offset < 0 ? offset + 1 : offset, (int) Math.abs(dx));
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
                    boolean far = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 4;
                    a(far ? current + (dx < 0 ? 1 : -1) : current, true);
                    setState(0);
                }
                break;
        }
        return true;
    }
}
