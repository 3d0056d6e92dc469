/*
 * Holds one row of keys both as a list and as children of a horizontal LinearLayout with equal
 * left and right margins, and addKey keeps the two in the same order. getKeyAt maps a touch x to a
 * key by binary search, so keys must be added left to right with views that do not overlap.
 */
package com.cynevex.keyboard;

import android.graphics.Rect;
import android.widget.LinearLayout;

import com.cynevex.ime.CynevexInputMethodService;

import java.util.ArrayList;
import java.util.List;

public class KeyboardRow {

    private Keyboard mKeyboard;
    private LinearLayout mViewContainer;
    private List<Key> mKeys;
    /**
     * Expected key count set by the builder; addKey does not change it, so it can differ from the
     * list size.
     */
    private int mTotalKeys = 0;
    private final int marginLeftRightInPx;
    /**
     * Reused by getKeyAt so no Rect is allocated per touch.
     */
    private final Rect hitRect = new Rect();

    public KeyboardRow(Keyboard keyboard, int marginLeftRightInPx) {

        mKeyboard = keyboard;
        this.marginLeftRightInPx = marginLeftRightInPx;
        final CynevexInputMethodService context = CynevexInputMethodService.getInstance();

        mKeys = new ArrayList<Key>();

        mViewContainer = new LinearLayout(context);
        mViewContainer.setOrientation(LinearLayout.HORIZONTAL);

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        );

        layoutParams.leftMargin = marginLeftRightInPx;
        layoutParams.rightMargin = marginLeftRightInPx;

        mViewContainer.setLayoutParams(layoutParams);

    }

    public KeyboardRow(Keyboard keyboard) {
        this(keyboard, 0);
    }

    public LinearLayout getView() {
        return mViewContainer;
    }

    public void addKey(Key key) {
        mKeys.add(key);
        mViewContainer.addView(key.getView());
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    public int getTotalKeys() {
        return mTotalKeys;
    }

    public void setTotalKeys(int totalKeys) {
        mTotalKeys = totalKeys;
    }

    List<Key> getKeys() {
        return mKeys;
    }
    
    // Binary search over the keys' hit rects; falls back to the first or nearest lower key
    public Key getKeyAt(final float x) {
        final Rect hitRect = this.hitRect;
        final List<Key> keys = mKeys;
        // Hit rects are in the container's coordinates, so the left margin is subtracted first.
        // Example: margin 10 and x 95 give 85; with keys at 0-40, 40-80 and 80-120, middle 1 moves
        // low to 2, then key 2 contains 85.
        final float translatedX = x - marginLeftRightInPx;
        int low = 0;
        int high = keys.size() - 1;
        int middle;
        
        Key key = null;
        boolean found = false;

        do {
            middle = (low + high) / 2;

            key = keys.get(middle);
            key.getView().getHitRect(hitRect);

            if (translatedX < hitRect.left) {
                high = middle - 1;
            } else if (translatedX > hitRect.right) {
                low = middle + 1;
            } else {
                found = true;
            }

        } while (!found && low <= high);
        
        // On a miss, a touch in the left margin picks the first key; otherwise high has ended just
        // left of low, so the key left of the gap is chosen.
        if (!found) {
            if (x <= marginLeftRightInPx) {
                key = keys.get(0);
            } else {
                key = keys.get(high);
            }
        }

        return key;
    }

}
