/*
 * Shows a list of GIF items as a full-screen pager that zooms out of a thumbnail's screen
 * rectangle and shrinks back into it, and runs actions on the page in view. show() hands the list
 * to DetailPagerAdapter, then animateIn() derives a start scale and position from the thumbnail
 * and keeps them in thumbRect and thumbScale, which hide(false) animates back to, so show() must
 * run before an animated hide. One AnimatorSet field serves both directions, and each direction
 * cancels the other before it starts. Delete, share, play, fetch and info calls all act on the
 * item at the pager's current index in the list given to show().
 */
package com.pelratra.studio.videotogif.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.pelratra.studio.videotogif.GifActivity;
import com.pelratra.studio.videotogif.R;
import com.pelratra.studio.videotogif.data.model.GifItem;
import com.pelratra.studio.videotogif.shareupload.ShareManager;
import com.pelratra.studio.videotogif.task.GifLinkTask;
import com.pelratra.studio.videotogif.task.TaskCallback;
import com.pelratra.studio.videotogif.util.AdManager;

import java.io.File;
import java.util.ArrayList;

public class DetailController implements ViewPager.OnPageChangeListener {

    private Context context;
    private FragmentManager fragmentManager;

    private View previewView;
    private View backgroundView;
    private View bottomLayout;
    private ViewPager viewPager;
    private View returnButton;
    private View moreButton;
    private View btnDelete;
    private DetailPagerAdapter adapter;
    /**
     * The thumbnail bounds given to show(); animateIn() shifts and widens this same Rect into
     * container-relative start bounds that hide() reuses as its end point.
     */
    private Rect thumbRect;
    /**
     * Uniform scale the preview starts from when zooming in, kept so hide() shrinks back to the
     * same size.
     */
    private float thumbScale;
    /**
     * Whether the delete and more buttons are offered for this show; isInteractive() reports it
     * too.
     */
    private boolean showActions;
    /**
     * The zoom in progress, or null once it has ended or been cancelled.
     */
    private AnimatorSet animatorSet;
    private ArrayList<GifItem> items;
    /**
     * Empty list handed to the adapter when the detail closes, so no pages stay alive while it is
     * hidden.
     */
    private ArrayList<GifItem> emptyList;
    private ShareManager uploader;
    private FileInfoPanel infoPanel;

