/*
 * Keeps the editor's effect panel in step with the frames. The constructor wires the effect
 * buttons, the speed bar and the frame bar. From then on playback calls setCurrentFrame, which
 * reads everything from the EffectListener and redraws the texts and bars. Each sticker and label
 * gets a row with its name and two seek bars for its first and last frame; rows are rebuilt only
 * when the item list differs, and otherwise just updated. User moves flow the other way: the speed
 * bar sets the delay on GifFrames, the frame bar seeks through the edit callback, and a row's bars
 * change that item's frame range and report it.
 */
package com.pelratra.studio.videotogif.panel;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelratra.studio.videotogif.GifActivity;
import com.pelratra.studio.videotogif.R;
import com.pelratra.studio.videotogif.gif.GifFrames;
import com.pelratra.studio.videotogif.overlay.Overlay;

import java.util.ArrayList;

/**
 * The editor's effect panel: the effect buttons, the speed, the current frame, and for each
 * sticker and label the frames it shows on. What it shows is read from the EffectListener.
 */
public class EffectPanel {
    // Item kinds of EffectListener.getStickerItems
    private static final int[] ITEM_KINDS = {4, 5, 6};
    /**
     * String resources naming the rows, at the same index as ITEM_KINDS; each takes the item's
     * 1-based number within its kind.
     */
    private static final int[] ITEM_NAMES = {R.string.effect_image_sticker, R.string.effect_gif_sticker, R.string.effect_label};

    private final GifActivity activity;
    private final EffectListener listener;
    private final GifActivity.EditCallback callback;
    private final GifFrames frames;
    private final TextView infoText, speedText, frameText;
    private final SeekBar speedBar, frameBar;
    private final LinearLayout itemsLayout;
    private final ViewGroup buttons;
    // The stickers and labels shown in itemsLayout, one row each, and their names
    private final ArrayList<Overlay> items = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    // While the screen is away the panel stops following playback; onResume catches up
    private boolean paused;

