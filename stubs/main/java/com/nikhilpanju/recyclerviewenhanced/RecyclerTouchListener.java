/*
 * Detects taps, long presses and left swipes on RecyclerView rows. onInterceptTouchEvent reads
 * each gesture from ACTION_DOWN on and claims it only when a mostly horizontal move past the touch
 * slop starts a swipe. After that, onTouchEvent drags the foreground view and, on release, snaps
 * it open or shut. Unlike the library, which animates rows open and closed, this stub sets the
 * translation at once.
 */
package com.nikhilpanju.recyclerviewenhanced;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for RecyclerViewEnhanced's RecyclerTouchListener (nikhilpanju), which no registry serves.
 * Only the members PersistedEventAdapter calls: a tap on a row calls onRowClicked, a long press calls
 * onRowLongClicked, a swipe to the left slides the foreground view away to reveal the background view,
 * and a tap on one of its option views calls onSwipeOptionClicked (and closes the row again).
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final int touchSlop;
    private OnRowClickListener clickListener;
    private OnRowLongClickListener longClickListener;
    private boolean longClickable;
    private final List<Integer> optionViews = new ArrayList<>();
    private int foregroundId;
    private int backgroundId;
    private OnSwipeOptionsClickListener swipeListener;

    private View touchedRow;
    private int touchedPosition = RecyclerView.NO_POSITION;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean swiping;
    private boolean moved;
    private boolean longPressed;
    private View openRow;
    private final Runnable longPress = this::onLongPress;

    public RecyclerTouchListener(Activity activity, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public RecyclerTouchListener setClickable(OnRowClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public RecyclerTouchListener setLongClickable(boolean longClickable, OnRowLongClickListener listener) {
        this.longClickable = longClickable;
        this.longClickListener = listener;
        return this;
    }

    public RecyclerTouchListener setSwipeOptionViews(Integer... viewIds) {
        optionViews.clear();
        optionViews.addAll(Arrays.asList(viewIds));
        return this;
    }

    public RecyclerTouchListener setSwipeable(int foregroundId, int backgroundId, OnSwipeOptionsClickListener listener) {
        this.foregroundId = foregroundId;
        this.backgroundId = backgroundId;
        this.swipeListener = listener;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedRow = rv.findChildViewUnder(e.getX(), e.getY());
                touchedPosition = touchedRow == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(touchedRow);
                downX = e.getX();
                downY = e.getY();
                moved = false;
                longPressed = false;
                swiping = false;
                if (touchedRow != null && openRow == null && longClickable && longClickListener != null) {
                    rv.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - downX;
                float dy = e.getY() - downY;
                if (!moved && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    moved = true;
                    rv.removeCallbacks(longPress);
                    if (swipeListener != null && touchedRow != null && !longPressed && Math.abs(dx) > Math.abs(dy)
                            && (openRow == null || openRow == touchedRow)) {
                        swiping = true;
                        startTranslation = foreground(touchedRow).getTranslationX();
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
                rv.removeCallbacks(longPress);
                if (!moved && !longPressed) {
                    onTap(e);
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                rv.removeCallbacks(longPress);
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!swiping) {
            return;
        }
        View foreground = foreground(touchedRow);
        float width = background(touchedRow).getWidth();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float translation = startTranslation + e.getX() - downX;
                foreground.setTranslationX(Math.max(-width, Math.min(0, translation)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                if (-foreground.getTranslationX() > width / 2) {
                    foreground.setTranslationX(-width);
                    openRow = touchedRow;
                } else {
                    closeOpenRow();
                    foreground.setTranslationX(0);
                }
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * A tap while a row is open hits one of its option views or just closes it; otherwise it clicks the row.
     */
    private void onTap(MotionEvent e) {
        if (openRow != null) {
            View row = openRow;
            int position = recyclerView.getChildAdapterPosition(row);
            closeOpenRow();
            if (row == touchedRow && swipeListener != null) {
                for (Integer id : optionViews) {
                    View option = row.findViewById(id);
                    if (option != null && option.getVisibility() == View.VISIBLE && contains(option, e)) {
                        swipeListener.onSwipeOptionClicked(id, position);
                        return;
                    }
                }
            }
            return;
        }
        if (touchedPosition != RecyclerView.NO_POSITION && clickListener != null) {
            clickListener.onRowClicked(touchedPosition);
        }
    }

    private void onLongPress() {
        if (!moved && touchedPosition != RecyclerView.NO_POSITION) {
            longPressed = true;
            longClickListener.onRowLongClicked(touchedPosition);
        }
    }

    private void closeOpenRow() {
        if (openRow != null) {
            foreground(openRow).setTranslationX(0);
            openRow = null;
        }
    }

    private boolean contains(View view, MotionEvent e) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        recyclerView.offsetDescendantRectToMyCoords(view, rect);
        return rect.contains((int) e.getX(), (int) e.getY());
    }

    private View foreground(View row) {
        return row.findViewById(foregroundId);
    }

    private View background(View row) {
        return row.findViewById(backgroundId);
    }

    public interface OnRowClickListener {
        void onRowClicked(int position);

        /**
         * This stub never calls onIndependentViewClicked and has no setIndependentViews. In the
         * library, taps on views registered that way reach this callback instead of onRowClicked.
         */
        void onIndependentViewClicked(int independentViewID, int position);
    }

    public interface OnRowLongClickListener {
        void onRowLongClicked(int position);
    }

    public interface OnSwipeOptionsClickListener {
        void onSwipeOptionClicked(int viewID, int position);
    }
}
