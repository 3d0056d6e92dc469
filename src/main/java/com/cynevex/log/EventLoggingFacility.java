/*
 * Sends analytics events through the CapptainAgent from one shared instance. Each logEvent call
 * first runs a lifecycle state machine. That machine keeps its state code through
 * SharedPreferencesManager and compares the secure settings for enabled and default input methods
 * with this input method's id. It emits INSTALLED, ENABLED, SELECTED, UNSELECTED or DISABLED as
 * the state moves. The call then adds the editor's package and input type, the orientation and the
 * active module name to the extras, and a flag set by activity resume and pause picks session
 * events over plain events.
 */
package com.cynevex.log;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;

import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.ime.Director;
import com.cynevex.ime.R;
import com.cynevex.ime.CynevexApplication;
import com.cynevex.ime.CynevexConfiguration;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.modules.Module;
import com.cynevex.modules.QwertyModule;
import com.cynevex.modules.TrackModule;
import com.cynevex.ui.views.SliderModule;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.evriza.capptain.android.sdk.CapptainAgentUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.EnumSet;

public class EventLoggingFacility
{
	
	/**
	 * Whether an activity is running, so we can determine if the event should be categorized a session event 
	 * or just a normal event.
	 */
	private boolean activityRunning;
	
	/**
	 * A lot of the fields we are collecting are retrievable through this context,
	 * and for those we should instantiate this once.
	 */
	private final Context context = CynevexApplication.getGlobalContext();

	/**
	 * Component name of this input method, used to check whether it is enabled or selected.
	 */
	private final String mInputMethodId = context.getPackageName() + "/." +
			CynevexInputMethodService.class.getSimpleName();
	
	/**
	 * Keeps the lifecycle state code across runs; logLifecycle reads it and writes it back.
	 */
	private final SharedPreferencesManager mSharedPreferencesManager;
	
	/**
	 * Built when the class is first initialized, so the field initializers above call
	 * CynevexApplication.getGlobalContext() at that moment and need a usable context then.
	 */
	private static EventLoggingFacility instance = new EventLoggingFacility();
	
	/**
	 * Represents last known orientation
	 */
	private String mOrientation;

	public static EventLoggingFacility getInstance()
	{
		return instance;
	}
	
	private EventLoggingFacility()
	{
		mSharedPreferencesManager = new SharedPreferencesManager(context);
	}

	public void logSessionStart()
	{
		logEvent("SESSION_STARTED");
	}
	
	public void logSessionEnd()
	{
		logEvent("SESSION_ENDED");
	}

	public void logNavigation(String cause)
	{
		logEvent("NAVIGATION_" + cause);
	}

	public void logPunctuationPopup(String kbName)
	{
		logEvent("PUNCTUATION_POPUP_" + kbName);
	}

	/**
	 * Opens an agent activity under the given name; until logActivityPaused, logEvent sends
	 * session events.
	 */
	public void logActivityResumed(Activity activity, String activityName)
	{
		final CapptainAgent agent = CapptainAgent.getInstance(context);
		agent.startActivity(activity, activityName, null);
		activityRunning = true;
	}

	/**
	 * Ends the agent's current activity and clears the flag, so later events go out through
	 * sendEvent.
	 */
	public void logActivityPaused()
	{
		final CapptainAgent agent = CapptainAgent.getInstance(context);
		agent.endActivity();
		activityRunning = false;
	}

	/**
	 * Derives the name from the activity's class with CapptainAgentUtils, then delegates to the
	 * two-argument overload.
	 */
	public void logActivityResumed(Activity activity)
	{
		final String activityName = CapptainAgentUtils.buildCapptainActivityName(activity.getClass());
		logActivityResumed(activity, activityName);
	}

	public void logCynevexUsed(String category)
	{
		logEvent("cynevex_used_" + category);
	}

	public void logAutocomplete()
	{
		logEvent("AUTO_COMPLETE");
	}

	public void logSyntaxUsed()
	{
		logEvent("SYNTAX");
	}

	/**
	 * The category and moduleName keys share this bundle with the context keys that logEvent adds.
	 */
	public void logCynevexCreated(String category, String moduleName)
	{
		final Bundle bundle = new Bundle();
		bundle.putString("category", category);
		bundle.putString("moduleName", moduleName);
		logEvent("CYNEVEX_CREATED", bundle);
	}

	public void logCynevexEdited(String category, String moduleName)
	{
		final Bundle bundle = new Bundle();
		bundle.putString("category", category);
		bundle.putString("moduleName", moduleName);
		logEvent("CYNEVEX_EDITED", bundle);
	}

	public void logCynevexDeleted(String category)
	{
		final Bundle bundle = new Bundle();
		bundle.putString("category", category);
		logEvent("CYNEVEX_DELETED", bundle);
	}