    public EffectPanel(GifActivity activity, FragmentManager fm, GifActivity.EditCallback callback, GifFrames frames) {
        this.activity = activity;
        // The activity itself serves as the EffectListener.
        this.listener = activity;
        this.callback = callback;
        this.frames = frames;
        infoText = (TextView) activity.findViewById(R.id.effect_info);
        speedText = (TextView) activity.findViewById(R.id.effect_speed_text);
        frameText = (TextView) activity.findViewById(R.id.effect_frame_text);
        speedBar = (SeekBar) activity.findViewById(R.id.effect_speed_seekbar);
        frameBar = (SeekBar) activity.findViewById(R.id.effect_frame_seekbar);
        itemsLayout = (LinearLayout) activity.findViewById(R.id.effect_items);
        // An effect click still goes to GifActivity as the layout says; the panel then shows it.
        buttons = (ViewGroup) activity.findViewById(R.id.effect_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // GifActivity handles the click first, so showInfo reads the new effect.
                    EffectPanel.this.activity.onClickGifActivity(view);
                    showInfo();
                }
            });
        }
        speedBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Speed is 1000 minus the delay, as GifActivity sets it from the first frame.
                if (fromUser) EffectPanel.this.frames.setDelay(1000 - progress);
                // Shown on every change, including the setProgress call from setSpeed.
                showSpeed();
            }
        });
        frameBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only a drag seeks; progress set by setCurrentFrame just updates the text, so
                // playback doesn't seek itself in a loop.
                if (fromUser) EffectPanel.this.callback.onSeek(progress);
                showFrame(progress);
            }
        });
        // Fills every view from the listener once at start.
        refresh();
    }

    public void setSpeed(int speed) {
        speedBar.setProgress(speed);
        showSpeed();
    }

    /**
     * Follows playback: shows the frame and the effect and rotation. The items' rows change only
     * with the items (refreshItem) or with the frame count.
     */
    public void setCurrentFrame(int index) {
        if (paused) return;
        // getFrameCount is treated as the last frame index (showFrame adds 1 to get the count) and
        // a negative value is clamped to 0. A change in it means items may have been added or
        // their shown ranges clipped, so the rows are refreshed before setMax.
        int last = Math.max(0, listener.getFrameCount());
        if (last != frameBar.getMax()) refreshItems();
        frameBar.setMax(last);
        frameBar.setProgress(index);
        showFrame(index);
        showInfo();
    }

    /**
     * Re-reads the stickers and labels after one of them changed
     */
    public void refreshItem(int index) {
        refreshItems();
        showInfo();
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        refresh();
    }

    private void refresh() {
        // Reads the current frame and the delay; called at start and on resume.
        setCurrentFrame(listener.getCurrentIndex());
        showSpeed();
    }

    private void showSpeed() {
        speedText.setText(activity.getString(R.string.effect_delay, listener.getDelay()));
    }

    private void showFrame(int index) {
        // Example: index 0 with last index 9 reads as frame 1 of 10.
        frameText.setText(activity.getString(R.string.effect_frame, index + 1, listener.getFrameCount() + 1));
    }

    /**
     * The current effect, named by its button, and the rotation; the effect's button is selected
     */
    private void showInfo() {
        int effectId = listener.getEffectId();
        String name = activity.getString(R.string.effect_normal);
        // The button whose id matches the effect id is selected and lends its text as the name;
        // when none matches, every button is deselected and the name stays the normal-effect
        // string.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            button.setSelected(button.getId() == effectId);
            if (button.getId() == effectId) name = ((TextView) button).getText().toString();
        }
        infoText.setText(activity.getString(R.string.effect_info, name, listener.getRotation()));
    }

    /**
     * Rebuilds the rows when the items are others than those shown, then shows each one's frames
     */
    private void refreshItems() {
        // Collects kinds 4, 5 and 6 in that order and skips a null list. Names count within each
        // kind, e.g. the second GIF sticker gets ITEM_NAMES[1] with 2.
        ArrayList<Overlay> now = new ArrayList<>();
        ArrayList<String> nowNames = new ArrayList<>();
        for (int k = 0; k < ITEM_KINDS.length; k++) {
            ArrayList<Overlay> list = listener.getStickerItems(ITEM_KINDS[k]);
            if (list == null) continue;
            for (int i = 0; i < list.size(); i++) {
                now.add(list.get(i));
                nowNames.add(activity.getString(ITEM_NAMES[k], i + 1));
            }
        }
        // List equals compares the overlays in order, so rows are rebuilt only when items were
        // added, removed or reordered; otherwise the existing rows and their listeners stay.
        if (!now.equals(items)) {
            items.clear();
            items.addAll(now);
            names.clear();
            names.addAll(nowNames);
            itemsLayout.removeAllViews();
            for (int i = 0; i < items.size(); i++) itemsLayout.addView(createRow(i));
        }
        int last = Math.max(0, listener.getFrameCount());
        for (int i = 0; i < items.size(); i++) {
            Overlay item = items.get(i);
            // Row i belongs to item i because both were built from the same list.
            ViewGroup row = (ViewGroup) itemsLayout.getChildAt(i);
            // The shown end is clipped to the last frame index; e.g. lastFrame 30 with last index
            // 19 shows an end of 20 and puts the bar at 19.
            int end = Math.min(item.lastFrame, last);
            ((TextView) row.getChildAt(0)).setText(activity.getString(R.string.effect_item_frames, names.get(i), item.startFrame + 1, end + 1));
            for (int bar = 1; bar <= 2; bar++) {
                SeekBar seekBar = (SeekBar) row.getChildAt(bar);
                seekBar.setMax(last);
                // setProgress from code reaches the row listener with fromUser false, so it
                // doesn't write back.
                seekBar.setProgress(bar == 1 ? item.startFrame : end);
            }
        }
    }

    /**
     * A row: the item's name and frames, a bar for its first frame and one for its last frame
     */
    private View createRow(final int position) {
        // Child 0 is the text and children 1 and 2 are the first-frame and last-frame bars;
        // refreshItems relies on that order.
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.addView(new TextView(activity));
        for (int bar = 1; bar <= 2; bar++) {
            final boolean first = bar == 1;
            SeekBar seekBar = new SeekBar(activity);
            seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // position is fixed when the row is built; rows are rebuilt whenever the list
                    // changes, so it stays in step.
                    if (fromUser) setItemFrames(position, first, progress);
                }
            });
            row.addView(seekBar);
        }
        return row;
    }

    /**
     * Moves an item's first or last frame (the other one follows so that first <= last), then
     * tells the overlay through the edit callback with the item's kind
     */
    private void setItemFrames(int position, boolean first, int frame) {
        Overlay item = items.get(position);
        if (first) {
            // Example: with range 5..8, dragging the first bar to 10 gives 10..10; then dragging
            // the last bar to 3 gives 3..3.
            item.startFrame = frame;
            if (item.lastFrame < frame) item.lastFrame = frame;
        } else {
            item.lastFrame = frame;
            if (item.startFrame > frame) item.startFrame = frame;
        }
        // Labels (kind 6) report through onTextChanged and stickers through onStickerChanged.
        if (item.type == 6) {
            callback.onTextChanged(item.type);
        } else {
            callback.onStickerChanged(item.type);
        }
        // Redraws the row text and the other bar, which may have been pushed along.
        refreshItems();
    }

    /**
     * The values the panel reads from the editor
     */
    public interface EffectListener {
        ArrayList<Overlay> getStickerItems(int kind);

        int getFrameCount();

        int getCurrentIndex();

        int getDelay();

        int getRotation();

        int getEffectId();
    }

    /**
     * A seek bar listener that only needs the progress
     */
    private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
