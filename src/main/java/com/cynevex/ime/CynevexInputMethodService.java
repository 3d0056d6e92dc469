/*
 * Runs the keyboard as an Android input method service. onCreate stores the running instance in a
 * static field and builds the configuration. onCreateInputView builds the text manager, director
 * and base bar once through init, then stacks the director's view above the base bar's view in a
 * vertical layout. Input starts, hardware keys, selection updates and extracted-text updates are
 * forwarded to the text manager once it exists, and start-of-input-view events go to the
 * configuration and then the director. Showing and hiding the window opens and closes a logged
 * session, and hiding also dismisses the popups, key feedback, track alert and director.
 */
package com.cynevex.ime;

import android.content.Intent;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.widget.LinearLayout;

import com.cynevex.basebar.BaseBarController;
import com.cynevex.keyboard.FastTypingDelegate;
import com.cynevex.keyboard.KeyFeedbackView;
import com.cynevex.log.EventLoggingFacility;
import com.cynevex.textmanager.TextManager;
import com.cynevex.track.TrackCynevexListener;
import com.cynevex.ui.views.PopupView;

import znq.android.utils.Utils;
import znq.android.utils.logging.DebugLog;

public final class CynevexInputMethodService extends InputMethodService 
{    
    /**
     * onEvaluateFullscreenMode refuses fullscreen when an editor sets this flag in imeOptions.
     */
    public static final int IME_FLAG_NO_FULLSCREEN = EditorInfo.IME_FLAG_NO_FULLSCREEN;
    
    /**
     * Set in onCreate and returned by getInstance; null before the first onCreate.
     */
    private static CynevexInputMethodService instance = null;

    private final FastTypingDelegate mFastTypingDelegate = new FastTypingDelegate();

    private WindowManager mWindowManager;

    private LinearLayout mInputView;
    
    /**
     * Guards init so the text manager, director and base bar are built once per service instance;
     * until then their getters return null.
     */
    private boolean initialised = false;
    
    private BaseBarController mBaseBarController;
    
    private Director director;
    
    private CynevexConfiguration configuration;
    
    private TextManager mTextManager;
    
    /**
     * Taken when the service object is constructed; onStartInputView logs the milliseconds elapsed
     * since this moment.
     */
    private final long birthTime = System.currentTimeMillis();
    
    @Override
	public final void onCreate()
	{
		super.onCreate();
		
		// Published before the configuration is built, so anything constructed from here on that
		// calls getInstance for a context gets this service.
		instance = this;
		configuration = new CynevexConfiguration(this);
	}
    
    @Override
    public final void onDestroy()
    { 
    	super.onDestroy();
    }

    /**
     * Builds the collaborators at most once and gives the director the base bar controller after
     * both exist, then logs how many milliseconds the build took.
     */
    private void init()
    {
		if(!initialised)
		{
			final long start = System.currentTimeMillis();
			
			mWindowManager = ((WindowManager)getSystemService(WINDOW_SERVICE));
			
			mTextManager = new TextManager(this);
			
			this.director = new Director(this);
			
			mBaseBarController = new BaseBarController(this);
			
			// install base bar controller
			director.setBaseBarController(mBaseBarController);
			
			initialised = true;
			
			final long time = System.currentTimeMillis() - start;
			
			DebugLog.i("CynevexInputMethodService.init(): " + time);
		}
    }

    @Override
    public final void onStartInput(final EditorInfo attribute, final boolean restarting)
    {
    	super.onStartInput(attribute, restarting);
        
        // Keeps only the class bits of inputType (text, number, phone and so on), dropping
        // variation and flag bits, so TYPE_NULL matches every non-editable field whatever its
        // flags.
        int inputType = attribute.inputType & EditorInfo.TYPE_MASK_CLASS;
        
        //
        // We hide ourselves at this point for input types we don't want
        // to see.
        //
        switch (inputType)
        {
        	// Anything that's non-editable (e.g. android home screen
        	// description), so we hide ourselves
        	case EditorInfo.TYPE_NULL:
        	{
        		requestHideSelf(0);
        	}break;
        }
        
        // Null until onCreateInputView has run init, so an input can start before the text manager
        // exists.
        if (mTextManager != null)
		{
			mTextManager.restartInput();
		}
    }
    
