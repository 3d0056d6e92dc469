/*
 * Builds a keyboard module that stacks a bar container, which holds one completion bar, above a
 * ViewAnimator of three keyboards, and switches keyboards either by id or by horizontal flings.
 * The constructor makes the completion bar, then initLayout builds the views, then initModule
 * builds and adds the keyboards; initModule needs the flipper that initLayout creates. Each switch
 * moves the superclass index mCurrentKeyboard, shows that flipper child and calls updateBars,
 * which rebuilds the bar container and re-posts a touch delegate that sends touches in a strip at
 * the top of the keyboard to the completion bar. The caps state flips between DEFAULT and
 * CAPS_LOCK and is pushed to the registered listeners.
 */
package com.cynevex.modules;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.cynevex.ime.Director;
import com.cynevex.ime.R;
import com.cynevex.ime.CynevexConfiguration;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.KeyFeedbackView;
import com.cynevex.keyboard.Keyboard;
import com.cynevex.keyboard.KeyboardBuilder;
import com.cynevex.keyboard.KeyboardState;
import com.cynevex.log.EventLoggingFacility;
import com.cynevex.cynevex.DomainColours;
import com.cynevex.textmanager.TextManager;
import com.cynevex.track.CynevexBarWidget;
import com.cynevex.ui.FlingGestureListener;
import com.cynevex.ui.views.OffsetTouchDelegate;
import com.cynevex.ui.views.TouchDelegateSet;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import znq.android.utils.Utils;
import znq.android.utils.logging.DebugLog;

/**
 * Acts as its own fling listener, so the gesture detector built in initLayout calls back into
 * onFlingLeftOrUp and onFlingRightOrDown.
 */
public final class QwertyModule extends KeyboardModule implements FlingGestureListener.OnFlingMovement
{
    private RelativeLayout  mModuleView; // view to represent this Module (containing flipper and bar)
    private LinearLayout    mBarContainer; // holds the module bars
    /**
     * Holds one child per keyboard in the order addKeyboard adds them, so mCurrentKeyboard is used
     * directly as a child index.
     */
    private ViewAnimator    mKeyboardFlipper;

    /**
     * Plain list with no duplicate check: a listener added twice is called twice per toggle.
     */
    private List<KeyboardState.KeyboardStateListener> mKeyboardStateListeners = new ArrayList<KeyboardState.KeyboardStateListener>();
    private KeyboardState mKeyboardState = KeyboardState.DEFAULT;

    /**
     * The only bar placed in mBarContainer; its visibility decides whether the keyboard gets a
     * touch delegate.
     */
    private CompletionBar completionBar;
    
    /**
     * sims and director are used only to build the completion bar; the module reaches the service
     * later through CynevexInputMethodService.getInstance().
     */
    public QwertyModule (CynevexInputMethodService sims, Director director) {
        final long tStart = System.currentTimeMillis();

    	// Create everything
        completionBar = new CompletionBar(sims, director);

        // Initialise component, place in a view and add it to the module
        initLayout();
        
        // Add keyboards to module
        initModule();
        
        // Elapsed construction time in milliseconds, written only to the debug log.
        final long tTime = System.currentTimeMillis() - tStart;
        DebugLog.i("new QwertyModule(): " + (tTime));
    }

