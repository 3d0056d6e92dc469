package com.cynevex.ui.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.cynevex.ime.R;
import com.cynevex.ime.CynevexInputMethodService;

import znq.android.utils.Utils;
import znq.android.utils.logging.DebugLog;

/**
 * The popup and shadow windows are static, so only one PopupView is on screen at a time, and the
 * static dismiss() closes whichever one is showing.
 */
public class PopupView implements OnTouchListener, OnDismissListener {

    public static final int DEFAULT_ANIMATION_STYLE = R.style.Animations_PopupKeyboard;

    private static PopupWindow mPopupWindow;
    private FrameLayout mContainer;
    private View mContentView;
    private int mPopupMargin;

    private boolean mStayAfterSelection;
    private boolean mIsShowingAbove;

    private OnDismissListener mOnDismissListener;

    private ShadowView shadowView;
    private static PopupWindow mShadowWindow;
    private int mAnimStyle;

    /**
     * <p>
     * A simple popup class that allows an input controller to set some contents
     * and then show the view on top of everything else, either centered relative
     * to some specific view, or aligned relative to some view on another part
     * of the screen, while ensuring that it stays on the screen (i.e. it does
     * not get clipped or scrolled off the edge of the screen).
     * </p>
     * <p>
     * Makes use of PopupWindow for the popup aspect, and an additional transparent
     * window to draw a shadow over the screen (except for some particular view that
     * should be highlighted and not shadowed).
     * </p>
     * 
     * @param v The content view of the popup window (the part that is to be displayed
     *          within this popup).
     */
    public PopupView(final View v) {
        this(v, R.style.Animations_PopupKeyboard);
    }

    public PopupView(final View v, final int animStyle) {
        // Default margin is 5 dip, converted to pixels for the current display density.
        this(v, animStyle, Utils.getPixelsFromDip(CynevexInputMethodService.getInstance(), 5));
    }

    public PopupView(final View v, final int animStyle, final int margin) {
        this(v, animStyle, margin, true);
    }

    public PopupView(final View v, final int animStyle, final int margin, final boolean isShowingAbove) {
        // Building a new popup first closes any popup that is still showing, since both share the
        // static windows.
        if (mPopupWindow != null) {
            dismiss();
        }
        mPopupMargin = margin;
        mContentView = v;
        mIsShowingAbove = isShowingAbove;
        mAnimStyle = animStyle;
        mStayAfterSelection = false;
        initLayout();
    }

    /*
     * Sets up the graphical appearance elements.
     */
    private void initLayout() {
        final Context ctx = CynevexInputMethodService.getInstance();
        mContentView.setBackgroundResource(R.drawable.cm_kb_bs_key_background_special_ret_del_default);

        mContainer = new FrameLayout(ctx);
        mContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mContainer.addView(mContentView);

        createPopupWindow(ctx);
        createShadowWindow(ctx);
    }

    public void setBackgroundResource(final int res) {
        mContentView.setBackgroundResource(res);
    }

    /**
     * Sets up the mPopupWindow (the popup widget itself).
     * 
     * @param ctx Context
     */
    private void createPopupWindow(final Context ctx) {
        // Focusable together with a non-null background lets PopupWindow receive outside touches
        // and the back key, so the dismiss listener can fire.
        mPopupWindow = new PopupWindow(ctx);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setContentView(mContainer);
        // An empty BitmapDrawable gives a transparent background; without any background the
        // outside-touch and dismiss handling are not active.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setTouchInterceptor(this);
        mPopupWindow.setAnimationStyle(mAnimStyle);
        mPopupWindow.setOnDismissListener(this);
    }

