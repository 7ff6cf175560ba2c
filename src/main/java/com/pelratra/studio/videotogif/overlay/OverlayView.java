/*
 * Keeps the list of items drawn over the frame view and turns the view's touches into selecting,
 * moving, turning, resizing and deleting them. The constructor hooks draw and touch into
 * WatermarkContentView. Every redraw first recomputes the fitted frame box (updateContainer),
 * remaps the items if the box moved, and then paints the items for currentFrame plus the
 * selection's outline and handles. The add methods build an item inside the current box, keep it
 * only if it loaded, and report its kind (4 image, 5 GIF, 6 label) through the edit callback.
 * Playback drives currentFrame through setCurrentFrame, seekTo and nextFrame, and a save calls
 * prepareForSave and then getContentBitmap once per frame.
 */
package com.pelratra.studio.videotogif.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.pelratra.studio.videotogif.GifActivity;
import com.pelratra.studio.videotogif.view.WatermarkContentView;

import java.util.ArrayList;

/**
 * Holds the labels and stickers drawn over the frames on WatermarkContentView. A touch selects
 * the top item under it; dragging moves it, its bottom-right handle turns and resizes it and its
 * top-left handle deletes it. A tap on a selected label opens it in the label editor. Items
 * follow the frame playback; getContentBitmap draws them at the frames' own size for saving.
 */
public class OverlayView {

