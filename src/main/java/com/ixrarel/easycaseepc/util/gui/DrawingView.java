/*
 * A finger-drawing view: touch events build a Path, onDraw paints the stored bitmap with the live
 * path on top, and lifting the finger draws the path into the bitmap. The bitmap is created at the
 * first non-zero size or supplied through setBitmap. Clear, isEmpty and getBitmap reset or read
 * that same state.
 */
package com.ixrarel.easycaseepc.util.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view to draw on with a finger (the signature pad). Strokes are painted into a bitmap with a
 * white background.
 */
public class DrawingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas canvas;
    private boolean empty = true;

    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap is made only once, so a later resize keeps the first size instead of scaling
        // the drawing or losing the strokes.
        if (bitmap == null && w > 0 && h > 0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            canvas = new Canvas(bitmap);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, null);
        }
        // The unfinished stroke is drawn on top each frame until ACTION_UP copies it into the
        // bitmap.
        c.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                // Before the view has a size there is no canvas, so the stroke is dropped and
                // empty stays true.
                if (canvas != null) {
                    canvas.drawPath(path, paint);
                    empty = false;
                }
                path.reset();
                break;
            default:
                // Other actions, such as ACTION_CANCEL, are not consumed and leave the current
                // path as it is.
                return false;
        }
        invalidate();
        return true;
    }

    public void clear() {
        path.reset();
        if (bitmap != null) {
            bitmap.eraseColor(Color.WHITE);
        }
        empty = true;
        invalidate();
    }

    /**
     * Shows a drawing saved before; drawing goes on over it.
     */
    public void setBitmap(Bitmap saved) {
        // A Canvas needs a mutable bitmap, so the saved bitmap is copied as mutable, and later
        // strokes change only the copy.
        bitmap = saved.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        empty = false;
        invalidate();
    }

    public boolean isEmpty() {
        return empty;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