    public DetailController(Context context, FragmentManager fragmentManager, ShareManager uploader) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.uploader = uploader;
        infoPanel = new FileInfoPanel(context);
        initViews();
    }

    /**
     * The more button needs both visible chrome and allowed actions; the return button follows
     * visible alone.
     */
    private void setChromeVisible(boolean visible) {
        moreButton.setVisibility((visible && showActions) ? View.VISIBLE
                : View.GONE);
        returnButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void animateIn() {
        // A running close is dropped with its listeners, so it can't hide the view or clear the
        // pages that this show has just set.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }

        // The bar and buttons stay hidden during the zoom and come back from the end listener.
        bottomLayout.setVisibility(View.INVISIBLE);
        setChromeVisible(false);

        Rect finalBounds = new Rect();
        Point globalOffset = new Point();

        float widthScale, heightScale;
        ((Activity) context).findViewById(R.id.container).getGlobalVisibleRect(finalBounds, globalOffset);
        thumbRect.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // Fits the container's shape around the thumbnail by widening or heightening the thumbnail
        // about its centre. Example: a 1080x1920 container and a 300x300 thumbnail give 0.5625 <
        // 1, so the else branch runs: scale = 300/1080 = 0.278, start height = 0.278 * 1920 = 533,
        // and top and bottom each move out by 116, as the compound assignment truncates to int.
        if ((float) finalBounds.width() / finalBounds.height() > (float) thumbRect.width() / thumbRect.height()) {
            widthScale = (float) thumbRect.height() / finalBounds.height();
            heightScale = widthScale;
            float startWidth = widthScale * finalBounds.width();
            float deltaWidth = (startWidth - thumbRect.width()) / 2;
            thumbRect.left -= deltaWidth;
            thumbRect.right += deltaWidth;
        } else {
            heightScale = (float) thumbRect.width() / finalBounds.width();
            widthScale = heightScale;
            float startHeight = heightScale * finalBounds.height();
            float deltaHeight = (startHeight - thumbRect.height()) / 2;
            thumbRect.top -= deltaHeight;
            thumbRect.bottom += deltaHeight;
        }

        previewView.setVisibility(View.VISIBLE);
        // Scaling about the top-left corner lets the X and Y animators carry that corner from the
        // thumbnail to the container while the size grows.
        previewView.setPivotX(0.0f);
        previewView.setPivotY(0.0f);

        animatorSet = new AnimatorSet();
        animatorSet
                .play(ObjectAnimator.ofFloat(previewView, View.X, thumbRect.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(previewView, View.Y, thumbRect.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(previewView, View.SCALE_X, widthScale, 1.0f))
                .with(ObjectAnimator.ofFloat(previewView, View.SCALE_Y, heightScale, 1.0f));
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            // Cancel does the same as end. hide() drops these listeners before it cancels, so
            // a close leaves the chrome and background as it set them.
            @Override
            public void onAnimationCancel(Animator animation) {
                setChromeVisible(true);
                animateBottomBar(true);
                backgroundView.setBackgroundColor(0xDD000000);
                animatorSet = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setChromeVisible(true);
                animateBottomBar(true);
                backgroundView.setBackgroundColor(0xDD000000);
                animatorSet = null;
            }
        });
        animatorSet.start();
        thumbScale = heightScale;
    }

    private int getCurrentIndex() {
        return viewPager.getCurrentItem();
    }

    /**
     * Looks views up in the activity's current layout, so the detail layout must already be set
     * when the constructor runs; the preview starts hidden.
     */
    public void initViews() {
        previewView = ((Activity) context).findViewById(R.id.main_detail_preview);
        backgroundView = ((Activity) context).findViewById(R.id.layout_addView);
        btnDelete = previewView.findViewById(R.id.btn_item_delete);
        bottomLayout = previewView.findViewById(R.id.button_item_bottom_layout);
        returnButton = previewView.findViewById(R.id.action_bar_return_main);
        moreButton = previewView.findViewById(R.id.action_bar_button_detail);
        viewPager = (ViewPager) previewView.findViewById(R.id.main_detail_viewpager);
        adapter = new DetailPagerAdapter(fragmentManager, context);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        previewView.setVisibility(View.GONE);
        emptyList = new ArrayList<GifItem>();
    }

    /**
     * Any scroll start or settle brings the bottom bar back once animateBottomBar(false) has
     * finished and set it GONE.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (bottomLayout.getVisibility() == View.GONE) {
            animateBottomBar(true);
            if (showActions) moreButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Do nothing.
    }

    @Override
    public void onPageSelected(int position) {
        // Do nothing.
    }

    /**
     * Starts GifActivity for a result under request code 1107, with the mode value and the file
     * path as extras.
     */
    public void openGif(String path, int from) {
        Intent i = new Intent(context, GifActivity.class);
        i.putExtra("mode", from);
        i.putExtra("path", path);
        ((Activity) context).startActivityForResult(i, 1107);
    }

    public void animateBottomBar(boolean visible) {
        // The tag holds the latest requested state, and the end listener reads it rather than its
        // own argument, so a hide overtaken by a show does not set the bar GONE.
        bottomLayout.setTag(visible);
        bottomLayout.clearAnimation();
        bottomLayout.setVisibility(View.VISIBLE);

        // Moves by the bar's own height: showing slides it up from one height below its place,
        // hiding slides it down and then sets it GONE.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF,
                visible ? 1.0f : 0.0f,
                Animation.RELATIVE_TO_SELF,
                visible ? 0.0f : 1.0f);
        animation.setDuration(150);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!((Boolean) bottomLayout.getTag()))
                    bottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bottomLayout.startAnimation(animation);
    }

    public boolean isShowing() {
        return previewView.getVisibility() == View.VISIBLE;
    }

    /**
     * The pages and the selected index are set before the zoom starts; setCurrentItem(index,
     * false) jumps there without a scroll.
     */
    public void show(ArrayList<GifItem> items, int index, Rect thumbRect, boolean showActions) {
        this.items = items;
        adapter.setItems(items);
        viewPager.setCurrentItem(index, false);
        this.thumbRect = thumbRect;
        this.showActions = showActions;
        btnDelete.setVisibility(showActions ? View.VISIBLE : View.GONE);
        moreButton.setVisibility(showActions ? View.VISIBLE : View.GONE);
        animateIn();
    }

    /**
     * The background turns light at once in both modes; the immediate mode skips the shrink and
     * drops the pages right away.
     */
    public void hide(boolean immediate) {
        bottomLayout.setVisibility(View.INVISIBLE);
        backgroundView.setBackgroundColor(0xfffafafa);
        if (immediate) {
            previewView.setVisibility(View.GONE);
            adapter.setItems(emptyList);
            return;
        }

        // A running zoom-in is dropped with its listeners, so it can't darken the background or
        // show the chrome again.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }

        animatorSet = new AnimatorSet();
        // Each animator gets only an end value, so it starts from the preview's current position
        // and scale, which also lets a close cut into a running open.
        animatorSet
                .play(ObjectAnimator.ofFloat(previewView, View.X, thumbRect.left))
                .with(ObjectAnimator.ofFloat(previewView, View.Y, thumbRect.top))
                .with(ObjectAnimator.ofFloat(previewView, View.SCALE_X, thumbScale))
                .with(ObjectAnimator.ofFloat(previewView, View.SCALE_Y, thumbScale));
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                previewView.setVisibility(View.GONE);
                adapter.setItems(emptyList);
                animatorSet = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                previewView.setVisibility(View.GONE);
                adapter.setItems(emptyList);
                animatorSet = null;
            }
        });
        animatorSet.start();
    }

    /**
     * Deletes the file on disk and removes the item from the same list the adapter holds, so
     * notifyDataSetChanged sees the shorter count; removing the last item closes the detail
     * without animation.
     */
    public void deleteCurrent() {
        GifItem gif = items.get(getCurrentIndex());
        new File(gif.path).delete();
        items.remove(gif);
        if (items.size() > 0)
            adapter.notifyDataSetChanged();
        else
            hide(true);
    }

    public void upload(int target) {
        GifItem gif = items.get(getCurrentIndex());
        uploader.share(target, gif.path);
    }

    /**
     * A local file with no originalPath opens in mode 251; otherwise a sourcePath opens in mode
     * 255, and failing both, GifLinkTask resolves a path in the background whose result opens in
     * mode 255.
     */
    public void playCurrent() {
        GifItem gif = items.get(getCurrentIndex());

        // open file
        if (gif.path != null && gif.originalPath == null) {
            openGif(gif.path, 251);
            return;
        }

        if (gif.sourcePath != null) {
            openGif(gif.sourcePath, 255);
            return;
        }

        GifLinkTask task = new GifLinkTask(context, gif,
                new TaskCallback() {
                    public void onResult(String result) {
                        openGif(result, 255);
                    }
                });
        task.execute();
    }

    /** Hands the current online GIF's local copy on, downloaded first when it is not there. */
    public void fetchCurrent(TaskCallback callback) {
        new GifLinkTask(context, items.get(getCurrentIndex()), callback).execute();
    }

    public boolean isInteractive() {
        return showActions;
    }

    /**
     * Returns the current item's sharePath, not its path.
     */
    public String getCurrentPath() {
        return items.get(getCurrentIndex()).sharePath;
    }

    /**
     * Clears the ad callback first; then a visible info panel is closed on its own, and only when
     * none is showing does the detail animate out.
     */
    public void closeDetail() {
        AdManager.getInstance(context).setCallback(null);
        if (infoPanel == null || !infoPanel.isShowing()) hide(false);
        else infoPanel.hide();
    }

    public void refreshInfo() {
        if (infoPanel != null) {
            infoPanel.show(items.get(getCurrentIndex()).path);
        }
    }
}
