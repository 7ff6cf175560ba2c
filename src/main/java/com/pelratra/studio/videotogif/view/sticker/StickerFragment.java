/*
 * Shows one page of the sticker picker as a grid. The page is picked by a sticker type and a
 * 1-based page number, both read from the fragment arguments. A lock overlay covers pages that are
 * waiting on a reward. onCreate reads the arguments and works out the column count and width, and
 * onCreateView then hands these to StickerGridAdapter and the GridView. Lock state is kept in
 * boolean preferences keyed by type and page; the unlock button asks AnalyticsHelper for a reward
 * and writes the result back under the same key. Sticker image views are recycled when the grid
 * scraps them and again when the fragment view is destroyed.
 */
package com.pelratra.studio.videotogif.view.sticker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelratra.studio.videotogif.R;
import com.pelratra.studio.videotogif.util.AnalyticsHelper;
import com.pelratra.studio.videotogif.util.AppUtils;

public class StickerFragment extends Fragment implements View.OnClickListener {

    private GridView gridView;
    /**
     * 1-based page number from the "page_position" argument; it is also the id checked against the
     * locked-id arrays.
     */
    private int page;
    /**
     * 1 for image stickers and 2 for GIF stickers, from "type_sticker"; with any other value the
     * lock overlay is never shown.
     */
    private int stickerType;
    private View lockView;

    private int columnWidth;
    private int numColumns;

    /**
     * Pages whose id is listed here can be locked; with {1}, only the first image page can be.
     */
    public static final int[] stickerLockedIds = {1};

    /**
     * Same rule for GIF pages; with {1}, only the first GIF page can be locked.
     */
    public static final int[] gifLockedIds = {1};

    // One column per 60dp of screen width
    private void computeGridLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Float dp width divided by 60, then truncated: 1080 px at density 2.625 is about 411 dp,
        // which gives 6.86, so 6 columns.
        numColumns = (int) (dm.widthPixels / dm.density / 60);

        // Splits the full pixel width evenly: 1080 / 6 = 180 px per column, which the adapter also
        // uses as each sticker's side.
        columnWidth = dm.widthPixels / numColumns;
    }

    public boolean isStickerLocked(int stickerId) {
        for(int id : StickerFragment.stickerLockedIds) {
            if(id == stickerId) {
                // Locked only while the "sticker_<id>" preference is not true and a reward can be
                // offered; ids not in the array are never locked.
                return !AppUtils.getBooleanPreference(getContext(), "sticker_" + stickerId)
                        && AnalyticsHelper.getInstance(getActivity()).isRewardAvailable();
            }
        }

        return false;
    }

    public boolean isGifStickerLocked(int stickerId) {
        for(int id : StickerFragment.gifLockedIds) {
            if(id == stickerId) {
                return !AppUtils.getBooleanPreference(getContext(), "gif_sticker_" + stickerId)
                        && AnalyticsHelper.getInstance(getActivity()).isRewardAvailable();
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // The result is saved under the same key that the lock checks read, so a completed reward
        // keeps the page unlocked on later views, while an incomplete one stores false.
        AnalyticsHelper.getInstance(getActivity()).requestReward(new AnalyticsHelper.RewardCallback() {
            @Override
            public void onResult(boolean complete) {
                if (stickerType == 1) {
                    AppUtils.saveBooleanPreference(getContext(), "sticker_" + page, complete);
                } else {
                    AppUtils.saveBooleanPreference(getContext(), "gif_sticker_" + page, complete);
                }

                if (complete) {
                    lockView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            page = bundle.getInt("page_position");
            stickerType = bundle.getInt("type_sticker");
        }

        // Runs here so that numColumns and columnWidth are ready before onCreateView builds the
        // adapter.
        computeGridLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.grid_view_layout, container, false);
        gridView = (GridView) root.findViewById(R.id.grid_view);

        StickerGridAdapter gridAdapter = new StickerGridAdapter(getContext(), page, stickerType, columnWidth);
        gridView.setNumColumns(numColumns);
        gridView.setAdapter(gridAdapter);

        gridView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // Frees the sticker image of each cell the grid moves to its scrap heap, before
                // that view is reused.
                if (view != null) {
                    final ImageView imageView = (ImageView) view.findViewById(R.id.image_view_sticker);
                    AppUtils.recycleImageView(imageView);
                }
            }
        });

        lockView = root.findViewById(R.id.lock_feature);

        // The overlay and its button listener are set only for a locked page; otherwise the lock
        // view keeps the visibility it has in the layout.
        if((stickerType == 1 && isStickerLocked(page))
                || (stickerType == 2 && isGifStickerLocked(page))) {
            lockView.setVisibility(View.VISIBLE);
            lockView.findViewById(R.id.btn_unlock_feature).setOnClickListener(this);
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (gridView != null) {
            int itemCount = gridView.getCount();
            // Counts up to the adapter item count, but getChildAt returns null past the attached
            // children, so only cells that are currently attached get recycled.
            for (int i = 0; i < itemCount; i++) {
                View child = gridView.getChildAt(i);
                if (child != null) {
                    final ImageView imageView = (ImageView) child.findViewById(R.id.image_view_sticker);
                    AppUtils.recycleImageView(imageView);
                }
            }
        }
    }
}