    private GifActivity activity;
    private WatermarkContentView contentView;
    private GifActivity.EditCallback callback;
    /**
     * Drawing order is list order: later items are painted on top, and the hit test walks the list
     * backwards so the topmost item wins.
     */
    private ArrayList<Overlay> overlays = new ArrayList<>();
    /**
     * The item that shows the outline and handles, or null when none is selected; remove and
     * release reset it to null.
     */
    private Overlay selected;
    // The label the editor was opened on; applyLabel updates it instead of adding one
    private LabelOverlay editLabel;
    /**
     * The view box the items were last laid out in; it is null until the first updateContainer, so
     * that first call has nothing to remap.
     */
    private RectF container;
    /**
     * Frame size in pixels; it stays zero until setContentSize, which keeps canAddSticker false
     * and getContentBitmap returning null.
     */
    private int contentWidth, contentHeight, currentFrame;
    // The content bitmap a save reuses frame after frame; the save recycles it at its end
    private Bitmap contentBitmap;
    // Playback starts by itself once the frames load
    private boolean playing = true;
    /**
     * moved means the finger went more than half a handle radius from its down point; wasSelected
     * means the touched item was already the selection. Together they tell a tap from a drag.
     */
    private boolean moved, wasSelected;
    // 1 = moving the selected item, 2 = dragging its handle
    private int touchMode;
    /**
     * The down point, the previous event's point (moves are applied as steps from it), and the
     * handle radius in pixels.
     */
    private float downX, downY, lastX, lastY, radius;
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OverlayView(GifActivity activity, WatermarkContentView contentView, GifActivity.EditCallback callback) {
        this.activity = activity;
        this.contentView = contentView;
        this.callback = callback;
        // A 12dp handle radius; e.g. at density 2.0 it is 24px, the outline stroke is 4px and a
        // handle counts as hit within 36px.
        radius = 12 * activity.getResources().getDisplayMetrics().density;
        framePaint.setStrokeWidth(radius / 6);
        contentView.setDrawListener(new WatermarkContentView.DrawListener() {
            @Override
            public void onDraw(Canvas canvas) {
                draw(canvas);
            }
        });
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touch(event);
            }
        });
    }

    /**
     * Paints every item for the current frame, then, for the selection, a white outline turned by
     * its rotation about the item's centre, a red disc with a white cross at corner 0 (delete) and
     * a white disc at corner 1 (turn and resize).
     */
    private void draw(Canvas canvas) {
        // Recomputed on every draw, so a view resize or a crop remaps the items before they are
        // painted.
        updateContainer();
        for (Overlay o : overlays) o.drawFrame(currentFrame, canvas);
        if (selected != null) {
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(Color.WHITE);
            // save/restore limits the rotation to the outline; the handles after restore are drawn
            // at the points corner() returns, unchanged.
            canvas.save();
            canvas.rotate(selected.rotation, selected.rect.centerX(), selected.rect.centerY());
            canvas.drawRect(selected.rect, framePaint);
            canvas.restore();
            framePaint.setStyle(Paint.Style.FILL);
            PointF p = selected.corner(0);
            framePaint.setColor(Color.RED);
            canvas.drawCircle(p.x, p.y, radius, framePaint);
            framePaint.setColor(Color.WHITE);
            canvas.drawLine(p.x - radius / 2, p.y - radius / 2, p.x + radius / 2, p.y + radius / 2, framePaint);
            canvas.drawLine(p.x - radius / 2, p.y + radius / 2, p.x + radius / 2, p.y - radius / 2, framePaint);
            p = selected.corner(1);
            canvas.drawCircle(p.x, p.y, radius, framePaint);
        }
    }

    private boolean near(PointF p, float x, float y) {
        // A handle is hit within 1.5 radii of its centre, a little wider than the drawn disc.
        return Math.hypot(p.x - x, p.y - y) < radius * 1.5;
    }

    /**
     * Returns false only for a down that hits no item, which leaves the gesture to the view's own
     * handling; otherwise it takes the whole gesture.
     */
    private boolean touch(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts with no mode, so a MOVE or UP that follows a down on the
                // delete handle does nothing.
                touchMode = 0;
                moved = false;
                downX = x;
                downY = y;
                // The handles sit on the corners; a touch inside a small item is on the item.
                boolean handles = selected != null && !selected.contains(x, y);
                // The delete handle removes the item at once; remove also clears the selection and
                // redraws.
                if (handles && near(selected.corner(0), x, y)) {
                    remove(selected);
                    return true;
                }
                if (handles && near(selected.corner(1), x, y)) {
                    touchMode = 2;
                    // The grab point is stored in the item's anchor before dragHandle is fed the
                    // later finger positions.
                    selected.anchor.set(x, y);
                    return true;
                }
                Overlay hit = null;
                // Walks down from the top of the drawing order and looks only at items shown on
                // the current frame, so a hidden item can't be grabbed; the first hit ends the
                // loop.
                for (int i = overlays.size() - 1; i >= 0 && hit == null; i--) {
                    Overlay o = overlays.get(i);
                    if (o.isActive(currentFrame) && o.contains(x, y)) hit = o;
                }
                // Must be read before select(hit) replaces selected.
                wasSelected = hit != null && hit == selected;
                select(hit);
                // A touch on no item passes on to the frame view below.
                if (hit == null) return false;
                touchMode = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // Moves by the step since the last event, not since the down point, so
                    // lastX/lastY have to be updated on every event below.
                    selected.move(x - lastX, y - lastY);
                    // With a 24px radius, a drift of up to 12px still counts as a tap; once the
                    // drift exceeds that, moved stays true for the rest of the gesture.
                    moved |= Math.hypot(x - downX, y - downY) > radius / 2;
                } else if (touchMode == 2) {
                    selected.dragHandle(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a tap without a drag, on a label that was already selected, opens the
                // editor; the first tap on a label only selects it.
                if (touchMode == 1 && !moved && wasSelected && selected instanceof LabelOverlay) {
                    editLabel = (LabelOverlay) selected;
                    activity.openLabelEditor(editLabel);
                }
                touchMode = 0;
                break;
        }
        // Kept for the next MOVE step.
        lastX = x;
        lastY = y;
        contentView.invalidate();
        return true;
    }

    /**
     * editLabel survives only while that same label stays the selection; isLabelSelected and
     * updateLabel rely on it.
     */
    private void select(Overlay o) {
        if (o != editLabel) editLabel = null;
        selected = o;
        contentView.postInvalidate();
    }

    /**
     * Drops the item, frees it, clears the selection and reports the item's kind through the edit
     * callback.
     */
    private void remove(Overlay o) {
        overlays.remove(o);
        o.release();
        select(null);
        callback.onStickerChanged(o.type);
    }

    /**
     * The area the frame fills in the view (centred, keeping its shape); items are remapped
     * when it changes, as when the frames are cropped.
     */
    private RectF updateContainer() {
        int vw = contentView.getWidth(), vh = contentView.getHeight();
        // Without a usable view or frame size the box falls back to the frame size at the origin,
        // at least 1x1, so its width and height are never zero.
        RectF r = new RectF(0, 0, Math.max(contentWidth, 1), Math.max(contentHeight, 1));
        if (vw > 0 && vh > 0 && contentWidth > 0 && contentHeight > 0) {
            // Fits the frame inside the view with one scale and centres it; e.g. a 400x300 frame
            // in a 1080x1200 view gives s = min(2.7, 4.0) = 2.7, a 1080x810 box from top 195 to
            // bottom 1005.
            float s = Math.min((float) vw / contentWidth, (float) vh / contentHeight);
            r.set((vw - contentWidth * s) / 2, (vh - contentHeight * s) / 2,
                    (vw + contentWidth * s) / 2, (vh + contentHeight * s) / 2);
        }
        // Items live in view coordinates, so each one is moved from the old box to the new one.
        if (container != null && !container.equals(r)) {
            for (Overlay o : overlays) o.remap(container, r);
        }
        container = r;
        return r;
    }

    /**
     * Keeps an item only when it loaded; a failed item is freed and returned without being added,
     * so it never shows.
     */
    private <T extends Overlay> T add(T o, int type, boolean loaded) {
        if (!loaded) {
            o.release();
            return o;
        }
        o.type = type;
        // Shown up to the last frame loaded now (getFrameCount gives the last index)
        o.lastFrame = activity.getFrameCount();
        // The item is resumed only while playback runs; otherwise it is left as it was built.
        if (playing) o.resume();
        overlays.add(o);
        // The new item becomes the selection, which also ends any label edit.
        select(o);
        callback.onStickerChanged(type);
        return o;
    }

    public boolean canAddSticker() {
        // Items can be placed only once the frame size is known.
        return contentWidth > 0;
    }

    public boolean isLabelSelected() {
        // True only while the label opened in the editor is still in the list; a label deleted
        // since then no longer counts.
        return editLabel != null && overlays.contains(editLabel);
    }

    public LabelOverlay addLabel(String text, int color, int alpha, int fontId) {
        LabelOverlay label = new LabelOverlay(activity, this, updateContainer(), text, color, alpha, fontId);
        return add(label, 6, label.hasLabel());
    }

    public LabelOverlay updateLabel(String text, int color, int alpha, int fontId) {
        // Applies the editor's values to the label the editor was opened on instead of adding a
        // new one; editLabel must be set, which isLabelSelected checks.
        LabelOverlay label = editLabel;
        label.updateLabel(text, color, alpha, fontId);
        select(label);
        callback.onTextChanged(6);
        return label;
    }

    public void addSticker(String code) {
        StickerOverlay o = new StickerOverlay(activity, code, updateContainer(), this);
        add(o, 4, o.hasSticker());
    }

    /** GIF stickers are assets/stickers/code.gif. */
    public void addAnimatedSticker(String code) {
        GifOverlay o = new GifOverlay(activity, this, updateContainer(), "stickers/" + code + ".gif", true);
        add(o, 5, o.hasGif());
    }

    public void addImage(Bitmap bitmap) {
        // A null bitmap is ignored; any other bitmap is always kept, as kind 4 like a sticker.
        if (bitmap != null) add(new BitmapOverlay(activity, this, updateContainer(), bitmap), 4, true);
    }

    public void addGifFromPath(String path) {
        GifUriOverlay o = new GifUriOverlay(activity, this, updateContainer(), path, false);
        add(o, 5, o.hasGif());
    }

    private ArrayList<Overlay> ofType(int type) {
        // A new list in drawing order, so callers can hold it while items change; the items in it
        // are the live ones.
        ArrayList<Overlay> list = new ArrayList<>();
        for (Overlay o : overlays) if (o.type == type) list.add(o);
        return list;
    }

    public ArrayList<Overlay> getImageStickers() {
        return ofType(4);
    }

    public ArrayList<Overlay> getGifStickers() {
        return ofType(5);
    }

    public ArrayList<Overlay> getLabels() {
        return ofType(6);
    }

    public boolean hasAnimatedItems() {
        // Only GIF items (kind 5) count as animated.
        return !getGifStickers().isEmpty();
    }

    /** Rotation of the selected item, in degrees. */
    public int getRotation() {
        return selected != null ? (int) selected.rotation : 0;
    }

    public void setContentSize(int width, int height) {
        // Only stores the size; the box and the item remap follow on the next draw or
        // getContentBitmap.
        contentWidth = width;
        contentHeight = height;
        contentView.postInvalidate();
    }

    public void resizeContent(int width, int height) {
        setContentSize(width, height);
    }

    /** The frame shown changed during playback: GIF items step along. */
    public void setCurrentFrame(int frame) {
        currentFrame = frame;
        // onTick lets each item step along with playback, whereas seekTo jumps the items straight
        // to a frame.
        for (Overlay o : overlays) o.onTick(frame);
        contentView.postInvalidate();
    }

    public void seekTo(int frame) {
        currentFrame = frame;
        for (Overlay o : overlays) o.seekTo(frame);
        contentView.postInvalidate();
    }

    /** One frame on, as the save encodes them. */
    public void nextFrame() {
        setCurrentFrame(currentFrame + 1);
    }

    public void updateSticker(int index) {
        contentView.postInvalidate();
    }

    public void updateText(int index) {
        contentView.postInvalidate();
    }

    public void startPlaying() {
        playing = true;
        // The playing state is kept so that items added later start in step with it.
        for (Overlay o : overlays) o.resume();
    }

    public void stopPlaying() {
        playing = false;
        for (Overlay o : overlays) o.pause();
    }

    public void prepareForSave() {
        // Clearing the selection also ends the label edit before the frames are saved.
        select(null);
    }

    /** The items at the frames' size for the current frame; null when there is none. */
    public Bitmap getContentBitmap() {
        if (overlays.isEmpty() || contentWidth <= 0 || contentHeight <= 0) return null;
        RectF bounds = updateContainer();
        // While the size is unchanged the same bitmap is reused and only cleared to transparent; a
        // new one is made on first use, after it was recycled, or after a crop.
        if (contentBitmap == null || contentBitmap.isRecycled() || contentBitmap.getWidth() != contentWidth
                || contentBitmap.getHeight() != contentHeight) {
            contentBitmap = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888);
        } else {
            contentBitmap.eraseColor(Color.TRANSPARENT);
        }
        Canvas canvas = new Canvas(contentBitmap);
        // Maps the on-screen box back to frame pixels: translate then scale takes a view point p
        // to (p - left) * scale; e.g. for the 1080x810 box at top 195, scale is 300/810 and view y
        // 600 lands at (600 - 195) * 0.37 ≈ 150.
        canvas.scale(contentWidth / bounds.width(), contentHeight / bounds.height());
        canvas.translate(-bounds.left, -bounds.top);
        for (Overlay o : overlays) o.drawFrame(currentFrame, canvas);
        return contentBitmap;
    }

    /** Any other click in the editor drops the selection. */
    public void onClick(View v) {
        select(null);
    }

    public void release() {
        // Frees every item and forgets the selection and the label edit.
        for (Overlay o : overlays) o.release();
        overlays.clear();
        selected = null;
        editLabel = null;
    }
}
