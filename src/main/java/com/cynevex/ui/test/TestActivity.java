/*
 * Activity that shows the testview layout as its whole screen once created.
 */
package com.cynevex.ui.test;

import android.app.Activity;
import android.os.Bundle;

import com.cynevex.ime.R;

public class TestActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.testview);
	}

}
