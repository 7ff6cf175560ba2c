/*
 * Drives the main screen's two GridViews. refreshItems lists the .gif files of AppUtils.saveFolder
 * by modification time. onRetry pages the online service's trending list on a background thread,
 * 25 items per request, and appends each page on the main thread. Both grids use GridAdapter,
 * which loads thumbnails with Glide and passes a tap to DetailController.show along with a copy of
 * the list. Selection state is the selected set plus the snackbar's visibility; toggle,
 * endSelection and onSnackbarAction keep the two in step. release stops late network results from
 * touching the views.
 */
package com.pelratra.studio.videotogif.gallery;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelratra.studio.videotogif.MainActivity;
import com.pelratra.studio.videotogif.R;
import com.pelratra.studio.videotogif.data.model.GifItem;
import com.pelratra.studio.videotogif.detail.DetailController;
import com.pelratra.studio.videotogif.util.AppUtils;
import com.pelratra.studio.videotogif.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Scanner;

/**
 * The main screen's grids of thumbnails: the GIFs saved in AppUtils.saveFolder (newest first)
 * and the online service's (Giphy) trending GIFs, read when its tab is first opened. A tap opens
 * the detail pager at the GIF; a long press on a saved GIF starts a selection (the snackbar).
 */
public class GifListController implements View.OnClickListener {

    /**
     * Sent unchanged as the api_key query parameter of every trending request.
     */
    private static final String GIPHY_KEY = "YOUR_GIPHY_API_KEY";

    private final MainActivity activity;
    private final DetailController detail;
    /**
     * The download thread hands each page back through this main-looper handler, because views and
     * adapters may only be touched on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<GifItem> items = new ArrayList<GifItem>();
    private final ArrayList<GifItem> onlineItems = new ArrayList<GifItem>();
    /**
     * Items are compared by identity, since GifItem does not override equals. refreshItems builds
     * new objects, so the delete path and the tab click both end the selection around a refresh.
     */
    private final HashSet<GifItem> selected = new HashSet<GifItem>();
    private final GridAdapter adapter, onlineAdapter;
    private final View galleryGrid, giphyLayout, retryButton, snackbar;
    /**
     * loading blocks a second request while one is running. released is set by release and checked
     * when a page arrives.
     */
    private boolean loading, released;

    public GifListController(MainActivity activity, FragmentManager fm, DetailController detail) {
        this.activity = activity;
        this.detail = detail;
        galleryGrid = activity.findViewById(R.id.gallery_grid);
        giphyLayout = activity.findViewById(R.id.giphy_layout);
        retryButton = activity.findViewById(R.id.btn_giphy_try_again);
        snackbar = activity.findViewById(R.id.snackbar_layout);
        adapter = new GridAdapter(items, true);
        onlineAdapter = new GridAdapter(onlineItems, false);
        ((GridView) galleryGrid).setAdapter(adapter);
        ((GridView) activity.findViewById(R.id.giphy_grid)).setAdapter(onlineAdapter);
        activity.findViewById(R.id.tab_gallery).setOnClickListener(this);
        activity.findViewById(R.id.tab_giphy).setOnClickListener(this);
        // Fills the saved grid at once; the online list waits until its tab is opened.
        refreshItems();
    }

    /** The tabs: the saved GIFs (read again) or the online list. */
    @Override
    public void onClick(View tab) {
        boolean online = tab.getId() == R.id.tab_giphy;
        // Switching tabs always drops the selection, since the snackbar acts only on saved files.
        endSelection();
        giphyLayout.setVisibility(online ? View.VISIBLE : View.GONE);
        galleryGrid.setVisibility(online ? View.GONE : View.VISIBLE);
        // Example: tapping the online tab with 0 items loaded calls onRetry(-1), which starts at
        // offset 0; once items are loaded, nothing more is fetched here.
        if (!online) refreshItems();
        else if (onlineItems.isEmpty()) onRetry(-1);
    }

