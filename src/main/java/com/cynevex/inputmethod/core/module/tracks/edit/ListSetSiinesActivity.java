/*
 * Shows one gallery set with its tracks and a buy or download button. createIntent packs the set's
 * address, name, texts, image and SKU into extras that onCreate reads back. LoadSetXmlTask then
 * fetches the set file from baseUrl + name + ".xml". Rows are filled by bindSetRow, which fetches
 * each track image on demand into images and keeps the task in imageTasks so onPause can cancel
 * it. buyOrDownload chooses between installing selectedSets, downloading the set and starting a
 * purchase; onActivityResult records a finished purchase and then downloads.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.cynevex.ime.CynevexApplication;
import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.inappbilling.BillingManager;
import com.cynevex.inputmethod.core.inappbilling.PurchaseResult;
import com.cynevex.inputmethod.core.module.tracks.data.TrackEntry;
import com.cynevex.inputmethod.core.module.tracks.data.TrackStore;
import com.cynevex.inputmethod.core.utils.BaseActivity;
import com.cynevex.inputmethod.core.utils.threading.LooperThread;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class ListSetSiinesActivity
extends BaseActivity {
	
	/**
	 * A blank 66×66 bitmap shared by all instances, shown until a row's own image arrives.
	 */
	private static Bitmap placeholderBitmap = 
			Bitmap.createBitmap(66, 66, Bitmap.Config.ARGB_8888);
	
	static final String TAG = ListSetSiinesActivity.class.getSimpleName();
	
	CynevexApplication app;

	String baseUrl;
	
	private String name;
	
	private String title;
	
	private String description;
	
	private Bitmap image;
	
	/**
	 * A null sku means the set needs no purchase, and buyOrDownload downloads it directly.
	 */
	String sku;
	
	/**
	 * sets, images and imageTasks are parallel arrays indexed by list position.
	 */
	TrackEntry[] sets;
	
	Bitmap[] images;	
	
	AsyncTask<URL, Void, Bitmap>[] imageTasks;

	/**
	 * When non-null, the buy button installs these tracks instead of downloading or buying.
	 */
	List<TrackEntry> selectedSets;
	
	TextView priceText;
	
	// Button for buying in app
    Button buyButton;
	
	// Handler thread for in app billing
    LooperThread billingHandler;
	
	// Reference to the service handling in app transactions
    BillingManager billingService;
    
	/**
	 * The extra keys here must match those read in onCreate; the image travels as a Parcelable
	 * bitmap.
	 */
	static public Intent createIntent(
	    Context context,
	    String baseUrl,
	    String name,
	    String title,
	    String description,
	    Bitmap image,
	    String sku) {
	    
	    Intent intent = new Intent(context, ListSetSiinesActivity.class);
	    intent.putExtra("base_url", baseUrl);
	    intent.putExtra("name", name);
	    intent.putExtra("title", title);
	    intent.putExtra("description", description);
	    intent.putExtra("image", image);
	    intent.putExtra("sku", sku);
	    return intent;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    // Requested before super.onCreate, as window features must be requested before any content
	    // is added.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_set_siines_view);
		
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.cynevex_set_list_title);

        app = ((CynevexApplication)getApplication());
        
        // Get the handle for the in app billing service. 
        billingService = app.getBillingManager();
        
        billingHandler = 
        		new LooperThread(
        				"SetInApp handler");
        
        baseUrl = getIntent().getStringExtra("base_url");
        name = getIntent().getStringExtra("name");
        title = getIntent().getStringExtra("title");
        description = getIntent().getStringExtra("description");
        image = (Bitmap)getIntent().getParcelableExtra("image");
        sku = getIntent().getStringExtra("sku");
        
        buyButton = (Button)findViewById(R.id.buyButton);
        priceText = (TextView)findViewById(R.id.priceText);
        
        ((ImageView)findViewById(R.id.image)).setImageBitmap(image);
        ((TextView)findViewById(R.id.titleText)).setText(title);
        ((TextView)findViewById(R.id.descriptionText)).setText(description);
        
		setSupportProgressBarIndeterminateVisibility(true);
		
        try {        	
            // For base "G/de/abc/" and name "abc", the set file is "G/de/abc/abc.xml".
            URL url = new URL(baseUrl + name + ".xml");
        	new LoadSetXmlTask(this).execute(url);        	
        } catch (MalformedURLException ex) {
        	// This is only logged; no load starts, so the list stays empty.
        	Log.e(TAG, ex.toString());
        }        
    }
		
	@Override
	protected void onPause() {
		super.onPause();
		
		if (imageTasks != null) {
			for (int i = 0; i < imageTasks.length; i++) {
				if (imageTasks[i] != null) {
					imageTasks[i].cancel(false);
				}
			}			
		}

	}

	@Override
	protected void onResume() {		
		super.onResume();
		// sets stays null until the set file is loaded, so no adapter is attached before then.
		if (sets != null) {
		    ListView list = (ListView)findViewById(R.id.cynevexList);
			list.setAdapter(new SetSiinesAdapter(this));
		}
	}
	
	/** Loads the tracks of this set's group. */
	final void loadGroup() {
		// For name "abc" the key is "group.abc".
		String key = "group." + name;
	    app.getTrackStore().loadTracks(key, 3, new GroupCallback(this));
	}
	
	/** Queries the billing service; the callback handles the given SKU. */
	final boolean checkPurchased(String sku) {
		// Returns what the billing service returns; the outcome for this sku reaches
		// PurchaseCheckCallback.
		return billingService.queryPurchases(this, new PurchaseCheckCallback(this, sku));
	}

	final void bindSetRow(
			int position, View row, TrackEntry item, String headerText) {
		
		TextView header = (TextView)row.findViewById(R.id.sectionHeader);
		header.setText(headerText);
		// A null header hides the section header completely.
		header.setVisibility(headerText != null? View.VISIBLE : View.GONE);
		
		String[] outputs = item.getOutputs();
		
		TextView label = (TextView)row.findViewById(R.id.cynevexLabel);
		ImageView image = (ImageView)row.findViewById(R.id.cynevexImage);
		TextView[] outputFields = {
			(TextView)row.findViewById(R.id.cynevexOutput1),
			(TextView)row.findViewById(R.id.cynevexOutput2),
			(TextView)row.findViewById(R.id.cynevexOutput3)
		};
		
		label.setText(item.getLabel());

		// Each output gets one field with a bullet, and the loop after clears the remaining fields
		// so text from an earlier bind of this row view does not linger. With two outputs, fields
		// 1 and 2 get text and field 3 is cleared.
		for (int i = 0; i < outputs.length; i++) {
            outputFields[i].setText("\u2022 " + outputs[i]);
        }        

        for (int i = outputs.length; i < outputFields.length; i++) {
            outputFields[i].setText(null);        	
        }
        
        // images and imageTasks must have a slot for position. A cached bitmap shows at once;
        // otherwise the placeholder shows while SetImageTask fetches baseUrl + image name +
        // ".png". The task is kept so onPause can cancel it.
        if (images[position] != null) {
	        image.setImageBitmap(images[position]);        	
        } else {
	        image.setImageBitmap(placeholderBitmap);
			
		    try {        	
	            URL url = new URL(baseUrl + item.getImageName() + ".png");
	        	imageTasks[position] = 
	        			new SetImageTask(this, image, position).execute(url);        	
	        } catch (MalformedURLException ex) {
	        	Log.e(TAG, ex.toString());
	        }
        }
        
        // This is looked up on the activity, not the row, so it is the same buy button for every
        // row; the listener is set again on each bind.
        View buyButton = findViewById(R.id.buyButton);
        buyButton.setOnClickListener(new BuyClickListener(this));
	}
	
	/**
	 * Order matters: a selection wins, then a free or already bought set downloads, and only
	 * otherwise does a purchase start. For example, sku "x" not yet bought with no selection
	 * starts the purchase, and a purchase error shows a toast with its message.
	 */
	final void buyOrDownload() {
	    if (selectedSets != null)
	    {
	        installSelected();
	    }
	    else if ((sku == null) || app.isPurchased(sku))
	    {
	        downloadSets();
	    }
	    else
	    {
	        try
	        {
	            billingService.purchase(this, sku);
	        }
	        catch (Exception ex) {
	        	Toast.makeText(this, 
	        			getResources().getString(R.string.in_app_purchase_failed) +
	        			": " + ex.getMessage(), 
	        			Toast.LENGTH_LONG).show();
	        }
	    }
	}
	
	private void downloadSets() {
        // The button is disabled so further taps do nothing while DownloadSetsTask runs.
        setSupportProgressBarIndeterminateVisibility(true);
        buyButton.setEnabled(false);
        new DownloadSetsTask(this).execute();
	}
	
	final void installSets() {
		TrackStore catalog = app.getTrackStore();
		// Passes the parallel sets and images arrays together, with the store's current language.
		catalog.installSet(sets, images, catalog.getLanguage(), new InstallSetsCallback(this));		
	}
	
	private void installSelected() {
	    setSupportProgressBarIndeterminateVisibility(true);
	    buyButton.setEnabled(false);
	    // Collects the ids in selection order; an empty selection yields an empty array.
	    long[] setIds = new long[selectedSets.size()];
	    for (int i = 0; i < selectedSets.size(); i++) {
	        setIds[i] = selectedSets.get(i).getId();
	    }
	    
	    app.getTrackStore().installTracks(setIds, new InstallSelectedCallback(this));      
	}
  
    @Override
    protected void onActivityResult(
        int requestCode, int resultCode, Intent intent) {     
        // Only the purchase request code is handled. Any other request, or a result code other
        // than OK or CANCELED, is ignored.
        String failedText = 
        		getResources().getString(R.string.in_app_purchase_failed);
        String canceledText = 
        		getResources().getString(R.string.in_app_purchase_canceled);
        
        // Result of the in app purchase flow.
        if (requestCode == BillingManager.PURCHASE_REQUEST_CODE) {
            // Purchase result is good.
            if( resultCode == Activity.RESULT_OK ) {
                try {
                    // Get the purchase details from the received intent.
                    PurchaseResult details = billingService.handlePurchaseResult(intent);

                    // If all is good, record the purchase and download the set.
                    if( details != null ) {
                    	// The SKU is recorded as bought and the button disabled before the
                    	// download starts.
                    	app.addPurchase(details.sku);
                    	buyButton.setEnabled(false);
                    	priceText.setText(getResources().getString(
                	        		R.string.in_app_purchased_button_text));
                        downloadSets();
                    }
                    // If not all is good. Notify the user with canceled
                    // purchase message.
                    else {
                    	Toast.makeText(this, canceledText, Toast.LENGTH_LONG).show();
                    }
                } catch (IOException e) {
                    // A failure reading the result shows the failure text followed by the
                    // exception message.
                    Toast.makeText(this, 
                    		failedText + ": " + e.getMessage(), 
                    		Toast.LENGTH_LONG).show();
                }
            }
            // Purchase canceled by user.
            else if( resultCode == Activity.RESULT_CANCELED ) {
                Toast.makeText(this, canceledText, Toast.LENGTH_LONG).show();
            }
        }
    }    
}
