package com.prinotra.android.PicSketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the photo fitted to the view with a crop frame over it. Dragging near a corner of the
 * frame sizes it, dragging elsewhere moves it; the frame always stays within the photo.
 */
public class SketchView extends View {
    private Bitmap photo = null;
    /** The crop frame in photo pixels. */
    private final Rect crop = new Rect();
    /** Where the photo is drawn, in view pixels. */
    private final RectF photoArea = new RectF();
    private final Paint framePaint = new Paint();
    private int gridDivisions = 1;
    private float lastX, lastY;
    private boolean dragLeft, dragTop, dragRight, dragBottom;

    public SketchView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** Sets the photo; the frame covers all of it. */
    public void setPhoto(Bitmap bitmap) {
        photo = bitmap;
        crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /** The photo. */
    public Bitmap getPhoto() {
        return photo;
    }

    /** Divides the frame into this many rows and columns by grid lines. */
    public void setGridDivisions(int divisions) {
        gridDivisions = divisions;
        invalidate();
    }

    /** The crop frame in photo pixels. */
    public Rect getCropRect() {
        return new Rect(crop);
    }

    /** Fits the photo to the view, centred, and returns the scale from photo to view pixels. */
    private float fitPhoto() {
        float scale = Math.min(getWidth() / (float) photo.getWidth(), getHeight() / (float) photo.getHeight());
        float left = (getWidth() - photo.getWidth() * scale) / 2;
        float top = (getHeight() - photo.getHeight() * scale) / 2;
        photoArea.set(left, top, left + photo.getWidth() * scale, top + photo.getHeight() * scale);
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (photo == null || photo.isRecycled()) {
            return;
        }
        float scale = fitPhoto();
        canvas.drawBitmap(photo, null, photoArea, null);

        float frameLeft = photoArea.left + crop.left * scale;
        float frameTop = photoArea.top + crop.top * scale;
        float frameWidth = crop.width() * scale;
        float frameHeight = crop.height() * scale;
        canvas.drawRect(frameLeft, frameTop, frameLeft + frameWidth, frameTop + frameHeight, framePaint);
        for (int i = 1; i < gridDivisions; i++) {
            float x = frameLeft + frameWidth * i / gridDivisions;
            float y = frameTop + frameHeight * i / gridDivisions;
            canvas.drawLine(x, frameTop, x, frameTop + frameHeight, framePaint);
            canvas.drawLine(frameLeft, y, frameLeft + frameWidth, y, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (photo == null) {
            return false;
        }
        float scale = fitPhoto();
        // Touch position in photo pixels.
        float x = (event.getX() - photoArea.left) / scale;
        float y = (event.getY() - photoArea.top) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float reach = 24 * getResources().getDisplayMetrics().density / scale;
                boolean nearX = Math.abs(x - crop.left) < reach || Math.abs(x - crop.right) < reach;
                boolean nearY = Math.abs(y - crop.top) < reach || Math.abs(y - crop.bottom) < reach;
                boolean corner = nearX && nearY;
                dragLeft = corner && Math.abs(x - crop.left) < Math.abs(x - crop.right);
                dragRight = corner && !dragLeft;
                dragTop = corner && Math.abs(y - crop.top) < Math.abs(y - crop.bottom);
                dragBottom = corner && !dragTop;
                break;
            case MotionEvent.ACTION_MOVE:
                moveFrame(Math.round(x - lastX), Math.round(y - lastY));
                invalidate();
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void moveFrame(int dx, int dy) {
        int minSize = 16;
        int w = photo.getWidth();
        int h = photo.getHeight();
        if (!(dragLeft || dragTop || dragRight || dragBottom)) {
            dx = Math.max(-crop.left, Math.min(dx, w - crop.right));
            dy = Math.max(-crop.top, Math.min(dy, h - crop.bottom));
            crop.offset(dx, dy);
            return;
        }
        if (dragLeft) crop.left = Math.max(0, Math.min(crop.left + dx, crop.right - minSize));
        if (dragRight) crop.right = Math.min(w, Math.max(crop.right + dx, crop.left + minSize));
        if (dragTop) crop.top = Math.max(0, Math.min(crop.top + dy, crop.bottom - minSize));
        if (dragBottom) crop.bottom = Math.min(h, Math.max(crop.bottom + dy, crop.top + minSize));
    }
}