    @Override
    public final void onStartInputView(final EditorInfo info, final boolean restarting)
    {
    	configuration.onStartInputView(info, restarting);
    	director.onStartInputView(info, restarting);

    	// Elapsed time since the service object was constructed, logged for startup timing.
    	final long t = System.currentTimeMillis() - birthTime;
        
        DebugLog.i("onStartInputView: " + t + "ms since birth.");
    }
    
    @Override
    public final View onCreateInputView()
    {
    	// Collaborators are built on the first call; init checks the same flag itself.
    	if(!initialised)
    		init();
    	
    	if(mInputView == null)
    	{
    		mInputView = new LinearLayout(this);
			// Full width, with height wrapping the director view plus the base bar.
			mInputView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    		mInputView.setOrientation(LinearLayout.VERTICAL);
    		
    		// DISPLAY THE VIEW
    		View moduleView = director.getView();
    		
    		mInputView.addView(moduleView);
    		
    		View baseBarView = mBaseBarController.getView();
    		// Added second, so the base bar sits below the director's view in the vertical stack.
    		mInputView.addView(baseBarView);
    		
    	} else
    	{
    		// mInputView is not null here, it is being reused somewhere, so we must remove it 
    		// from it's parents or we'll get 'AddViewToItsParent' error when trying to getView on it.
    		((ViewGroup) mInputView.getParent()).removeView(mInputView);
    	}
    	
    	return mInputView;
    }
    
    /**
     * Fullscreen only on short landscape screens: at 160 dpi the limit is 2.5 * 160 = 400 px, so a
     * display 480 px tall returns false, while one 320 px tall goes on to the orientation check
     * and then the editor's no-fullscreen flag.
     */
    @Override
    public boolean onEvaluateFullscreenMode()
    {
    	final DisplayMetrics dm = getResources().getDisplayMetrics();
    	
    	final float displayHeight = dm.heightPixels;
    	
    	final float maxHeightInInches = 2.5f;
    	
    	final float maxHeightInPx = maxHeightInInches * dm.densityDpi;
    	
    	if (displayHeight > maxHeightInPx)
    	{
    		return false;
    	} else
    	{
    	    Configuration theConfiguration = getResources().getConfiguration();
    	    
    	    if(theConfiguration.orientation != Configuration.ORIENTATION_LANDSCAPE)
    	    	return false;
    	    else
    	    {
    	    	EditorInfo theInfo = getCurrentInputEditorInfo();
    	    	
    	    	// A null editor info counts as no request, so fullscreen is allowed in that case.
    	    	final boolean noFullscreenRequested = theInfo != null && (theInfo.imeOptions & IME_FLAG_NO_FULLSCREEN) != 0;
    	    	
    	    	return !noFullscreenRequested;
    	    }
    	}
    }
    
    @Override
    public final View onCreateExtractTextView()
    {
    	View view = super.onCreateExtractTextView();
    	
    	// One fifth of the screen height is used for both the minimum and the layout height; for
    	// example, 1920 px gives 384 px.
    	int heightInPx = Utils.getScreenHeight(this);
    	
    	final int extractViewHeight = heightInPx / 5;
    	
    	view.setMinimumHeight(extractViewHeight);
    	
    	ViewGroup.LayoutParams theParams = view.getLayoutParams();
    	
    	// A view with no params gets new ones; in both branches the height is then set to the
    	// computed value.
    	if(theParams == null)
    	{
    		theParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, extractViewHeight);
        	view.setLayoutParams(theParams);
    	}
    	theParams.height = extractViewHeight;
    	