    public void refreshItems() {
        items.clear();
        // listFiles returns null when the folder is missing or unreadable, which leaves the grid
        // empty.
        File[] files = new File(AppUtils.saveFolder).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The arguments are reversed (b before a) to sort newest first; Long.compare
                    // avoids the overflow that subtracting timestamps could cause.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                // The match ignores case, so NAME.GIF is listed, while other files in the folder
                // are skipped.
                if (file.getName().toLowerCase().endsWith(".gif")) {
                    GifItem item = new GifItem();
                    // A saved GIF uses its file path for display, sharing and the thumbnail, so
                    // Glide loads the thumbnail from the file.
                    item.path = item.sharePath = item.thumbnailUrl = file.getPath();
                    items.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** True while a selection (the snackbar) is open. */
    public boolean isSelecting() {
        // Selection has no flag of its own: the snackbar's visibility is the state, set by toggle
        // and endSelection.
        return snackbar.getVisibility() == View.VISIBLE;
    }

    /** Ends the selection. */
    public void endSelection() {
        selected.clear();
        snackbar.setVisibility(View.GONE);
        // Redraws the cells so that dimmed thumbnails return to full opacity.
        adapter.notifyDataSetChanged();
    }

    /** Delete removes the selected files; both buttons end the selection. */
    public void onSnackbarAction(View view) {
        if (view.getId() == R.id.btn_snackbar_delete) {
            for (GifItem item : selected) {
                // refreshItems rereads the folder afterwards, so the grid shows whatever files
                // remain, including any that could not be removed.
                new File(item.path).delete();
            }
            refreshItems();
        }
        endSelection();
    }

    /** Loads the online list from offset; a negative one continues after the loaded items. */
    public void onRetry(int offset) {
        // A call made while a download is running is dropped, not queued.
        if (loading) return;
        loading = true;
        retryButton.setVisibility(View.GONE);
        // Example: with 25 items loaded, onRetry(-1) asks from offset 25; on an empty list, -1
        // gives offset 0.
        final int from = offset < 0 ? onlineItems.size() : offset;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because it opens a network stream.
                final ArrayList<GifItem> page = readTrending(from);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared even after release so the flag never stays set; once released,
                        // the views are left alone.
                        loading = false;
                        if (released) return;
                        // On failure nothing is added and the retry button comes back; on success
                        // the page is appended after the items already loaded.
                        if (page == null) retryButton.setVisibility(View.VISIBLE);
                        else onlineItems.addAll(page);
                        onlineAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    public void release() {
        released = true;
    }

    /**
     * The service's answer: {"data": [{"images": {"original": {"url"}, "fixed_width_small":
     * {"url"}}}, ...]}. Null when it cannot be read.
     */
    private ArrayList<GifItem> readTrending(int offset) {
        try {
            // limit=25 and offset page through the list; the base address comes from
            // AppUtils.giphyUrl.
            URL url = new URL(AppUtils.giphyUrl + "/v1/gifs/trending?api_key=" + GIPHY_KEY + "&limit=25&offset=" + offset);
            // The \A delimiter makes next() return the whole stream as one token, which is then
            // parsed as a JSON object.
            JSONArray data = new JSONObject(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next())
                    .getJSONArray("data");
            ArrayList<GifItem> page = new ArrayList<GifItem>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject images = data.getJSONObject(i).getJSONObject("images");
                GifItem item = new GifItem();
                // The original address serves both as the download url and as originalPath, the
                // name from which AppUtils.getGifPath derives the local copy.
                item.url = item.originalPath = images.getJSONObject("original").getString("url");
                item.thumbnailUrl = images.getJSONObject("fixed_width_small").getString("url");
                // Where the detail page and the editor download it to.
                item.sharePath = AppUtils.getGifPath(item.originalPath);
                page.add(item);
            }
            return page;
        } catch (Exception e) {
            Logger.debug("gif.debug", "trending list failed: " + e);
            return null;
        }
    }

    /** Thumbnails of one list; a cell opens its GIF, or in a selection selects it. */
    private class GridAdapter extends ArrayAdapter<GifItem> {
        /**
         * The same list object backs the ArrayAdapter, so calling notifyDataSetChanged after
         * changing the list updates the grid.
         */
        private final ArrayList<GifItem> list;
        /**
         * True for the saved grid. Only that grid supports selection and long press, and the flag
         * is passed on to the detail view.
         */
        private final boolean own;

        GridAdapter(ArrayList<GifItem> list, boolean own) {
            super(activity, 0, list);
            this.list = list;
            this.own = own;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = (ImageView) convertView;
            // 120 dp in pixels; it is both the cell height and the size Glide scales thumbnails
            // to.
            int size = (int) (120 * activity.getResources().getDisplayMetrics().density);
            if (view == null) {
                view = new ImageView(activity);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            }
            final GifItem item = list.get(position);
            // Copied into a final local so the click listener can use the position.
            final int index = position;
            // Selected items are dimmed to 40% opacity.
            view.setAlpha(selected.contains(item) ? 0.4f : 1f);
            // The tag keeps a cell from loading its thumbnail again on each layout pass.
            if (!item.thumbnailUrl.equals(view.getTag())) {
                view.setTag(item.thumbnailUrl);
                Glide.with(activity).load(item.thumbnailUrl).override(size, size).placeholder(R.drawable.image_placeholder).into(view);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View cell) {
                    // In the saved grid during a selection, a tap toggles the item instead of
                    // opening it.
                    if (own && isSelecting()) {
                        toggle(item);
                        return;
                    }
                    Rect thumbRect = new Rect();
                    // The cell's on-screen bounds are passed so the detail view can start from the
                    // thumbnail's position.
                    cell.getGlobalVisibleRect(thumbRect);
                    // A copy: the detail removes deleted items from its own list.
                    detail.show(new ArrayList<GifItem>(list), index, thumbRect, own);
                }
            });
            // The online grid sets a null listener, which clears any listener on a recycled cell.
            // A saved cell consumes the long press by returning true.
            view.setOnLongClickListener(!own ? null : new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View cell) {
                    toggle(item);
                    return true;
                }
            });
            return view;
        }
    }

    private void toggle(GifItem item) {
        // remove returns false when the item was absent, so this one call either adds or removes
        // it.
        if (!selected.remove(item)) selected.add(item);
        // Deselecting the last item hides the snackbar, which ends the selection.
        snackbar.setVisibility(selected.isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) activity.findViewById(R.id.snackbar_text)).setText(activity.getString(R.string.main_selected, selected.size()));
        adapter.notifyDataSetChanged();
    }
}
