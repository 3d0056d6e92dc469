/*
 * Base for popup modules that cover the area above the base bar with a text composer, a set of
 * syntax bars and a content view that the subclass supplies. The constructor inflates the frame,
 * attaches the composer and sizes the popup. show() runs onShow(), which clears the composer,
 * resizes the popup and rebuilds the frame's children for the current orientation, and only then
 * opens the window. The same containers are reused on every show, so syntax bars and content added
 * by a subclass persist between shows. dismiss() runs the empty onHide() and closes the window.
 */
package com.cynevex.ui.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cynevex.data.storage.ObjectStore;
import com.cynevex.ime.R;
import com.cynevex.ime.CynevexConfiguration;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.modules.Module;
import com.cynevex.textmanager.composer.TextComposer;
import com.cynevex.track.Track;
import com.cynevex.track.syntax.SyntaxBarWidget;

import znq.android.utils.logging.DebugLog;

/**
 * <p>
 * SliderModule is the base-class for all "module"s or plugins. It shows a popup
 * holding a text composer, the syntax bars and the module's content view, laid
 * out for portrait or landscape orientation in onShow().
 * </p>
 */
public abstract class SliderModule implements Module {
    private final PopupWindow mPopupWindow;
    private final RelativeLayout mFrameView;
    private final RelativeLayout mContentViewContainer;
    private final LinearLayout mSyntaxViewContainer;
    private final ImageView mSeparatorLine;

    /**
     * One composer per module, shared as the listener of every syntax bar that addSyntaxBar
     * creates.
     */
    private final TextComposer mTextComposer;
    private final WindowManager mWindowManager;

    /**
     * Base bar height in pixels, read once in the constructor and used by show() as the offset
     * from the bottom.
     */
    private int baseBarHeight;

    protected SliderModule() {
        DebugLog.logMethodVerbose();
        Context context = CynevexInputMethodService.getInstance();
        mTextComposer = new TextComposer(context);

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The popup never asks for the input method, so showing it does not bring up a soft
        // keyboard over it.
        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setAnimationStyle(R.style.Animations_ShowSliderModule);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        mFrameView = (RelativeLayout) View.inflate(context, R.layout.slider_module, null);
        mContentViewContainer = (RelativeLayout) mFrameView.findViewById(R.id.contentViewContainer);
        mSyntaxViewContainer = (LinearLayout) mFrameView.findViewById(R.id.syntaxViewContainer);

        View textComposerView = mTextComposer.getView();
        // Copies the composer view's existing params so its size is kept, then pins it to the top
        // and above the syntax bar container.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(textComposerView.getLayoutParams());
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        p.addRule(RelativeLayout.ABOVE, mSyntaxViewContainer.getId());
        textComposerView.setLayoutParams(p);
        mFrameView.addView(textComposerView);
        mSeparatorLine = (ImageView) mFrameView.findViewById(R.id.separatorLine);

        mPopupWindow.setContentView(mFrameView);
        // Sizes the popup at construction, before any show. onShow sizes it again each time.
        adaptSize(context);
        mPopupWindow.setTouchable(true);
        // The popup takes no focus and does not react to touches outside its own area.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        baseBarHeight = context.getResources().getDimensionPixelSize(R.dimen.base_bar_height);
    }

    /**
     * The width is the display width. The height is the display height minus the status bar height
     * and the base bar height. The status bar height is taken as the display height minus the
     * visible frame height. For example, a 1920-pixel display with an 1845-pixel visible frame
     * gives 75, and with a 150-pixel base bar the popup becomes 1920 - 75 - 150 = 1695 pixels
     * tall.
     */
    private void adaptSize(Context context) {
        CynevexInputMethodService sims = CynevexInputMethodService.getInstance();
        CynevexConfiguration config = sims.getConfiguration();

        Display display = mWindowManager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        Rect visibleDisplayFrameRect = new Rect();
        // The service's getWindow() returns its dialog. The decor view of that dialog's window
        // reports the visible display frame.
        sims.getWindow().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleDisplayFrameRect);
        int statusBarHeight = height - visibleDisplayFrameRect.height();

        int baseBarHeight = context.getResources().getDimensionPixelSize(R.dimen.base_bar_height);

        if (config.isLandscape()) {
            // no landscape mode for now
        }

        mPopupWindow.setWidth(width);

