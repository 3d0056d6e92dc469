package com.cynevex.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cynevex.data.storage.IntegrityException;
import com.cynevex.data.storage.ObjectStore;
import com.cynevex.image.Image;
import com.cynevex.image.ImageParcelable;
import com.cynevex.image.ImageUtils;
import com.cynevex.ime.Director;
import com.cynevex.ime.R;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.log.ActionBarLoggingActivity;
import com.cynevex.log.EventLoggingFacility;
import com.cynevex.cynevex.Cynevex;
import com.cynevex.cynevex.CynevexParcelable;
import com.cynevex.track.Track;

import syrabex.servlet.http.NotFoundException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import znq.android.utils.Utils;
import znq.android.utils.logging.DebugLog;

/**
 * CYNEVEX editor or creator activity
 */
public class CynevexEditorActivity extends ActionBarLoggingActivity {
			
	public static final int ACTION_EDIT = 1;
	public static final int ACTION_CREATE = 0;

	private final static int CAMERA_REQUEST_CODE = 2;
	private final static int IMAGE_REQUEST_CODE = 1;

	private static final String INTENT_ACTION_CAMERA = MediaStore.ACTION_IMAGE_CAPTURE;
	private static final String INTENT_ACTION_GALLERY = Intent.ACTION_GET_CONTENT;

	private static boolean mEditing = false;
	
	private ImageUtils imageUtils;
	private EditText mOutputEditText0;
	private EditText mOutputEditText1;
	private EditText mOutputEditText2;
	private EditText mNameEditText;
	private int mAction;
	private int mIndexInTrack;
	private String mTrackName;
	private String mModuleId;
	private boolean mIconDirty; // True if the icon has been modified since the
								// activity was created.
	private Bitmap mIcon; // the CYNEVEX icon as selected by the user
	private ImageView mCynevexIconView;
	private Cynevex mCynevex;

	private Uri mCapturedImageURI;

