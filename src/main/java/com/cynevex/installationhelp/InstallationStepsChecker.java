/*
 * Checks the setup steps for this keyboard: whether any input method from this package is enabled,
 * whether this service is the default input method in secure settings, and whether an account name
 * is stored in shared preferences. It can also open the system input method picker. It watches the
 * default-input-method setting through a content observer and reports each change to a listener.
 * Only one observer is kept at a time, and it stays registered until
 * unregisterForInputMethodChanges is called.
 */
package com.cynevex.installationhelp;

import android.content.ComponentName;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.ime.CynevexInputMethodService;

import java.util.List;

public class InstallationStepsChecker
{
	private final InputMethodManager mInputMethodManager;
	private final Context mContext;

	private ContentObserver inputMethodObserver;

	/**
	 * Created on the constructing thread, so observer callbacks run on that thread's looper; the
	 * constructor throws on a thread without a looper.
	 */
	private final Handler mHandler = new Handler();

	public interface InputMethodListener
	{
		void onInputMethodChanged(boolean isCynevexSelected);
	}

	public InstallationStepsChecker(final Context context)
	{
		mContext = context;

		mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * True only when the keyboard is both enabled and the default; account registration is checked
	 * separately by isUserRegistered.
	 */
	public boolean allStepsDone()
	{
		return isCynevexActivated() && isInputMethodSelected();
	}

	/**
	 * Matches any enabled input method from this package, not a specific service class.
	 */
	public boolean isCynevexActivated()
	{
		final List<InputMethodInfo> inputMethods = mInputMethodManager.getEnabledInputMethodList();

		final String tmpPackageName = mContext.getPackageName();

		boolean activated = false;

		for (InputMethodInfo inputMethod : inputMethods)
		{
			if (tmpPackageName != null && tmpPackageName.equals(inputMethod.getPackageName()))
			{
				activated = true;
				break;
			}
		}

		return activated;
	}

	public boolean isInputMethodSelected()
	{
		String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

		// The setting string may be null (no default chosen); then defaultInputMethod is null and
		// equals returns false.
		ComponentName defaultInputMethod = id == null ? null : ComponentName.unflattenFromString(id);

		// ComponentName equality compares package and class, so the default must be exactly this
		// service.
		ComponentName myInputMethod = new ComponentName(mContext, CynevexInputMethodService.class);


		return myInputMethod.equals(defaultInputMethod);
	}

	/**
	 * Shows the system's input method picker so the user can select this keyboard.
	 */
	public void requestSelection()
	{
		mInputMethodManager.showInputMethodPicker();
	}

	public boolean isUserRegistered()
	{
		SharedPreferencesManager sharedPreferencesMng = new SharedPreferencesManager(mContext);

		String cynevexAccount = sharedPreferencesMng.getCynevexAccountName();

		return cynevexAccount != null;
	}

	public void registerForInputMethodChanges(final InputMethodListener listener)
	{
		// Registering again replaces the previous observer, so a single listener is notified for
		// each change.
		if(inputMethodObserver != null)
			unregisterForInputMethodChanges();

		final Uri uri = Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD);

		inputMethodObserver = new ContentObserver(mHandler){

			@Override
			public void onChange(boolean selfChange)
			{
				listener.onInputMethodChanged(isInputMethodSelected());
			}
		};

		// Passing true also reports changes to URIs below the setting; on each change the setting
		// is read again instead of relying on the callback's arguments.
		mContext.getContentResolver().registerContentObserver(uri, true, inputMethodObserver);
	}

	public void unregisterForInputMethodChanges()
	{
		if(inputMethodObserver != null)
		{
			mContext.getContentResolver().unregisterContentObserver(inputMethodObserver);
			inputMethodObserver = null;
		}
	}
}