    	return view;
    }
    
    @Override
    public final void onConfigurationChanged(final Configuration newConfig)
    {
    	configuration.setConfiguration(newConfig);

    	DebugLog.logMethodVerbose(newConfig);
    	
    	super.onConfigurationChanged(newConfig);
    }
    
    public static CynevexInputMethodService getInstance()
	{
		return instance;
	}
    
    public final WindowManager getWindowManager()
    {
    	return mWindowManager;
    }
    
    public final FastTypingDelegate getFastTypingDelegate()
    {
    	return mFastTypingDelegate;
    }
    
    public final View getView()
    {
    	return mInputView;
    }
    
    /**
     * Walks up from the input view while each parent is itself a View and returns the outermost
     * one. onCreateInputView must have run first, because the input view is null before then.
     */
    public final View getTopMostView()
    {
    	View theView = getInstance().getView();
    	
    	while(theView.getParent() != null && theView.getParent() instanceof View)
    		theView = (View) theView.getParent();
    	
    	return theView;
    }
    
    public final CynevexConfiguration getConfiguration()
    {
    	return configuration;
    }
    
    public final Director getDirector()
    {
    	return director;
    }
    
    public final BaseBarController getBaseBarController()
    {
    	return mBaseBarController;
    }
    
    public final TextManager getTextManager()
    {
    	return mTextManager;
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
    	DebugLog.logMethodVerbose(event);
    	
    	// Every hardware key press is reported to the text manager before dispatch, including a
    	// back press that only closes the popup.
    	if(mTextManager != null)
    		mTextManager.onHardKey();
    	
    	boolean handled;
    	
    	// With a popup open, back only closes the popup and is consumed, so the default back
    	// handling is skipped.
    	if(PopupView.isShowing() && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    	{
    		PopupView.dismiss();
    		
    		handled = true;
    	} else
    	{
    		// Super here so we still receive onKeyUp / onKeyDown events to us, so we can show 
    		// popup preview etc.
    		handled = super.onKeyDown(keyCode, event);
    	}
    	
    	return handled;
    }
    
    @Override
	public final void onWindowShown()
	{
		super.onWindowShown();

		// Pairs with logSessionEnd in onWindowHidden, so each period the window is shown is one
		// logged session.
		EventLoggingFacility.getInstance().logSessionStart();
	}
    
    @Override
	public final void onWindowHidden()
	{
		super.onWindowHidden();
		
		// Dismiss all visible popup windows which are displayed on top of our ime
		PopupView.dismiss();
		
		KeyFeedbackView.dismiss();
		
		TrackCynevexListener.dismissAlert();
		
		// The director is null until init has run.
		if(director != null)
			director.dismiss();
		
		EventLoggingFacility.getInstance().logSessionEnd();
	}
    
    @Override
	public final boolean onUnbind(final Intent intent)
	{
		EventLoggingFacility.getInstance().logLifecycle();
		
		return super.onUnbind(intent);
	}
    
    @Override
    public final void onUpdateExtractedText(final int token, final ExtractedText text)
    {
    	DebugLog.d("InputMethodService.onUpdateExtractedText(" + token + ", " + text.text + ")");
    	
    	super.onUpdateExtractedText(token, text);
    	
    	if (mTextManager != null)
		{
			// The extracted text's selection is relative to its start offset; the text manager
			// takes absolute positions.
			final int selectionStart = text.startOffset + text.selectionStart;
			final int selectionEnd = text.startOffset + text.selectionEnd;
			
			// For example, startOffset 100 with a selection from 3 to 5 inside the extract passes
			// 103 and 105.
			mTextManager.onUpdateSelection(selectionStart, selectionEnd);
		}
    }
    
    @Override
    public final void onUpdateSelection(final int oldSelStart, final int oldSelEnd, final int newSelStart, final int newSelEnd, final int candidatesStart, final int candidatesEnd)
    {
    	DebugLog.d("InputMethodService.onUpdateSelection(" + oldSelStart + ", " + oldSelEnd + ", " + newSelStart + ", " + newSelEnd + ", " + candidatesStart + ", " + candidatesEnd + ")");
    	
    	super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
    	
    	// Updates in which only the candidate range changes are not forwarded; the text manager
    	// hears only of cursor or selection moves.
    	final boolean positionHasChanged = !(oldSelStart == newSelStart && oldSelEnd == newSelEnd);
    	
    	if(positionHasChanged && mTextManager != null)
		{
			mTextManager.onUpdateSelection(newSelStart, newSelEnd);
		}
    }
}
