/*
 * Draws a DayCellView as a half-disc whose flat edge lies on one side of the view, chosen by
 * setOrientation. Each size change rebuilds the inherited path from the current orientation. The
 * orientation must therefore be set before layout, because onSizeChanged is the only caller of
 * updateShape. With no orientation set, the path is only reset and closed, so it stays empty.
 */
package com.cynevex.inputmethod.core.module.clock;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.cynevex.inputmethod.core.ui.DayCellView;

public class AmPmButton extends DayCellView
{
    public AmPmButton(final Context context) {
        super(context);
    }

    public AmPmButton(final Context context, final AttributeSet set) {
        super(context, set);
    }

    private Orientation orientation;

    public void setOrientation(final Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.updateShape(w, h);
    }

    // Builds a half-disc outline whose flat side faces the given orientation
    private void updateShape(final int width, final int height) {
        final RectF rect = AmPmButton.tempRect;
        // Insetting by half the stroke width keeps a stroke centred on the outline inside the
        // view.
        final float inset = 0.5f * strokeWidth;
        if (this.path == null) {
            this.path = new Path();
        }
        this.path.reset();
        if (this.orientation == Orientation.Left) {
            // The oval is centred on the left edge and spans twice the width. Sweeping from 270°
            // (top) through 0° to 90° traces its right half, so the flat side is on the left.
            rect.set(inset - this.getWidth(), inset, this.getWidth() - inset, this.getHeight() - inset);
            this.path.moveTo(0.0f, 0.0f);
            this.path.arcTo(rect, 270.0f, 180.0f);
        }
        else if (this.orientation == Orientation.Right) {
            // The oval is centred on the right edge, and the 90°→270° sweep keeps its left half.
            rect.set(inset, inset, this.getWidth() * 2 - inset, this.getHeight() - inset);
            this.path.moveTo(this.getWidth(), this.getHeight());
            this.path.arcTo(rect, 90.0f, 180.0f);
        }
        else if (this.orientation == Orientation.Top) {
            // The oval is centred on the top edge, and the 0°→180° sweep keeps its lower half,
            // leaving the top flat.
            rect.set(inset, inset - this.getHeight(), this.getWidth() - inset, this.getHeight() - inset);
            this.path.moveTo(this.getWidth(), 0.0f);
            this.path.arcTo(rect, 0.0f, 180.0f);
        }
        else if (this.orientation == Orientation.Bottom) {
            // The oval is centred on the bottom edge, and the 180°→360° sweep keeps its upper
            // half.
            rect.set(inset, inset, this.getWidth() - inset, this.getHeight() * 2 - inset);
            this.path.moveTo(0.0f, this.getHeight());
            this.path.arcTo(rect, 180.0f, 180.0f);
        }
        this.path.close();
    }
}
