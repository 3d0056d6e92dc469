package com.cynevex.inputmethod.core.module.tracks.edit;

import android.os.Bundle;

import com.cynevex.ime.R;
import android.text.Html;
import android.widget.TextView;

import com.cynevex.inputmethod.core.utils.BaseActivity;

/**
 * This activity explains that the track being edited has no outputs. It is opened from
 * EditCynevexActivity on first launch.
 */
public class EmptyCynevexDialogActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cynevex_empty_dialog);
		
		setTitle(R.string.cynevex_empty_dialog_title);

		TextView emptyCynevexTextView = (TextView) findViewById(R.id.emptyCynevexTextView);
		// The string resource holds HTML markup, so it is parsed into styled text before display.
		emptyCynevexTextView.setText(Html.fromHtml(getString(R.string.cynevex_empty_dialog_text)));
		
		findViewById(R.id.ok).setOnClickListener(new OkClickListener(this));
	}
}