	/**
	 * Use this method to build an Intent to start a CynevexEditorActivity.
	 * 
	 * @param imageOverride If not null, this is used instead of the one in baseCynevex.
	 */
	public static Intent buildIntent(Context context,
			int action,
			String trackName, 
			String moduleId, 
			int indexInTrack, 
			Cynevex baseCynevex, 
			Image imageOverride)
	{
		Intent intent = new Intent(context, CynevexEditorActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("trackName", trackName);
		intent.putExtra("moduleId", moduleId);
		intent.putExtra("indexInTrack", indexInTrack);
		intent.putExtra("baseCynevex", new CynevexParcelable(baseCynevex));
		if (imageOverride != null) {
			intent.putExtra("imageOverride", new ImageParcelable(imageOverride));
		}
		return intent;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        imageUtils = new ImageUtils(this);
        setContentView(R.layout.edit_cynevex);
        setTitle(R.string.editor_activity_title);

        // Cancel by default
        setResult(RESULT_CANCELED);

        // Get references to views
        mCynevexIconView = (ImageView) findViewById(R.id.edit_cynevex_icon);
        mNameEditText = ((EditText) findViewById(R.id.edit_name));
        
        mOutputEditText0 = ((EditText) findViewById(R.id.edit_output0));
        mOutputEditText1 = ((EditText) findViewById(R.id.edit_output1));
        mOutputEditText2 = ((EditText) findViewById(R.id.edit_output2));
        
        // When the activity is recreated, the edit texts restore themselves. Only the fields below
        // must come from the bundle, and they must come from there, not the Intent, or a newly
        // picked icon and the pending camera URI would be lost.
        if (savedInstanceState != null) { // Get references from savedInstanceState
        	mIcon = (Bitmap) savedInstanceState.getParcelable("mIcon");
        	if (mIcon != null) {
        		mCynevexIconView.setImageBitmap(mIcon);
        	}
    		mCapturedImageURI = (Uri) savedInstanceState.getParcelable("mCapturedImageURI");
        	mAction = savedInstanceState.getInt("mAction");
        	mTrackName = savedInstanceState.getString("mTrackName");
        	mIndexInTrack = savedInstanceState.getInt("mIndexInTrack");
        	mModuleId= savedInstanceState.getString("mModuleId");
        	mIconDirty = savedInstanceState.getBoolean("mIconDirty");
    		mCapturedImageURI = (Uri) savedInstanceState.getParcelable("mCapturedImageURI");
    		// The saved mCynevex holds any edits not yet saved, so on restore it is taken from the
    		// bundle and never re-read from the Intent. It must have been saved in
    		// onSaveInstanceState, or this unwrap fails on null.
    		mCynevex = ((CynevexParcelable)savedInstanceState.getParcelable("mCynevex")).getCynevex();
        }
        else { //  Get references from Intent
            mIconDirty = false;
            getReferencesFromIntent();
        }
        
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// mEditing is static and lives only between onResume and onPause. isEditing lets other
    	// code ask whether an editor is currently in the foreground.
    	mEditing = true;
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	mEditing  = false;
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mIcon", mIcon);
		outState.putParcelable("mCapturedImageURI", mCapturedImageURI);
		outState.putParcelable("mCynevex", new CynevexParcelable(mCynevex));
		outState.putString("mTrackName", mTrackName);
		outState.putInt("mAction", mAction);
		outState.putInt("mIndexInTrack", mIndexInTrack);
		outState.putString("mModuleId", mModuleId);
		outState.putBoolean("mIconDirty", mIconDirty);
		outState.putParcelable("mCapturedImageURI", mCapturedImageURI);
	}

    /**
     * Gets action, track name, module id, index in track and base CYNEVEX from the Intent
     */
	private void getReferencesFromIntent() {
		ObjectStore objectStore = ObjectStore.getInstance(this);
		
		// The default of -1 makes a missing action detectable. ACTION_CREATE is 0, so a default of
		// 0 would silently mean create.
		mAction = getIntent().getIntExtra("action", -1);
		if (mAction < 0) {
			// Missing extras fail fast here, so the activity never runs with a half-initialised
			// state. buildIntent always supplies every required extra; trackName is the only one
			// left unchecked.
			throw new RuntimeException("No action specified as Extra");
		}
		
		mTrackName = getIntent().getStringExtra("trackName");
		mModuleId = getIntent().getStringExtra("moduleId");
		if (mModuleId == null) {
			throw new RuntimeException("No moduleId specified as Extra");
		}
		
		mIndexInTrack = getIntent().getIntExtra("indexInTrack", -1);
		if (mIndexInTrack < 0) {
			throw new RuntimeException("No indexInTrack specified as Extra");
		}

		CynevexParcelable baseCynevex = (CynevexParcelable)getIntent().getParcelableExtra("baseCynevex");
		if (baseCynevex == null) {
			throw new RuntimeException("No baseCynevex specified as Extra");
		}
		mCynevex = baseCynevex.getCynevex();
		
		try {
			if (mAction == ACTION_EDIT) {
				// Edit existing CYNEVEX - get fields for the CYNEVEX
				mNameEditText.setText(mCynevex.getName());
				
				List<Cynevex.Text> texts = mCynevex.getTexts();
				if (texts.size() > 0) {
					mOutputEditText0.setText(texts.get(0).text);
				}
				if (texts.size() > 1) {
					mOutputEditText1.setText(texts.get(1).text);
				}
				if (texts.size() > 2) {
					mOutputEditText2.setText(texts.get(2).text);
				}
				
            	ImageParcelable imageOverride = (ImageParcelable)getIntent().getParcelableExtra("imageOverride");
            	if (imageOverride == null) {
            		// There are no overrides - get image from mCynevex.
            		String ref = mCynevex.getImageURL();
            		if (ref != null) {
            			mIcon = ImageUtils.getBitmap(objectStore.getImage(ref));
            			mCynevexIconView.setImageBitmap(mIcon);
            		}
            	}
            	else {
            		// Override given, use it
            		Image icon = imageOverride.getImage();
        			mIcon = ImageUtils.getBitmap(icon);
        			mCynevexIconView.setImageBitmap(mIcon);
            	}
			}
			else if (mAction == ACTION_CREATE) {
				// CREATING new CYNEVEX - set a random light-coloured default icon
				Bitmap defaultBmp = Bitmap.createBitmap(66, 66,
						Bitmap.Config.ARGB_8888);
				// Each channel is drawn from 150 to 255 (256 - 106 = 150, plus 0 to 105), so the
				// default colour is always light.
				int range = 106;
				int min = 256 - range;
				Random random = new Random();
				int red = min + random.nextInt(range);
				int green = min + random.nextInt(range);
				int blue = min + random.nextInt(range);
				int color = Color.rgb(red, green, blue);

				defaultBmp.eraseColor(color);
				mIcon = Utils.getRoundedCornerBitmap(defaultBmp);
				mCynevexIconView
						.setImageBitmap(mIcon);
				// A generated icon counts as dirty, so the save stores it as a new image.
				mIconDirty = true;
			}
		}
		catch (NotFoundException e) {
			throw new RuntimeException("The Intent specifies an invalid Cynevex");
		}
	}

    /**
     * Create dialog to choose from gallery or Take a Photo
     */
    public void onClickCynevexIcon(View inView) {
        final List<Intent> intentsList = new ArrayList<Intent>();
        final List<CharSequence> labelList = new ArrayList<CharSequence>();

        Intent gallIntent = new Intent(INTENT_ACTION_GALLERY);
        gallIntent.setType("image/*");
        gatherActivitiesForIntent(gallIntent, intentsList, labelList);

        Intent camIntent = new Intent(INTENT_ACTION_CAMERA);
        gatherActivitiesForIntent(camIntent, intentsList, labelList);

        // intentNames and intentsList are filled in step by gatherActivitiesForIntent, so the
        // dialog index item maps straight to the matching Intent.
        final CharSequence[] intentNames = labelList.toArray(new CharSequence[0]);
        
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.editor_activity_chooser);
        dialog.setItems(intentNames, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int item) {
                int requestCode = IMAGE_REQUEST_CODE;
                
                // Get clicked intent
                Intent chosen = intentsList.get(item);
                
                if (chosen.getAction().equals(INTENT_ACTION_CAMERA)) {

                    requestCode = CAMERA_REQUEST_CODE;

                    // Set camera output.
                    File photo = new File(
                            Environment.getExternalStorageDirectory(),
                            "temp.jpg");

                    // Create content values (pointer) to local temporary file
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE,
                            photo.getName());
                    // The camera app writes into this MediaStore entry. The URI is kept in a
                    // field, and saved across recreation, because onActivityResult needs it after
                    // the camera returns, and the activity may be recreated in between.
                    mCapturedImageURI = getContentResolver()
                            .insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values);

                    chosen.putExtra(MediaStore.EXTRA_OUTPUT,
                            mCapturedImageURI);
                    
                }
                    // Camera picks use CAMERA_REQUEST_CODE and all others use IMAGE_REQUEST_CODE.
                    // onActivityResult uses the code to decide how to read the image's rotation.
                    startActivityForResult(chosen, requestCode);
            }
        });
        dialog.show();
    }

	/**
	 * Gathers all intents fulfilling the criteria given by intent
	 * 
	 * @param intent
	 *            the intent to execute by the user
	 * @param intentList
	 *            A list for storing the intent to start an activity
	 * @param labelList
	 *            A list for storing the names of the intents
	 */
	private void gatherActivitiesForIntent(Intent intent,
			List<Intent> intentList, List<CharSequence> labelList) {
		
		PackageManager pm = getPackageManager();

		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

		for (ResolveInfo res : resolveInfos) {

			ComponentName cn = new ComponentName(

			res.activityInfo.packageName, res.activityInfo.name);

			Intent newIntent = new Intent(intent);
			newIntent.setComponent(cn);

			// The label is resolved from most to least specific: the resolve-info label, then the
			// activity label, then the application label. Each later step runs only while the
			// label is still null.
			CharSequence label = res.nonLocalizedLabel;

			if (res.labelRes != 0) {

				try {

					label = pm.getResourcesForActivity(cn).getString(res.labelRes);

				}
				catch (Exception e) {

					new RuntimeException(e);

				}
			}

			if (label == null) {

				try {

					label = pm.getResourcesForActivity(cn).getString(res.activityInfo.labelRes);

				}
				catch (Exception e) {

					new RuntimeException(e);

				}
			}

			if (label == null) {
				try {

					label = pm.getResourcesForApplication(res.activityInfo.applicationInfo).getString(res.activityInfo.applicationInfo.labelRes);

				}
				catch (Exception e) {

					new RuntimeException(e);

				}
			}

			// Each Intent and its label are added together, so both lists stay in step. The label
			// may still be null if every lookup failed.
			intentList.add(newIntent);
			labelList.add(label);
		}
	}

	private String getUriPath(Uri uri) {

		String[] projection = { MediaStore.Images.Media.DATA };

		Cursor cursor = managedQuery(uri, projection, null, null, null);

		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		cursor.moveToFirst();

		String filePath = cursor.getString(column_index);

		return filePath;
	}

    /**
     * result from camera or gallery
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		try {

			if (resultCode != RESULT_OK) {

				DebugLog.v("SEA", "Result is NOT ok");

				return;
			}

			// The camera often returns no data Intent, or no URI in it, when EXTRA_OUTPUT was
			// given. So the URI inserted before launch is the fallback.
			Uri selPhotoURI = mCapturedImageURI;

			if (data != null) {

				// retrieve photo URI

				selPhotoURI = data.getData();

				if (selPhotoURI == null) {

					selPhotoURI = mCapturedImageURI;
				}

			}

			if (selPhotoURI != null) {

				DebugLog.d("SEA", "Got photoUri");

				try {

					// The image is scaled to a 66-pixel thumbnail, the same size as the generated
					// default icon, before any rotation is applied.
					mIcon = imageUtils.getThumbnail(selPhotoURI, 66);

                    int rotation;

                    if (requestCode == CAMERA_REQUEST_CODE) {

                        DebugLog.v("SEA", "Image from camera");

                        // Only JPEG has rotation data
                        rotation = imageUtils.getOrientationFromJPEG(getUriPath(mCapturedImageURI));

                    }
                    else {

                        DebugLog.v("SEA", "Image from media store");

                        rotation = imageUtils.getOrientationFromMediaStore(selPhotoURI);

                    }

                    // if the image has rotation, fix it
					if (rotation != 0) {

						mIcon = imageUtils.rotateBitmap(mIcon, rotation);

					}

				}
				catch (Exception e) {

					// A failed load or rotation is only logged. mIcon may then hold the unrotated
					// thumbnail, or the value returned before the failure, and it is still shown
					// below.
					DebugLog.e("SEA", "Got an Exception while trying to load image, ignoring: " + e.getMessage());
				}

			}
			else {

				// no URI, try bitmap from intent

				if (data == null) {

					DebugLog.e("SEA", "Could not get the image");

					return;
				}

				Bundle extras = data.getExtras();

				if (extras == null) {

					DebugLog.e("SEA", "Could not get image");

					return;
				}

				DebugLog.d("SEA", "Got  little bitmap image.");

				// This path is used only when no URI exists at all. Some camera apps then return a
				// small bitmap under the "data" extra instead.
				mIcon = (Bitmap) extras.get("data");
			}

			// OK keep it
			mCynevexIconView.setImageBitmap(mIcon);
			mIconDirty = true;

		}
		finally {

			// The temporary MediaStore entry from the camera is always removed, on success, cancel
			// or error. The file on disk is deleted first, because its path is looked up through
			// the same URI, which the second delete removes. Clearing the field stops a later
			// result from reusing it.
			if (mCapturedImageURI != null) {

				new File(getUriPath(mCapturedImageURI)).delete();

				ContentResolver cr = getContentResolver();

				cr.delete(mCapturedImageURI, "", new String[0]);

				mCapturedImageURI = null;
			}
		}
	}

    private class ValidationException extends Exception {
        private static final long serialVersionUID = 1L;

        private ValidationException(String message) {
            super(message);
        }

        /**
         * This converts a string resource id to its text, so the Toast can show e.getMessage()
         * directly.
         */
        private ValidationException(int message) {
            this(getString(message));
        }
    }

    // This function does actual form validation. After this function CYNEVEX
    // and all other objects have to be stored to the data base
    private void validateForm() throws ValidationException {

        if (mIcon == null) {
            throw new ValidationException(R.string.editor_error_icon);
        }

        if (mNameEditText.getText().toString().length() == 0) {
            throw new ValidationException(R.string.editor_error_name);
        }

        // check that at least one of the outputs is given
        if (TextUtils.isEmpty(mOutputEditText0.getText().toString()) && 
        		TextUtils.isEmpty(mOutputEditText1.getText().toString()) && 
        		TextUtils.isEmpty(mOutputEditText2.getText().toString())) {
            throw new ValidationException(R.string.editor_error_output0);
        }
    }
    

    public void onClickImportContacts(View inView) {
    }

	public void onClickSave(final View inView) {
        // Validate form and output error
		try {
			
			validateForm();
			
		}
		catch (ValidationException e) {
			
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Get the status bar ready to inform the user that we're adding.
		String content = getResources().getString(R.string.cynevex_deletion_deletionProgress);
		String title = "";
		
		final ProgressDialog saveProgressDialog = ProgressDialog.show(this, title, content, true);
		
		// Disabling the button prevents a second save while the task runs. It is re-enabled only
		// if the save fails.
		inView.setEnabled(false);
		
		AsyncTask<Void, Void, Boolean> saveTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				
				Boolean success;

				try {
					ObjectStore objectStore = ObjectStore.getInstance(CynevexEditorActivity.this);
					
					// save name
					mCynevex.setName(mNameEditText.getText().toString());
					
					// save outputs
					List<Cynevex.Text> oldTexts = mCynevex
							.getTexts();
					
					// The texts are rebuilt from the three fields in order. Empty fields are
					// skipped, so later texts shift down. Each frequency is copied from the old
					// text at the same field index, not from the text that was stored there.
					mCynevex.setTexts(new ArrayList<Cynevex.Text>(3));
					
					if (!TextUtils.isEmpty(mOutputEditText0.getText()
							.toString())) {
						
						long freq = 0l;
						
						if (oldTexts != null && oldTexts.size() > 0) {
							freq = oldTexts.get(0).frequency;
						}
						
						mCynevex.addText(mOutputEditText0.getText()
								.toString(), freq);
					}
					
					if (!TextUtils.isEmpty(mOutputEditText1.getText()
							.toString())) {
						
						long freq = 0l;
						
						if (oldTexts != null && oldTexts.size() > 1) {
							freq = oldTexts.get(1).frequency;
						}
						
						mCynevex.addText(mOutputEditText1.getText()
								.toString(), freq);
					}
					
					if (!TextUtils.isEmpty(mOutputEditText2.getText()
							.toString())) {
						
						long freq = 0l;
						
						if (oldTexts != null && oldTexts.size() > 2) {
							freq = oldTexts.get(2).frequency;
						}
						
						mCynevex.addText(mOutputEditText2.getText()
								.toString(), freq);
					}
					
					// save icon if needed
					Long oldImageId = null;

					if (mIconDirty && mIcon != null) {
						// The image has been modified and a new bitmap has been created.
						// Save the new icon to the object store.
						
						oldImageId = mCynevex.getImageId();
	
						Image icon = imageUtils.toImagePNG(mIcon);

						icon = objectStore.insertImage(icon);

						mCynevex.setImageURL(icon.getURL());
					} else if (!mIconDirty && mCynevex.getImageURL() != null) {
						// The icon in mCynevex has not been modified. It may or
						// may not have been saved to the object store.
						// Check if we need to do so.
						
						try {
							objectStore.getImage(mCynevex.getImageURL());
						}
						catch (NotFoundException e) {
							// object store doesn't have it, check for override
							ImageParcelable imageParcelable = (ImageParcelable)getIntent().getParcelableExtra("imageOverride");
			            	if (imageParcelable != null) {
			            		// Override given, use it
			            		Image icon = objectStore.insertServerImage(imageParcelable.getImage());
								
								mCynevex.setImageURL(icon.getURL());
			            	}
						}
					}

					if (mAction == ACTION_CREATE) {
						// store CYNEVEX if action is creation
						mCynevex = objectStore.insertCynevex(mCynevex);
						
						// store Track
						Track track = objectStore.getTrack(mTrackName);
						
						// The track is updated only after insertCynevex, because the new id comes
						// from that call. An IntegrityException is rethrown, so the whole save is
						// reported as failed.
						track.insertCynevex(mCynevex.getId(), mIndexInTrack);
						try {
							objectStore.updateTrack(track);
						} catch (IntegrityException e) {
							throw new RuntimeException(e);
						}
							
		                // This is always true inside the create branch, so logCynevexAdopted is
		                // never reached from here.
		                if (mAction == ACTION_CREATE) {
		            		EventLoggingFacility.getInstance().logCynevexCreated(mCynevex.getCategory(), mModuleId);
		                } else {
		            		EventLoggingFacility.getInstance().logCynevexAdopted(mCynevex.getCategory(), mModuleId);
		                }
		                
					} else {
						// Update CYNEVEX otherwise
						objectStore.updateCynevex(mCynevex);
						
						EventLoggingFacility.getInstance().logCynevexEdited(mCynevex.getCategory(), mModuleId);
					}
					
					// Removing the old image is best effort. A failure is logged and does not turn
					// a successful save into an error.
					if (oldImageId != null) {
						// There was an image before the edit. The icon has changed, so the old image should be
						// deleted.
						try
						{
							DebugLog.d("Removing old image: " + oldImageId);
							objectStore.removeImage(oldImageId);
						}
						catch (Exception e)
						{
							// Log the error but carry on
							DebugLog.e("Could not remove old image: " + oldImageId, e);
						}
					}
					
					success = true;

				}
				catch (Exception e) {
					
					// report failure in logs
					EventLoggingFacility.getInstance().logException("save_cynevex_error", e.getMessage(), e);					

					success = false;
				}
				
				return success;
			}
			
			@Override
	        protected void onPostExecute(Boolean ok) {
				
				saveProgressDialog.dismiss();

                // After a successful save, the input method's director reloads its tracks so the
                // keyboard shows the change. The IME instance or director may be null, and then
                // this step is skipped.
                if(ok) {
					CynevexInputMethodService ime = CynevexInputMethodService.getInstance();
					
					if (ime != null) {
						Director director = ime.getDirector();
						
						// tell director to reload its Tracks
						if (director != null) {
							director.refreshModules();
						}
					}
					
					setResult(RESULT_OK);
					showKeyboardWithPreviousModuleAndFinish();
                }
                else {
    	            inView.setEnabled(true);
    	            Toast.makeText(CynevexEditorActivity.this, R.string.cynevex_editor_saving_error, Toast.LENGTH_LONG).show();
                }
			}
		};
		
		saveTask.execute();
	}

    public void onClickCancel(View inView) {
        showKeyboardWithPreviousModuleAndFinish();
    }

	@Override
	public void onBackPressed() {
		showKeyboardWithPreviousModuleAndFinish();
	}

	/**
	 * Save, cancel and back all end here, so the user always returns to the keyboard with the
	 * module they came from.
	 */
	private void showKeyboardWithPreviousModuleAndFinish() {
		// Go back to the keyboard with the previous module once the user has
		// saved or canceled
		ShowKeyboardActivity.startKeyboardAndFinish(this, mModuleId);
		finish();
	}
	
	public static boolean isEditing() {
		return mEditing;
	}

	

}