        height = height - statusBarHeight - baseBarHeight;
        mPopupWindow.setHeight(height);
    }

    protected void addSyntaxBar(String trackId) {
        addSyntaxBar(trackId, false);
    }

    /**
     * Fetches the track by id from the shared object store and builds a syntax bar bound to that
     * track. The bar reports to this module's composer and is appended after any bars already in
     * the container.
     */
    protected void addSyntaxBar(String trackId, boolean secondBackground) {
        CynevexInputMethodService sims = CynevexInputMethodService.getInstance();
        ObjectStore objectStore = ObjectStore.getInstance(sims);
        Track t = objectStore.getTrack(trackId);
        /**
         * This is where we place the location where we create the syntax Bar.
         */
        SyntaxBarWidget syntaxBarWidget = new SyntaxBarWidget(sims);
        TextComposer tc = getTextComposer();
        syntaxBarWidget.setCynevexListener(tc);
        // When the flag is set, the bar uses the main background drawable in place of its default.
        if (secondBackground) {
            syntaxBarWidget.setContentBackground(R.drawable.cm_main_background);
        }
        syntaxBarWidget.setTrack(t);

        mSyntaxViewContainer.addView(syntaxBarWidget);
    }

    protected void setBackgroundColour(int colour) {
        this.mFrameView.setBackgroundColor(colour);
    }

    /**
     * The animation style is reset and onShow rebuilds the layout before the window opens. BOTTOM
     * gravity with a y offset of baseBarHeight places the popup just above the base bar.
     */
    public final void show(View anchor) {
        mPopupWindow.setAnimationStyle(R.style.Animations_ShowSliderModule);
        onShow();
        mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, baseBarHeight);
    }

    /**
     * Replaces any earlier content view. In landscape, onShow overrides this gravity with CENTER.
     */
    protected void setContentView(View contentView, int gravity) {

        mContentViewContainer.removeAllViews();
        mContentViewContainer.addView(contentView);
        mContentViewContainer.setGravity(gravity);
    }

    public final void dismiss() {
        // onHide is final and empty, so closing runs no subclass code.
        onHide();
        mPopupWindow.dismiss();
    }

    public TextComposer getTextComposer() {
        return mTextComposer;
    }

    protected LinearLayout getSyntaxViewContainer() {
        return this.mSyntaxViewContainer;
    }

    @Override
    public void onShow() {
        // Cleared on every show so that text from a previous session is not carried over.
        mTextComposer.clear();
        CynevexInputMethodService sims = CynevexInputMethodService.getInstance();

        // Sized again here because the display size may differ from the one seen at construction,
        // for example after rotation.
        adaptSize(sims);

        CynevexConfiguration config = sims.getConfiguration();
        int orientation = config.getOrientation();

        // Every child is removed and added back with new rules on each show. The rules refer to
        // the containers by id, so the ids from the inflated layout are required.
        mFrameView.removeAllViews();
        View textComposerView = mTextComposer.getView();
        // Any orientation other than portrait or landscape matches no case, so the frame is left
        // with no children.
        switch (orientation) {
            // Portrait layout: the content goes at the bottom, the syntax bars sit on top of it,
            // and the composer fills the space from the top down to the bars. A 2-pixel separator
            // runs across the full width just below the bars.
            case Configuration.ORIENTATION_PORTRAIT:
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mContentViewContainer.setLayoutParams(p);
                mFrameView.addView(mContentViewContainer);

                p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.ABOVE, mContentViewContainer.getId());
                mSyntaxViewContainer.setLayoutParams(p);
                mFrameView.addView(mSyntaxViewContainer);

                p = new RelativeLayout.LayoutParams(textComposerView.getLayoutParams());
                p.width = LayoutParams.MATCH_PARENT;
                p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                p.addRule(RelativeLayout.ABOVE, mSyntaxViewContainer.getId());
                textComposerView.setLayoutParams(p);
                mFrameView.addView(textComposerView);

                mSeparatorLine.setImageResource(R.drawable.sl_syntax_separation_line_background_portrait);
                p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
                p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                p.addRule(RelativeLayout.BELOW, mSyntaxViewContainer.getId());
                mSeparatorLine.setLayoutParams(p);
                mFrameView.addView(mSeparatorLine);

                break;
            // Landscape layout splits the display width in half, for example 1280 into 640. The
            // content is centered on the right half at full height. The syntax bars sit at the
            // bottom of the left half with the composer above them, and a 2-pixel vertical
            // separator stands at the center.
            case Configuration.ORIENTATION_LANDSCAPE:
                Display display = mWindowManager.getDefaultDisplay();
                int width = display.getWidth();
                int halfWidth = width / 2;

                p = new RelativeLayout.LayoutParams(halfWidth, LayoutParams.MATCH_PARENT);
                p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mContentViewContainer.setLayoutParams(p);
                mContentViewContainer.setGravity(Gravity.CENTER);
                mFrameView.addView(mContentViewContainer);

                p = new RelativeLayout.LayoutParams(halfWidth, LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mSyntaxViewContainer.setLayoutParams(p);
                mFrameView.addView(mSyntaxViewContainer);

                p = new RelativeLayout.LayoutParams(textComposerView.getLayoutParams());
                p.width = halfWidth;
                p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                p.addRule(RelativeLayout.ABOVE, mSyntaxViewContainer.getId());
                textComposerView.setLayoutParams(p);
                mFrameView.addView(textComposerView);

                mSeparatorLine.setImageResource(R.drawable.sl_syntax_separation_line_background_landscape);
                p = new RelativeLayout.LayoutParams(2, LayoutParams.MATCH_PARENT);
                p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mFrameView.addView(mSeparatorLine);
                // The params are applied after addView. setLayoutParams requests a new layout, so
                // the centering rules still take effect.
                mSeparatorLine.setLayoutParams(p);

                break;
        }
    }

    @Override
    public final void onHide() {
    }
}
