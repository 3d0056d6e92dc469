/*
 * Paints a translucent black shade over its whole area. When a view to ignore is set, it paints
 * four rectangles around that view's on-screen bounds instead, leaving a gap so the view is not
 * darkened.
 */
package com.cynevex.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/*
 * A special view class to display a background with the given shadow color,
 * ignoring the region occupied by some particular view (so that it may be
 * exempt from this view's shade). 
 */
public class ShadowView extends View {
    /**
     * In ARGB form, an alpha of 0x88 gives black at about half opacity.
     */
    private static final int SHADOW_COLOR = 0x88000000;
    private final Paint paint = new Paint();
    
    private View viewToIgnore;

    private final Rect rect = new Rect();
    /**
     * These location buffers and the rect are reused on every draw, so onDraw allocates nothing.
     */
    private final int[] shadowLocation = new int[2];
    private final int[] viewToIgnoreLocation = new int[2];
    
    public ShadowView(Context context) {
        super(context);
        
        paint.setColor(SHADOW_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        if (viewToIgnore == null) {
            
            drawRect(canvas, 0, 0, w, h);
            
        } else {
            
            this.getLocationOnScreen(shadowLocation);
            this.viewToIgnore.getLocationOnScreen(viewToIgnoreLocation);
            
            // The gap is found by subtracting on-screen positions. For example, an ignored view at
            // screen y 500 over a shade at y 300 gives cropTop 200. Negative offsets are clamped
            // to 0, but the width and height are kept.
            int cropLeft = Math.max(0, this.viewToIgnoreLocation[0] - this.shadowLocation[0]);
            int cropTop = Math.max(0, this.viewToIgnoreLocation[1] - this.shadowLocation[1]);
            int cropWidth = this.viewToIgnore.getWidth();
            int cropHeight = this.viewToIgnore.getHeight();
            int cropRight = cropLeft + cropWidth;
            int cropBottom = cropTop + cropHeight;
            
            // Paints the top band, then the strips left and right of the gap, then the bottom
            // band. The gap itself is never painted.
            drawRect(canvas, 0, 0, w, cropTop);
            drawRect(canvas, 0, cropTop, cropLeft, cropBottom);
            drawRect(canvas, cropRight, cropTop, w, cropBottom);
            drawRect(canvas, 0, cropBottom, w, h);
        }
    }

    public void setViewToIgnore(View v) {
        this.viewToIgnore = v;
    }
    
    private void drawRect(Canvas canvas, int x1, int y1, int x2, int y2) {
        rect.left = x1;
        rect.top = y1;
        rect.right = x2;
        rect.bottom = y2;
        canvas.drawRect(rect, paint);
    }
}
