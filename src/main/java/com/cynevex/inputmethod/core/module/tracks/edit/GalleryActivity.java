/*
 * Lists the downloadable sets of a remote gallery and opens one for viewing. onCreate builds a
 * base address from the gallery setting plus the track store's language, shows the spinner, and
 * hands LoadContentsTask two addresses: that language's contents list and an English one. Once
 * contents is set, each onResume attaches a fresh GalleryAdapter. A tap on a row turns the
 * matching items entry into an intent for ListSetSiinesActivity. onPause cancels the tasks held in
 * loadTasks.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.ime.CynevexApplication;
import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.utils.BaseListActivity;
import com.cynevex.ui.activities.ProxyActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseListActivity { 
	
	static final String TAG = GalleryActivity.class.getSimpleName();

	/** Setting with the gallery's base address; the code's own address when unset. */
	public static final String GALLERY_URL_KEY = "prefGalleryUrl";

	/**
	 * Used whenever the setting is absent. It ends in a slash, and language names are appended
	 * directly after it.
	 */
	static final String DEFAULT_GALLERY_URL = "http://www.gallery.example/gallery_data/";
	
	Context context;

	String baseUrl;
	
	/**
	 * Stays null until the contents list is known; onResume attaches an adapter only when it is
	 * non-null.
	 */
	List<String> contents;
	
	int position;
	
	/**
	 * Indexed by list position; an entry can be null, and a tap on such a row does nothing.
	 */
	GalleryItem[] items;
	
	/**
	 * May be null or hold null slots; onPause checks both before cancelling.
	 */
	AsyncTask<URL, Void, GalleryItem>[] loadTasks;

	/**
	 * Opens the gallery from the keyboard. Its sets name the modules they install into, so the
	 * module that asked picks nothing here.
	 */
	public static void startThroughProxyActivity(Context context, String moduleName) {
		ProxyActivity.startProxyActivity(context, new Intent(context, GalleryActivity.class));
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {		
		// Must come before super.onCreate, since window features have to be requested before any
		// content is added to the window.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);	        
        
        context = this;
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.gallery_title);

        getListView().setBackgroundColor(Color.DKGRAY);
        
        setSupportProgressBarIndeterminateVisibility(true);
        
        String galleryUrl = new SharedPreferencesManager(this).getSharedPreferences()
        		.getString(GALLERY_URL_KEY, DEFAULT_GALLERY_URL);
        // For example, a setting of "G/" and language "de" give "G/de/", so the list is read from
        // "G/de/contents.txt" and each set lives below "G/de/".
        baseUrl = galleryUrl +
        		((CynevexApplication)getApplication()).getTrackStore().getLanguage() + "/";
        
        try {
        	// URL of the contents list for the current language.
            URL url = new URL(baseUrl + "contents.txt");
            
            // Default URL used if a specific language is not available.
            URL defaultUrl = new URL(galleryUrl + "en/contents.txt");
            
        	new LoadContentsTask(this).execute(url, defaultUrl);        	
        } catch (MalformedURLException ex) {
        	// A malformed address is only logged; no load task starts, so the list stays empty.
        	Log.e(TAG, ex.toString());
        }        
    }	
		
	@Override
	protected void onPause() {		
		super.onPause();
		
		if (loadTasks != null) {
			for (int i = 0; i < loadTasks.length; i++) {
				// cancel(false) does not interrupt a task that is already running; it marks the
				// task cancelled, so its result is not delivered to onPostExecute.
				if (loadTasks[i] != null)
					loadTasks[i].cancel(false);
			}			
		}
		
		position = 0;
	}

	@Override
	protected void onResume() {		
		super.onResume();		
		
		if (contents != null) {
			// Builds a fresh adapter on every resume once contents is known; before that, nothing
			// is attached.
			getListView().setAdapter(new GalleryAdapter(this));
		}		
	}

	/**
	 * Returns every line of the response in order, decoded with the platform default charset and
	 * without line terminators. An empty response gives an empty list, and network errors
	 * propagate as IOException.
	 */
	final List<String> readLines(URL url) throws IOException {		
		List<String> lines = new ArrayList<String>();
		
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(url.openStream()));
    	
    	for (String line; (line = reader.readLine()) != null; ) {
    		lines.add(line);
    	}
    	
    	return lines;
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int pos, long id) {
	    try {
	        // A null items array or an out-of-range position throws here and ends in the catch
	        // below, which only logs.
	        GalleryItem item = items[pos];
	        
	        if (item != null) {
	            // The set's own address is the language base plus its name and a slash; for
	            // example, "G/de/" and "abc" give "G/de/abc/".
	            Intent intent =
	                ListSetSiinesActivity.createIntent(
	                    this,
	                    baseUrl + item.name + '/',
	                    item.name,
	                    item.title,
	                    item.description,
	                    item.image,
	                    item.sku);
	
	            startActivity(intent);
	        }
	    }
	    catch (Exception ex) {
	        Log.e("Keyboard", "GalleryActivity exception " + ex.getLocalizedMessage());
	    }
	}
}