	public void logCynevexAdopted(String category, String moduleName)
	{
		final Bundle bundle = new Bundle();
		bundle.putString("category", category);
		bundle.putString("moduleName", moduleName);
		logEvent("CYNEVEX_ADOPTED", bundle);
	}

	public void logRegistered()
	{
		logEvent("REGISTERED");
	}

	public void logShowHelp()
	{
		logEvent("SHOW_HELP");
	}

	/**
	 * Moves at most one step per pass, then recurses after each transition except one into
	 * STATE_SELECTED, so one call can cover several steps. Example: with stored code 0 and the
	 * input method both enabled and default, it logs INSTALLED, ENABLED and SELECTED in turn and
	 * stores 3. Transition events go through logEventWithoutLifecycle so they don't call back into
	 * this method. The lock of a synchronized method is reentrant, so the recursion does not
	 * block.
	 */
	public synchronized void logLifecycle()
	{		
		final int code = mSharedPreferencesManager.getAppLifecycleState();
		final LifecycleState loggedState = LifecycleState.get(code);
		LifecycleState newState = null;
	
		switch (loggedState)
		{
			case STATE_LIMBO:
				logEventWithoutLifecycle("INSTALLED");
				newState = LifecycleState.STATE_INSTALLED;
				break;
	
			case STATE_INSTALLED:
				if (isEnabledInputMethod())
				{
					logEventWithoutLifecycle("ENABLED");
					newState = LifecycleState.STATE_ENABLED;
				}
				break;
	
			// Selection is checked before enablement, so an enabled and default input method goes
			// to SELECTED; enabled but not default leaves the state unchanged.
			case STATE_ENABLED:
				if (isActiveInputMethod())
				{
					logEventWithoutLifecycle("SELECTED");
					newState = LifecycleState.STATE_SELECTED;
				}
				else if (!isEnabledInputMethod())
				{
					logEventWithoutLifecycle("DISABLED");
					newState = LifecycleState.STATE_INSTALLED;
				}
				break;
	
			case STATE_SELECTED:
				if (!isActiveInputMethod())
				{
					logEventWithoutLifecycle("UNSELECTED");
					newState = LifecycleState.STATE_ENABLED;
				}
				break;
		}
	
		// A null newState means no transition: nothing is stored and recursion stops.
		if (newState != null)
		{
			mSharedPreferencesManager.setAppLifecycleState(newState.code);
		
			if (newState != LifecycleState.STATE_SELECTED)
			{
				logLifecycle();
			}
		}
	}

	public void logEvent(String eventName)
	{
		logEvent(eventName, null);
	}

	public void logEvent(String eventName, Bundle extras)
	{
		logEvent(eventName, extras, true);
	}

	public void logEventWithoutLifecycle(String eventName)
	{
		logEvent(eventName, null, false);
	}

	/**
	 * The lifecycle step runs first, so any transition events are sent before this one. A passed
	 * bundle is modified in place with the context keys; a null one is replaced by a new bundle.
	 */
	public synchronized void logEvent(String eventName, Bundle extras, boolean logLifecycle)
	{
		if (logLifecycle)
		{
			logLifecycle();
		}

		final CapptainAgent agent = CapptainAgent.getInstance(context);
		if (extras == null) {
			extras = new Bundle();
		}
		// With no service or configuration there is no EditorInfo, and the application and
		// inputType keys are left out. inputType is sent as its decimal string.
		final EditorInfo editorInfo = getEditorInfo();
		if(editorInfo!=null){
			extras.putString("application", editorInfo.packageName);
			extras.putString("inputType", (editorInfo.inputType + ""));
		}
		extras.putString("orientation", this.getOrientation());
		extras.putString("moduleId", this.getActiveModuleName());
		if (activityRunning){
			agent.sendSessionEvent(eventName, extras);
		}else{
			agent.sendEvent(eventName, extras);
		}

	}
	
	/**
	 * Precedence: a present slider module is reported by class simple name, then a TrackModule by
	 * getName(), then a QwertyModule by its current keyboard, then any other view module by class
	 * simple name. Null when there is no service instance or no director.
	 */
	private String getActiveModuleName(){
		String activeModuleName = null;
		CynevexInputMethodService ime = CynevexInputMethodService.getInstance();
		if(ime!=null){
			Director director = ime.getDirector();
			if(director!=null){
				Module m = director.getViewModule();
				SliderModule sm = director.getSliderModule();
				if( sm!=null ){
					activeModuleName = sm.getClass().getSimpleName();
				}else if( m instanceof TrackModule ) {
					activeModuleName = ((TrackModule)m).getName();
				} else if( m instanceof QwertyModule ){					
					final int id = ((QwertyModule)m).getCurrentKeyboard().getId();

					// Three keyboard resource ids map to fixed labels; any other keyboard is
					// reported by its class simple name.
					if ( id == R.raw.keyboard_main)
					{
						activeModuleName = "TextKeyboard";
					}else if (id == R.raw.keyboard_numeric)
					{
						activeModuleName = "NumericKeyboard";
					} else if( id == R.raw.keyboard_3rd ){
						activeModuleName = "ThirdKeyboard";
					}else{
						activeModuleName = ((QwertyModule)m).getCurrentKeyboard().getClass().getSimpleName();
					}

				} else {
					activeModuleName = m.getClass().getSimpleName();
				}
			}
		} 
		return activeModuleName;
	}
	
