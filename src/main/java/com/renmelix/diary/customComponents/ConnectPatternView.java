/*
 * Draws a 3x3 grid of dots and turns a finger drag across them into an ordered list of dot
 * indices. onTouchEvent records each newly touched dot in selected and redraws, and onDraw joins
 * the chosen dots with lines, plus a line to the finger while input is open. When the finger
 * lifts, the listener gets a copy of the list and touch input closes. The pattern then stays on
 * screen for SHOW_PATTERN_MS, is cleared, and the view fades out. animateIn must be called before
 * the view accepts another pattern.
 */
package com.renmelix.diary.customComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The 3x3 pattern pad. Dots are numbered 0 to 8, row by row, each in its own third of the view.
 * A drag links dots, each once; lifting the finger reports them in order, keeps the pattern in view
 * for a moment (in the error look after setError(true)), then clears it and animates out.
 */
public class ConnectPatternView extends View {

    public interface OnConnectPatternListener {
        void onPatternEnteredStartAnimation(ArrayList<Integer> combination);

        void onPatternEnteredFinishAnimation();

        void onPaternItemDown();

        void animateInStart();

        void animateInEnd();

        void animateOutStart();

        void animateOutEnd();
    }

    /**
     * Time in ms that a finished pattern stays drawn before it is cleared, which gives the
     * listener a window to call setError and show the error look.
     */
    private static final int SHOW_PATTERN_MS = 600;
    private static final int ANIMATION_MS = 200;

    /**
     * Dot indices in the order they were touched. A dot is never added twice, so the list holds at
     * most 9 entries.
     */
    private final ArrayList<Integer> selected = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable, drawableSelect, drawableError;
    private int lineColor = Color.WHITE, lineErrorColor = Color.RED;
    private OnConnectPatternListener listener;
    private boolean error;
    // False from the finger's lift until the next animateIn.
    private boolean acceptsTouch = true;
    /**
     * Last touch position. onDraw uses it for the trailing line from the last chosen dot to the
     * finger.
     */
    private float fingerX, fingerY;

    public ConnectPatternView(Context context) {
        super(context);
    }

    public ConnectPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnConnectPatternListener(OnConnectPatternListener listener) {
        this.listener = listener;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    public void setDrawableSelect(Drawable drawable) {
        this.drawableSelect = drawable;
        invalidate();
    }

    public void setDrawableError(Drawable drawable) {
        this.drawableError = drawable;
        invalidate();
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    public void setLineErrorColor(int color) {
        lineErrorColor = color;
        invalidate();
    }

    public void setError(boolean error) {
        this.error = error;
        invalidate();
    }

    /**
     * Reopens touch input, which lifting the finger closed, and fades the view in from fully
     * transparent.
     */
    public void animateIn() {
        acceptsTouch = true;
        setVisibility(VISIBLE);
        setAlpha(0f);
        if (listener != null) listener.animateInStart();
        animate().alpha(1f).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.animateInEnd();
            }
        });
    }

    /**
     * Fades to transparent but leaves the view VISIBLE. The listener's animateOutEnd gets to
     * decide what happens next.
     */
    private void animateOut() {
        if (listener != null) listener.animateOutStart();
        animate().alpha(0f).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.animateOutEnd();
            }
        });
    }

    private float cellWidth() {
        return getWidth() / 3f;
    }

    private float cellHeight() {
        return getHeight() / 3f;
    }

    /**
     * Dot 5, in a 300x300 view: column 5 % 3 = 2 and row 5 / 3 = 1, so its centre is at (2.5 *
     * 100, 1.5 * 100) = (250, 150).
     */
    private float centerX(int dot) {
        return (dot % 3 + 0.5f) * cellWidth();
    }

    private float centerY(int dot) {
        return (dot / 3 + 0.5f) * cellHeight();
    }

    private float dotRadius() {
        return Math.min(cellWidth(), cellHeight()) * 0.3f;
    }

    /** The dot under (x, y), or -1. */
    private int dotAt(float x, float y) {
        // The hit circle is 1.2 times the drawn radius. In a 300x300 view that is 30 * 1.2 = 36
        // px, less than half the 100 px spacing between centres, so at most one dot can match.
        float r = dotRadius() * 1.2f;
        for (int dot = 0; dot < 9; dot++) {
            float dx = x - centerX(dot), dy = y - centerY(dot);
            if (dx * dx + dy * dy <= r * r) return dot;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while input is closed lets the touch pass to other views, so the pattern
        // on display cannot be changed.
        if (!acceptsTouch) return false;
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Stops the parent, such as a swiping pager, from taking over the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                int dot = dotAt(fingerX, fingerY);
                if (dot >= 0 && !selected.contains(dot)) {
                    selected.add(dot);
                    // The first dot of a new pattern clears any error look left from the last
                    // attempt and tells the listener the drag has begun.
                    if (selected.size() == 1) {
                        error = false;
                        if (listener != null) listener.onPaternItemDown();
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A lift with no dot chosen changes nothing and keeps input open.
                if (!selected.isEmpty()) {
                    acceptsTouch = false;
                    // The listener gets a copy, so the later selected.clear() does not empty the
                    // list it holds.
                    if (listener != null) listener.onPatternEnteredStartAnimation(new ArrayList<>(selected));
                    invalidate();
                    // After the delay the pattern and error flag are cleared, the listener is
                    // told, and the fade-out starts, in that order.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selected.clear();
                            error = false;
                            invalidate();
                            if (listener != null) listener.onPatternEnteredFinishAnimation();
                            animateOut();
                        }
                    }, SHOW_PATTERN_MS);
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines take the error colour while error is set, which the listener can set through
        // setError during the display delay.
        linePaint.setColor(error ? lineErrorColor : lineColor);
        linePaint.setStrokeWidth(dotRadius() / 4);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), linePaint);
        }
        // Once the finger has lifted, only the lines between chosen dots are drawn, not the line
        // to the finger.
        if (acceptsTouch && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
        }
        int r = (int) dotRadius();
        for (int dot = 0; dot < 9; dot++) {
            // An unchosen dot uses drawable, a chosen one drawableError or drawableSelect
            // depending on error. A state whose drawable was never set draws nothing for that dot.
            Drawable d = !selected.contains(dot) ? drawable : error ? drawableError : drawableSelect;
            if (d == null) continue;
            int cx = (int) centerX(dot), cy = (int) centerY(dot);
            d.setBounds(cx - r, cy - r, cx + r, cy + r);
            d.draw(canvas);
        }
    }
}