    /**
     * Sets up the shadow-window which displays a shadow over the rest of the
     * screen to tone down the rest of the UI so the popup stands out.
     * 
     * @param ctx Context
     */
    private void createShadowWindow(final Context ctx) {
        shadowView = new ShadowView(ctx);

        mShadowWindow = new PopupWindow(ctx);
        mShadowWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        mShadowWindow.setTouchable(true);
        mShadowWindow.setFocusable(true);

        mShadowWindow.setContentView(shadowView);
        mShadowWindow.setBackgroundDrawable(new BitmapDrawable());
        // Any touch on the shadow closes both windows and is consumed, so it never reaches the UI
        // underneath.
        mShadowWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                PopupView.dismiss();
                // instead of the above line we could hide the PopupView and then set
                // a callback to check if the touch was inside the shadowWindow and on
                // the contentView, and if so, call some other callback which special-cases
                // that view.
                return true;
            }
        });
    }

    /**
     * Displays the PopupView centered upon the region given by v.
     * 
     * @param v Anchor view.
     */
    public void showCenteredOn(final View v) {
        final Context ctx = CynevexInputMethodService.getInstance();
        final DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // The content is measured without limits first, so its natural size is known before the
        // popup is placed.
        mContainer.measure(MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(dm.heightPixels, MeasureSpec.UNSPECIFIED));
        mIsShowingAbove = true;
        // dy adds half the content height while showAt subtracts the full height when showing
        // above. With a 100 px anchor and 60 px content, y = anchorTop - 60 + 50 + 30 = anchorTop
        // + 20, which centres the popup vertically on the anchor.
        showAt(v, v.getWidth() / 2, v.getHeight() / 2 + mContainer.getMeasuredHeight() / 2);
    }

    public void shadowIgnoresView(final View v) {
        this.shadowView.setViewToIgnore(v);
    }

    /**
     * Displays the PopupView on top of everything, with the contents positioned
     * relative to the anchor view v, then offset by some dx and dy.
     * 
     * @param dx X offset of the PopupView to be shown
     * @param dy Y offset of the PopupView to be shown
     */
    public void showAt(final View v, final int dx, final int dy) {
        final View aboveView = CynevexInputMethodService.getInstance().getTopMostView();
        final Context ctx = CynevexInputMethodService.getInstance();
        final DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        mContainer.measure(MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(dm.heightPixels, MeasureSpec.UNSPECIFIED));
        // After a static dismiss() both windows are null, so they are rebuilt here before the
        // popup is shown again.
        if (mPopupWindow == null) {
            createPopupWindow(ctx);
            createShadowWindow(ctx);
        }
        mPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);

        final int[] loc = new int[2];
        aboveView.getLocationOnScreen(loc);

        final int[] anchorLoc = new int[2];
        v.getLocationOnScreen(anchorLoc);

        final int measuredWidth = mContainer.getMeasuredWidth();
        final int measuredHeight = mContainer.getMeasuredHeight();

        int x = anchorLoc[0] - measuredWidth / 2 + dx;
        // y is measured relative to the topmost view's screen position, not from the screen
        // origin. When showing above, the popup's bottom edge sits at the anchor's top plus dy;
        // otherwise its top edge sits just below the anchor.
        final int y = mIsShowingAbove ? anchorLoc[1] - loc[1] - measuredHeight + dy : anchorLoc[1] - loc[1] + v.getMeasuredHeight() + dy;
        // x is kept inside the screen margin. With a width of 480, a margin of 8 and a popup 200
        // wide, x ends up between 8 and 272. A popup wider than the screen still gets pushed left
        // of the margin.
        if (x < mPopupMargin) {
            x = mPopupMargin;
        } else if (x + measuredWidth > dm.widthPixels - mPopupMargin) {
            x = dm.widthPixels - measuredWidth - mPopupMargin;
        }

        DebugLog.v("Showing popup at: " + x + " : " + y + " anchor: " + v);
        // The shadow is shown first so that the popup window lies above it.
        showShadow();
        mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
    }

    public void showAt(final View v, final float x, final float y) {
        showAt(v, (int) x, (int) y);
    }

    /*
     * Displays the shadow-window.
     */
    private void showShadow() {
        // The shadow covers the whole input view at its screen position, and it is resized on
        // every show.
        final View v = CynevexInputMethodService.getInstance().getView();
        final int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        mShadowWindow.setWidth(v.getWidth());
        mShadowWindow.setHeight(v.getHeight());
        mShadowWindow.showAtLocation(v, Gravity.NO_GRAVITY, loc[0], loc[1]);
    }

    public void setOnDismissListener(final OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * Dismisses the popup window from the screen (and the shadow window along with it)
     */
    public static void dismiss() {
        // Each field is set to null after dismissing, which lets isShowing() report false and
        // keeps a second dismiss from doing anything.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        if (mShadowWindow != null) {
            mShadowWindow.dismiss();
            mShadowWindow = null;
        }

    }

    public void setStayAfterSelection(final boolean b) {
        mStayAfterSelection = b;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        boolean handled = false;

        // Any finger lifting counts, including secondary pointers, so a multi-touch selection also
        // ends the popup.
        final boolean isUp = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_2_UP;
        if (!mStayAfterSelection && isUp) {
            final Runnable viewDelayedCancel = new Runnable() {
                @Override
                public void run() {
                    PopupView.dismiss();
                }
            };
            // The 60 ms delay lets the content view handle the UP before the popup goes away.
            mContainer.postDelayed(viewDelayedCancel, 60l);
        } else if (mStayAfterSelection && action == MotionEvent.ACTION_OUTSIDE) {
            PopupView.dismiss();
            handled = true;
        }

        return handled;
    }

    @Override
    public void onDismiss() {
        // PopupWindow fires this callback on any dismissal, including by the system. Calling the
        // static dismiss() afterwards also closes the shadow and clears the fields; by then the
        // popup's own dismiss is already done.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
        PopupView.dismiss();
    }

    /**
     * Returns true if the popups are showing.
     * 
     * @return True if showing, false otherwise
     */
    public static boolean isShowing() {
        return mPopupWindow != null;
    }

}