	/**
	 * Null when there is no service instance or it has no configuration.
	 */
	private EditorInfo getEditorInfo()
	{
		EditorInfo editorInfo = null;
		final CynevexInputMethodService ime = CynevexInputMethodService.getInstance();

		if (ime != null)
		{
			final CynevexConfiguration configuration = ime.getConfiguration();

			if (configuration != null)
			{
				editorInfo = configuration.getEditorInfo();
			}
		}

		return editorInfo;
	}

	/**
	 * Returns the cached value once set. A call that reaches a configuration registers a listener
	 * that keeps the cache current on "orientation" changes, then seeds the cache from the Android
	 * Configuration. If the service, its configuration or that Configuration is missing, the call
	 * returns null without caching.
	 */
	private String getOrientation()
	{
		if(mOrientation!=null){
			return mOrientation;
		}
		final CynevexInputMethodService ime = CynevexInputMethodService.getInstance();

		if (ime == null) {
			return null;
		}
		
		
		final CynevexConfiguration cynevexConfiguration = ime.getConfiguration();
		if (cynevexConfiguration == null) {
			return null;
		}
		cynevexConfiguration.addPropertyChangeListener("orientation", 
			new PropertyChangeListener(){
				@Override
				public void propertyChange(PropertyChangeEvent event) {
					mOrientation  = formatOrientation((Integer)event.getNewValue());
				}				
			}
		);
		final Configuration configuration = cynevexConfiguration.getConfiguration();
		if (configuration == null) {
			return null;
		}

		// this is the first call
		mOrientation = formatOrientation(configuration.orientation);
		
		return  mOrientation; 

	}
	
	/**
	 * Any code other than landscape, portrait or square, such as ORIENTATION_UNDEFINED, gives
	 * null.
	 */
	private String formatOrientation(int orientationCode){
		String orientation = null;
		switch (orientationCode) {
		case Configuration.ORIENTATION_LANDSCAPE:
			orientation = "landscape";
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			orientation = "portrait";
			break;
		case Configuration.ORIENTATION_SQUARE:
			orientation = "square";
			break;
		}
		
		return orientation;
	}
	
	/**
	 * Prints the full stack trace, causes included, into a StringWriter and returns that text.
	 */
	public String formatException(Throwable e){
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		final String stacktrace = result.toString();
		printWriter.close();
		return stacktrace;
	}

	/**
	 * A null default-input-method setting gives false, since equals(null) is false.
	 */
	private boolean isActiveInputMethod()
	{
		final String activeInputMethod = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD);
		return mInputMethodId.equals(activeInputMethod);
	}

	/**
	 * The setting is a colon-separated list of ids. For "x/.A:" followed by mInputMethodId, the
	 * second entry matches exactly and the result is true.
	 */
	private boolean isEnabledInputMethod()
	{
		final String enabled = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ENABLED_INPUT_METHODS);
		if (enabled == null) return false;
		for (String ime : enabled.split(":"))
			if (ime.equals(mInputMethodId)) return true;
		return false;
	}

	/**
	 * The lifecycle states that we track.
	 */
	private enum LifecycleState
	{
		/**
		 * These codes are the values kept in preferences, so changing one changes how get reads
		 * previously stored state.
		 */
		STATE_LIMBO(0),
		STATE_INSTALLED(1),
		STATE_ENABLED(2),
		STATE_SELECTED(3);

		private LifecycleState(int code)
		{
			this.code = code;
		}

		private final int code;

		/**
		 * Linear scan of all constants; a code with no match returns null.
		 */
		public static LifecycleState get(int code)
		{
			for (LifecycleState entry : EnumSet.allOf(LifecycleState.class))
			{
				if (entry.code == code)
				{
					return entry;
				}
			}

			return null;
		}
	}
	
	/**
	 * Sends only through sendError: no lifecycle step and no context extras.
	 */
	public void logError(String errorId, String errorMessage){
		final Bundle bundle = new Bundle();
		bundle.putString("errorMessage", errorMessage);
		CapptainAgent.getInstance(context).sendError(errorId, bundle);
	}
	
	/**
	 * Like logError, with the formatted stack trace added under "exception".
	 */
	public void logException(String errorId, String errorMessage, Throwable throwable){
		final Bundle bundle = new Bundle();
		bundle.putString("errorMessage", errorMessage);
		bundle.putString("exception",formatException(throwable));
		CapptainAgent.getInstance(context).sendError(errorId, bundle);
	}
	


}
