/*
 * onCreate scans the public Pictures and DCIM folders recursively on the calling thread and merges
 * what it finds, newest first. It wraps each file in an ImageItem and shows them in a grid whose
 * cells decode and cache small thumbnails. A tap toggles an item's selected flag and adds it to or
 * removes it from the selected list, which keeps tap order and never exceeds limit. Done returns
 * that list, or cancels when it is empty.
 */
package com.pelratra.studio.videotogif.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelratra.studio.videotogif.R;
import com.pelratra.studio.videotogif.imagepicker.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The app's image picker: lists the image files in the shared picture folders (GIF files only
 * when a GIF is asked for, still images otherwise), newest first. The user selects up to the
 * limit; Done returns them, in the order chosen, as "images".
 */
public class ImagePickerActivity extends Activity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_LIMIT = "limit";
    public static final String EXTRA_GIF = "gif";

    private final ArrayList<ImageItem> items = new ArrayList<>();
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    /**
     * With the default sizeOf, LruCache counts entries, so it holds up to 60 thumbnails whatever
     * their byte size.
     */
    private final LruCache<String, Bitmap> thumbnails = new LruCache<>(60);
    private int limit;
    private int cellSize;
    private TextView countView;
    private ArrayAdapter<ImageItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        // Without the extra, only one image can be picked.
        limit = getIntent().getIntExtra(EXTRA_LIMIT, 1);
        boolean gif = getIntent().getBooleanExtra(EXTRA_GIF, false);
        // Each cell is a square a third of the screen width wide; thumbnail decodes to about this
        // size.
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;

        final ArrayList<File> files = new ArrayList<>();
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), gif, files);
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), gif, files);
        // Files from both folders are merged, then sorted newest first by last-modified time.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            // The id is the item's position in items; every item starts unselected.
            items.add(new ImageItem(items.size(), file.getName(), file.getPath(), false));
        }

        countView = (TextView) findViewById(R.id.picker_count);
        GridView grid = (GridView) findViewById(R.id.picker_grid);
        // Resource id 0 works only because getView is overridden and builds its own views.
        adapter = new ArrayAdapter<ImageItem>(this, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused as is; only its image and background are reset below.
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(ImagePickerActivity.this);
                    view.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setPadding(6, 6, 6, 6);
                }
                ImageItem item = items.get(position);
                view.setImageBitmap(thumbnail(item.path));
                // A selected cell gets a coloured frame.
                view.setBackgroundColor(item.selected ? 0xFF2196F3 : 0);
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        findViewById(R.id.picker_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    // The selected items go back in tap order, with their selected flags true.
                    setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("images", selected));
                }
                finish();
            }
        });
        updateCount();
    }

    private static void scan(File dir, boolean gif, ArrayList<File> out) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder, which is then skipped.
        if (files == null) return;
        for (File file : files) {
            // Lower-cased so the extension tests also match names such as IMG.JPG.
            String name = file.getName().toLowerCase();
            // Hidden files and folders are skipped, including everything inside them.
            if (name.startsWith(".")) continue;
            // Subfolders are searched depth-first. In GIF mode only .gif names count; otherwise
            // jpg, jpeg, png, webp and bmp do.
            if (file.isDirectory()) {
                scan(file, gif, out);
            } else if (gif ? name.endsWith(".gif")
                    : name.matches(".*\\.(jpe?g|png|webp|bmp)")) {
                out.add(file);
            }
        }
    }

    /**
     * A tap selects or deselects; past the limit the selection is refused with a toast.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageItem item = items.get(position);
        // Deselecting is always allowed, even at the limit.
        if (item.selected) {
            item.selected = false;
            selected.remove(item);
        } else if (selected.size() >= limit) {
            Toast.makeText(this, getString(R.string.picker_limit, limit), Toast.LENGTH_SHORT).show();
            return;
        } else {
            item.selected = true;
            selected.add(item);
        }
        // Redraws the grid so each cell's frame follows its flag.
        adapter.notifyDataSetChanged();
        updateCount();
    }

    private void updateCount() {
        countView.setText(getString(R.string.picker_count, selected.size(), limit));
    }

    /**
     * Decodes a small copy of the image for its grid cell.
     */
    private Bitmap thumbnail(String path) {
        Bitmap bitmap = thumbnails.get(path);
        if (bitmap == null) {
            // The first pass reads only the size: with inJustDecodeBounds set, no pixels are
            // decoded.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // Doubles the sample while the halved image still covers a cell on both sides: a
            // 4000x3000 photo with 360 px cells goes to 2, 4, then 8 (500x375), and stops because
            // 250 is below 360.
            while (options.outWidth / (options.inSampleSize * 2) >= cellSize
                    && options.outHeight / (options.inSampleSize * 2) >= cellSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // A failed decode returns null and is not cached, so the file is tried again the next
            // time its cell is drawn.
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) thumbnails.put(path, bitmap);
        }
        return bitmap;
    }
}
