package com.renmelix.diary.helpers;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a view's layout and tells its listeners when the soft keyboard opens or closes: the
 * window's visible height shrinking by at least a keyboard's height means open, growing back
 * means closed.
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private static final int MIN_KEYBOARD_DP = 150;

    private final View view;
    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final Rect visible = new Rect();
    private int fullHeight;
    private boolean open;

    public SoftKeyboardStateWatcher(View view) {
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        view.getWindowVisibleDisplayFrame(visible);
        // The tallest visible height seen is the height with no keyboard.
        fullHeight = Math.max(fullHeight, visible.height());
        int shrink = fullHeight - visible.height();
        int minKeyboard = (int) (MIN_KEYBOARD_DP * view.getResources().getDisplayMetrics().density);
        if (!open && shrink >= minKeyboard) {
            open = true;
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onSoftKeyboardOpened(shrink);
            }
        } else if (open && shrink < minKeyboard) {
            open = false;
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }
}