    @Override
    public final void onOrientationChanged (PropertyChangeEvent propertyChangeEvent) {
        super.onOrientationChanged(propertyChangeEvent);
        // The new value must be an Integer; any other type throws ClassCastException here.
        final int orientation = (Integer)propertyChangeEvent.getNewValue();

        // Portrait stacks the bars vertically and landscape lays them side by side; any other
        // orientation value leaves the current arrangement.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                mBarContainer.setOrientation(LinearLayout.VERTICAL);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                mBarContainer.setOrientation(LinearLayout.HORIZONTAL);
                break;
        }
        // Runs after the orientation change because the bar's hit rect changes with the new
        // arrangement.
        updateTopBarsTouchDelegate();
    }
    
    @Override
    public final void setCurrentKeyboard (final int index) {
        final Keyboard oldKeyboard = getCurrentKeyboard();
        // Nothing switches when there is no current keyboard or when its id already equals index,
        // so repeated calls for the same keyboard only refresh the touch delegate.
        if (oldKeyboard!=null && oldKeyboard.getId()!=index) {
        	// New keyboard
        	super.setCurrentKeyboard(index);
        	
        	// Immediately change keyboard without animations
        	mKeyboardFlipper.setInAnimation(null);
        	mKeyboardFlipper.setOutAnimation(null);
        	// mCurrentKeyboard is the value left by super.setCurrentKeyboard, used as the flipper
        	// child index.
        	mKeyboardFlipper.setDisplayedChild(mCurrentKeyboard);
        	
        	updateBars();
        }
        updateTopBarsTouchDelegate();
    }    
    
    /**
     * These three pass the same raw resource ids that initModule builds the keyboards from, and
     * setCurrentKeyboard compares them against getId().
     */
    public final void setNumericKeyboard() {
    	setCurrentKeyboard(R.raw.keyboard_numeric);
    }    
    
    public final void setThirdKeyboard() {
        setCurrentKeyboard(R.raw.keyboard_3rd);
    }
    
    public final void setTextKeyboard() {
        setCurrentKeyboard(R.raw.keyboard_main);
    }
    
    
    /* ------------------------- initialisation ------------------------- */
    private void initLayout () {
    	Context context = CynevexInputMethodService.getInstance();
    	    	
    	/* Prepare bars */
    	mBarContainer = new LinearLayout(context);	
    	
    	// Fill width and wrap height, with RelativeLayout params because the container is a child
    	// of the RelativeLayout mModuleView.
    	mBarContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	mBarContainer.setOrientation(LinearLayout.VERTICAL);
    	// The id must be set before the flipper's BELOW rule reads it below.
    	mBarContainer.setId(1734);
    	
    	/* Prepare keyboard flipper */
    	mKeyboardFlipper = new ViewAnimator(context);
    	RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	// Places the keyboards under the bars, so growing bars push the keyboard down instead of
    	// covering it.
    	layout.addRule(RelativeLayout.BELOW, mBarContainer.getId());
    	mKeyboardFlipper.setLayoutParams(layout);
    	
    	/* Prepare module */  
    	// Horizontal flings anywhere on the module switch keyboards (onFlingLeftOrUp/RightOrDown); a
    	// fling's finger-up reaches the keys as a cancel, so it types nothing.
    	FlingGestureListener flingListener = new FlingGestureListener();
    	// Both thresholds are given in dip and converted to pixels, so the gesture sizes follow
    	// screen density.
    	flingListener.setMinGestureLength(Utils.getPixelsFromDip(context, 60));
    	flingListener.setMaxOppositeGestureLength(Utils.getPixelsFromDip(context, 150));
    	flingListener.setOnFlingMovement(this);
    	final GestureDetector flingDetector = new GestureDetector(context, flingListener);
    	mModuleView = new RelativeLayout(context) {
			@Override
			public boolean dispatchTouchEvent (MotionEvent ev) {
				// The detector sees every event before the children and needs the real up event to
				// detect a fling; only an up that ends a detected fling is turned into a cancel,
				// and all other events pass unchanged.
				if (flingDetector.onTouchEvent(ev) && ev.getActionMasked() == MotionEvent.ACTION_UP)
					ev.setAction(MotionEvent.ACTION_CANCEL);
				return super.dispatchTouchEvent(ev);
			}
    	};
    	mModuleView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	
    	// The flipper is added first and the bar container second, so the bars are drawn above the
    	// keyboards where they overlap.
    	mModuleView.addView(mKeyboardFlipper);
    	mModuleView.addView(mBarContainer);
    	    	
    	mModuleView.setBackgroundColor(DomainColours.get("KEYBOARDS"));
    }    
    
    private void initModule () {
        final Keyboard textKeyboard     = KeyboardBuilder.build(R.raw.keyboard_main, this);
        final Keyboard numericKeyboard  = KeyboardBuilder.build(R.raw.keyboard_numeric, this);
        final Keyboard thirdKeyboard    = KeyboardBuilder.build(R.raw.keyboard_3rd, this);

        // Display order: text, third, numeric
        addKeyboard(textKeyboard);        
        addKeyboard(thirdKeyboard);
        addKeyboard(numericKeyboard);
                   
    	// Must follow the addKeyboard calls: updateBars ends in updateTopBarsTouchDelegate, which
    	// dereferences the flipper's current view and would fail on an empty flipper.
    	updateBars();
    }

    
    /* -------------------- Adding & Removing Keyboards -------------------- */
    @Override
    public void addKeyboard (final Keyboard keyboard) {
    	// A keyboard already in the module is only logged, so its view is not added to the flipper
    	// a second time.
    	if (!hasKeyboard(keyboard)) {
    		super.addKeyboard(keyboard);
    		
    		final View view = keyboard.getView();
    		final ViewParent parentView = view.getParent();
    		// A view may have only one parent and addView throws IllegalStateException otherwise,
    		// so the keyboard view is detached from any earlier container first.
    		if (parentView!=null && parentView instanceof ViewGroup) {
    			ViewGroup group = (ViewGroup)parentView;
    			group.removeView(view);
    		}
    		
    		// Add to a flipper    		
    		this.mKeyboardFlipper.addView(view);
    	} else DebugLog.i("QwertyModule.addKeyboard repeat: "+keyboard);
    }

    
    /* Returns the GUI component representing this module */
    @Override
    public final View getView () { return this.mModuleView; }

    
    /* ------------------------- Keyboard States ------------------------- */
    @Override
    public KeyboardState getKeyboardState () {
        return mKeyboardState;
    }
    
    public final KeyboardState toggleKeyboardState () {
        // Only two states are produced: DEFAULT becomes CAPS_LOCK and every other state becomes
        // DEFAULT.
        mKeyboardState = (mKeyboardState == KeyboardState.DEFAULT) ? KeyboardState.CAPS_LOCK : KeyboardState.DEFAULT;
        // Listeners are called synchronously in registration order before the new state is
        // returned.
        notifyKeyboardStateListeners(mKeyboardState);
        DebugLog.logMethodVerbose(mKeyboardState);
        return mKeyboardState; 
    }

    @Override
    public void addKeyboardStateListener (KeyboardState.KeyboardStateListener listener) {
        mKeyboardStateListeners.add(listener);
    }
    public final boolean removeKeyboardStateListener (KeyboardState.KeyboardStateListener listener) {
        // Removes only the first occurrence and returns false if the listener was never added.
        return mKeyboardStateListeners.remove(listener);
    }

    private void notifyKeyboardStateListeners (KeyboardState keyboardState) {
        // A listener must not add or remove listeners during this callback, because the ArrayList
        // iterator would then throw ConcurrentModificationException.
        for (KeyboardState.KeyboardStateListener listener : mKeyboardStateListeners) {
            listener.onKeyboardStateChanged(keyboardState);
        }
    }

    /* ------------------------- Getters and Setters ------------------------- */
   
    @Override
    @Deprecated
    public String getName() { return QwertyModule.class.getName(); }

    
    /* Called when the module is flicked and next KEYBOARD needs to be fetched */
    @Override public final void onFlingLeftOrUp () {
        DebugLog.v("Go to previous keyboard");
        Context context = CynevexInputMethodService.getInstance();
    	// The animations are set before setDisplayedChild so that this switch slides in from the
    	// left.
    	mKeyboardFlipper.setInAnimation(context, R.anim.slide_in_from_left);
    	mKeyboardFlipper.setOutAnimation(context, R.anim.slide_out_from_left);
        // Moves mCurrentKeyboard forward; the flipper then shows that index.
        fetchNextKeyboard();
        mKeyboardFlipper.setDisplayedChild(mCurrentKeyboard);
        // Closes any key popup left over from the touch that began the fling.
        KeyFeedbackView.dismiss();
        
        updateBars();
        
        // Records the gesture as navigation in the event log.
        EventLoggingFacility.getInstance().logNavigation("SWIPE_LEFT");
    }


    /* Called when the module is flicked and previous KEYBOARD needs to be fetched */
    @Override public final void onFlingRightOrDown () {
        DebugLog.v("Go to next keyboard");
        Context context = CynevexInputMethodService.getInstance();
        mKeyboardFlipper.setInAnimation(context, R.anim.slide_in_from_right);
        mKeyboardFlipper.setOutAnimation(context, R.anim.slide_out_from_right);        
        // Moves mCurrentKeyboard back, mirroring onFlingLeftOrUp with slides from the right.
        fetchPreviousKeyboard();
        mKeyboardFlipper.setDisplayedChild(mCurrentKeyboard);
        KeyFeedbackView.dismiss();
        
        // Update the bars for this new keyboard
        updateBars();
        
        // Records the gesture as navigation in the event log.
        EventLoggingFacility.getInstance().logNavigation("SWIPE_RIGHT");
    }
    
    
    /* -------------------- onShow() & onHide() & updateBars() ------------------ */

    /* Called when module is hidden */
    @Override
    public final void onHide () {
    	super.onHide();

    	// Remove views
        TextManager tm = CynevexInputMethodService.getInstance().getTextManager();
        // Pairs with addTextListener in onShow, so the completion bar receives text changes only
        // while the module is shown.
        tm.removeTextListener(completionBar);
    }
    
    /* Called when this keyboard is revealed */
    @Override
    public final void onShow () {
    	super.onShow();
    	
        CynevexInputMethodService sims = CynevexInputMethodService.getInstance();
        CynevexConfiguration config = sims.getConfiguration();
        // The orientation comes from the service configuration, since no change event may have
        // arrived while the module was hidden.
        int orientation = config.getOrientation();

        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                mBarContainer.setOrientation(LinearLayout.VERTICAL);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                mBarContainer.setOrientation(LinearLayout.HORIZONTAL);
                break;
        }

        updateTopBarsTouchDelegate();

        // Add views
        TextManager tm = CynevexInputMethodService.getInstance().getTextManager();
        tm.addTextListener(completionBar);

        // Fills the bar from the current text at once instead of waiting for the next text change.
        completionBar.onText();
    }
    
    private void updateBars () {
    	// The completion bar is already a child after the first call, and addView would throw on a
    	// view that still has a parent, so the container is emptied first.
    	mBarContainer.removeAllViews();

        // Set proper sizes
        ViewGroup.LayoutParams layoutParams = completionBar.getLayoutParams();
        int viewWidth = layoutParams.width;
        int viewHeight = layoutParams.height;
        // Copies the bar's width and height into LinearLayout params, the type its new parent
        // expects.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, viewHeight);
        completionBar.setLayoutParams(params);

        // Add views
        mBarContainer.addView(completionBar);

        completionBar.onText();
        
    	// Touch delegation must be updated (if flipper animates, it may change focus)
    	updateTopBarsTouchDelegate();
    }
    
    /**
     * Searches the whole input view of the service, not only this module, and returns null if no
     * key matches.
     */
    public View findKey (String key) {
        CynevexInputMethodService sims = CynevexInputMethodService.getInstance();
        return findKeyIn(key, sims.getView());
    }

    private View findKeyIn(String key, View view) {
        View result = null;
        if (view instanceof TextView) {
            // String.equals is true only when getText returns a String with the same characters,
            // so styled text never matches; a null key throws NullPointerException.
            if (key.equals(((TextView) view).getText())) result = view;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order: the first matching TextView found wins, and later
            // siblings are not searched.
            for (int i = 0; i < group.getChildCount(); i++) {
                result = findKeyIn(key, group.getChildAt(i));
                if (result != null) break;
            }
        }
        return result;
    }
    
    private void updateTopBarsTouchDelegate () {
    	// Requires at least one keyboard in the flipper; with none this is null and the calls
    	// below throw.
    	final View keyboardView = mKeyboardFlipper.getCurrentView();
    	
    	// A gone bar clears the delegate at once, without waiting for layout.
    	if (completionBar.getVisibility()==View.GONE) {
    		// No bars displayed so reset the touch delegate
    		keyboardView.setTouchDelegate(null);
    	} else {
	    	// Guard against keyboard view being off or near edge of screen
	    	keyboardView.post(new Runnable() {
				@Override public void run () {
			    	// get keyboard view down near the bottom edge of the bottom-most widget
			    	final int extraScrollHeightInPx = Utils.getPixelsFromDip(CynevexInputMethodService.getInstance(), CynevexBarWidget.EXTRA_SCROLL_HEIGHT_IN_DIP);
			    	
			    	final TouchDelegateSet tdSet = new TouchDelegateSet();

                    final View lowerMostView = completionBar;
                    final Rect r = new Rect();
                    lowerMostView.getHitRect(r);
                    // In keyboard-view coordinates the strip spans the bar's hit-rect width and
                    // starts at the keyboard's top edge; for example a hit rect with left 0 and
                    // right 480 and a 20 px extra height gives x 0 to 480, y 0 to 20.
                    r.top = 0;
                    r.bottom = extraScrollHeightInPx;
                    // The x offset is minus the bar's left edge, so a bar starting at x 0 gets no
                    // horizontal shift.
                    tdSet.add(new OffsetTouchDelegate(r, lowerMostView, -r.left, 0));

			    	keyboardView.setTouchDelegate(tdSet);
				}}
	    	);
    	}
    }
}
