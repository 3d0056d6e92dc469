/*
 * Shows the images held in the application's BitmapCache as a grid and reports a chosen image
 * through ImageSelectListener. onCreate sets the layout before loadImages, which needs the grid
 * view from it. The action bar's up button acts as back, and onDestroy releases the adapter.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.os.Bundle;

import com.cynevex.ime.R;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.cynevex.ime.CynevexApplication;
import com.cynevex.inputmethod.core.module.tracks.data.BitmapCache;
import com.cynevex.inputmethod.core.utils.BaseActivity;

public class ListCynevexImagesActivity
extends BaseActivity {
	ImageGridAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cynevex_images);
		
		loadImages();	
		
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
	}

	private void loadImages() {
		GridView gridView = (GridView) findViewById(R.id.cynevexImages);
		
		BitmapCache catalog = ((CynevexApplication)getApplication()).getBitmapCache();
		
		adapter = new ImageGridAdapter(this, catalog);
		
		gridView.setAdapter(adapter);	
		
		adapter.setOnImageSelectedListener(new ImageSelectListener(this));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled;
	    // The action bar's up arrow reports android.R.id.home and is treated as a back press.
	    if (item.getItemId() == android.R.id.home) {
	        onBackPressed();
	        handled = true;
	    } else {
	        handled = super.onOptionsItemSelected(item);
	    }

	    return handled;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		adapter.release();
	}	
}
