package com.cynevex.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynevex.ime.CynevexApplication;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.inputmethod.core.module.KeyboardModule;

/**
 * Activity without a screen that starts the Intent it is given and finishes. The input method and
 * the services have no activity of their own, so their screens are started through this one, in a
 * task of its own.
 */
public class ProxyActivity extends Activity {

	private static final String TARGET_EXTRA = "target";

	public static void startProxyActivity(Context context, Intent target) {
		Intent intent = new Intent(context, ProxyActivity.class);
		intent.putExtra(TARGET_EXTRA, target);
		// Required because the caller may be a service or the input method, which have no task to
		// start an activity in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Same as startProxyActivity.
	 */
	public static void launch(Context context, Intent target) {
		startProxyActivity(context, target);
	}

	/**
	 * The store's module the keyboard shows, whose screens are started through here; null when the
	 * keyboard is not running or shows no module of the store.
	 */
	public static KeyboardModule getCurrentModule() {
		CynevexInputMethodService service = CynevexInputMethodService.getInstance();
		// Each link of this chain may be null, and any null gives no module.
		if (service == null || service.getDirector() == null || service.getDirector().getViewModule() == null) {
			return null;
		}
		return CynevexApplication.getInstance().getModule(service.getDirector().getViewModule().getName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent target = getIntent().getParcelableExtra(TARGET_EXTRA);
		if (target != null) {
			startActivity(target);
		}
		// Finishes whether or not a target came, so this activity never stays on screen.
		finish();
	}
}
