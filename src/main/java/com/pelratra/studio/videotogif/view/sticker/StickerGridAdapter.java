/*
 * Adapts one sticker set to a GridView. The constructor picks the array of resource names for a
 * type and page, and getView shows each name as a square image. Names are turned into raw resource
 * ids at display time by getRawResourceId. Each cell's ImageView is kept in a ViewHolder on the
 * view's tag, so recycled cells skip the lookup by id. The item side comes from the caller, which
 * passes StickerFragment's column width.
 */
package com.pelratra.studio.videotogif.view.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelratra.studio.videotogif.R;

public class StickerGridAdapter extends BaseAdapter {

    protected LayoutInflater inflater;
    private Context context;
    private String[] stickers;
    private int page;
    private int stickerType;
    /**
     * Side length in pixels, applied to both the width and the height of every sticker image.
     */
    private int itemSize;

	public StickerGridAdapter(Context context, int page, int stickerType, int itemSize) {
		this.context = context;
        this.page = page;
        this.stickerType = stickerType;
        this.itemSize = itemSize;

		inflater = LayoutInflater.from(this.context);
		// Runs last because loadStickers reads page and stickerType, which must already be set.
		loadStickers();
	}

    /**
     * Finds a raw resource of this package by its name, for example "wow_1";
     * Resources.getIdentifier returns 0 when no such resource exists.
     */
    public int getRawResourceId(String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    // Type 1: image stickers, type 2: GIF stickers; page is 1-based
    public void loadStickers(){
        // The array is chosen once, at construction; changing page or stickerType afterwards has
        // no effect unless loadStickers runs again.
        switch (stickerType) {
            case 1:
                switch (page) {
                    case 1:
                        stickers = StickerSets.ImageStickerSets.wowStickers;
                        break;
                    case 2:
                        stickers = StickerSets.ImageStickerSets.emoji201402Stickers;
                        break;
                    case 3:
                        stickers = StickerSets.ImageStickerSets.emoji201405Stickers;
                        break;
                    case 4:
                        stickers = StickerSets.ImageStickerSets.faceStickers;
                        break;
                    case 5:
                        stickers = StickerSets.ImageStickerSets.faceBlackStickers;
                        break;
                    case 6:
                        stickers = StickerSets.ImageStickerSets.monkeyKeyStickers;
                        break;
                    case 7:
                        stickers = StickerSets.ImageStickerSets.tuzkiAvatarStickers;
                        break;
                }
                break;
            case 2:
                switch (page) {
                    case 1:
                        stickers = StickerSets.GifStickerSets.pigStickers;
                        break;
                    case 2:
                        stickers = StickerSets.GifStickerSets.catGirlStickers;
                        break;
                    case 3:
                        stickers = StickerSets.GifStickerSets.girlStickers;
                        break;
                    case 4:
                        stickers = StickerSets.GifStickerSets.dollStickers;
                        break;
                    case 5:
                        stickers = StickerSets.GifStickerSets.chickenStickers;
                        break;
                    case 6:
                        stickers = StickerSets.GifStickerSets.babyStickers;
                        break;
                    case 7:
                        stickers = StickerSets.GifStickerSets.catStickers;
                        break;
                    case 8:
                        stickers = StickerSets.GifStickerSets.martinsMorningStickers;
                        break;
                    case 9:
                        stickers = StickerSets.GifStickerSets.radishStickers;
                        break;
                    case 10:
                        stickers = StickerSets.GifStickerSets.tuzkiStickers;
                        break;
                }
                break;
        }
    }

	@Override
	public int getCount() {		
		// The item count is the length of the chosen set, for example 32 for image page 1.
		return stickers.length;
	}
	
	@Override
	public Object getItem(int index) {		
		// Items are resource names, not ids: position 0 of image page 1 is "wow_1".
		return stickers[index];
	}

	@Override
	public long getItemId(int index) {		
		// Every position reports id 0, so ids do not tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		
		if(view == null){
			// Inflated without a parent; the ImageView inside still has layout params, which are
			// resized below.
			view = inflater.inflate(R.layout.sticker_item, null);
			
			holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.image_view_sticker);
			
			// The holder rides on the view's tag, so a recycled view reuses its ImageView
			// reference.
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}

        // Applied on every call, for fresh and recycled views alike, so each cell is itemSize
        // square, for example 180 x 180 px with six columns on a 1080 px screen.
        holder.imageView.getLayoutParams().width = itemSize;
        holder.imageView.getLayoutParams().height = itemSize;
        holder.imageView.setImageResource(getRawResourceId(stickers[position]));
        // Tagging the image with its name lets code that holds only the view find out which
        // sticker it shows.
        holder.imageView.setTag(stickers[position]);

		return view;
	}
	
	private static class ViewHolder {
		public ImageView imageView;
	}
}
