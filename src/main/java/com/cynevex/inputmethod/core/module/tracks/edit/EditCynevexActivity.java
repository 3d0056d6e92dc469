/*
 * Lets the user create a new track or edit an existing one, with a name, up to three output
 * strings and a square icon. The launching intent sets the mode: editIntent carries the track's
 * id, name, outputs, image id and bitmap, while createIntent carries only category and language,
 * and loadTrack rebuilds a track only when the id extra is present. The icon starts as a random
 * placeholder or the passed bitmap and can be replaced from the internal image list, a gallery app
 * or a camera app; picked photos are down-sampled by a power of two toward 66 px, rotated and
 * clipped to rounded corners. The fields bitmap, bitmapModified and imageId together decide what
 * save sends to the track store, and on success the module's track list is updated and the
 * activity finishes with RESULT_OK.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.cynevex.inputmethod.core.IdRes;
import com.cynevex.inputmethod.core.LayoutRes;
import com.cynevex.inputmethod.core.CynevexApplication;
import com.cynevex.inputmethod.core.StringRes;
import com.cynevex.inputmethod.core.module.KeyboardModule;
import com.cynevex.inputmethod.core.module.tracks.CynevexTracks;
import com.cynevex.inputmethod.core.module.tracks.data.CynevexItem;
import com.cynevex.inputmethod.core.module.tracks.data.CynevexTrackStore;
import com.cynevex.inputmethod.core.utils.BaseActivity;
import com.cynevex.inputmethod.core.utils.FontUtils;
import com.cynevex.inputmethod.core.utils.OutputUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EditCynevexActivity extends BaseActivity {

	private static final String logTag = EditCynevexActivity.class.getSimpleName();

	/**
	 * Intent extra keys written by createIntent and editIntent and read back in onCreate,
	 * loadTrack and fillViews; the bitmap extra is read only by fillViews.
	 */
	private static String trackCategoryExtra = "cynevex_track_category";
	private static String languageExtra = "cynevex_language";
	private static String moduleCategoryExtra = "module_category";
	private static String idExtra = "cynevex_id";
	private static String nameExtra = "cynevex_name";
	private static String outputsExtra = "cynevex_outputs";
	private static String imageIdExtra = "cynevex_image_id";
	private static String bitmapExtra = "cynevex_image_bitmap";

	private String trackCategory;
	private String language;
	private String imageId;
	private String moduleCategory;
	
	/**
	 * Non-null only in edit mode; isCreating just tests this field, so loadTrack must run before
	 * any mode check.
	 */
	CynevexItem track = null;

	private CynevexApplication application;
	private SharedPreferences sharedPreferences;

	private EditText nameField;
	private EditText output1Field;
	private EditText output2Field;
	private EditText output3Field;

	private ImageView imageView;
	TextView labelView;

	private Bitmap bitmap;
	/**
	 * True when the icon was replaced in this session or is a new placeholder; save uses it to
	 * pick the updateTrack form, so an untouched icon is not sent again.
	 */
	private boolean bitmapModified;
	private boolean publicFlag = true;
	/**
	 * Blocks a second save while a store call is pending; showSaveError and onSaveSuccess clear
	 * it.
	 */
	private boolean saving;
	/**
	 * Image URI read when a gallery or camera result carries no URI; kept across recreation by
	 * onSaveInstanceState, and onActivityResult deletes its file and provider row and then clears
	 * it.
	 */
	Uri imageUri;

	/**
	 * Create mode: no id extra is set, so loadTrack leaves track null and onCreate reads category
	 * and language from this intent.
	 */
	public static Intent createIntent(Context context, String moduleCategory, String trackCategory, String language) {
		Intent intent = new Intent(context, EditCynevexActivity.class);
		intent.putExtra(EditCynevexActivity.trackCategoryExtra, trackCategory);
		intent.putExtra(EditCynevexActivity.languageExtra, language);
		intent.putExtra(EditCynevexActivity.moduleCategoryExtra, moduleCategory);
		return intent;
	}

	/**
	 * Edit mode: the bitmap travels as a Parcelable extra and fillViews shows it unchanged.
	 */
	public static Intent editIntent(Context context, String moduleCategory, CynevexItem track, Bitmap bitmap) {
		Intent intent = new Intent(context, EditCynevexActivity.class);
		intent.putExtra(EditCynevexActivity.idExtra, track.getId());
		intent.putExtra(EditCynevexActivity.nameExtra, track.getName());
		intent.putExtra(EditCynevexActivity.outputsExtra, track.getOutputs());
		intent.putExtra(EditCynevexActivity.imageIdExtra, track.getImageId());
		intent.putExtra(EditCynevexActivity.bitmapExtra, bitmap);
		intent.putExtra(EditCynevexActivity.moduleCategoryExtra, moduleCategory);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set the progress indicator as the window feature
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);
		application = (CynevexApplication) getApplication();
		// The same preferences fillViews hands to OutputUtils when resolving placeholder outputs.
		sharedPreferences = application.getSharedPreferences(CynevexTracks.class.getName(), Context.MODE_PRIVATE);
		setContentView(LayoutRes.edit_cynevex);
		
		// The indicator stays hidden until save starts a store call.
		setSupportProgressBarIndeterminateVisibility(false);
		
		// Retrieve the action bar
		ActionBar actionBar = this.getSupportActionBar();
		// Set the "save" custom view
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(LayoutRes.edit_cynevex_custom_bar);
		actionBar.getCustomView().findViewById(IdRes.saveCynevex).setOnClickListener(new SaveClickListener(this));

		// Views must be bound before restoreState or initFromIntent, which write into imageView
		// and the text fields.
		bindViews();

		Intent intent = getIntent();

		// Must run before isCreating, which only checks whether this method set track.
		loadTrack(intent);
		if (isCreating()) {
			trackCategory = intent.getStringExtra(trackCategoryExtra);
			language = intent.getStringExtra(languageExtra);

			setTitle(StringRes.cynevex_create_title);
		} else {
			setTitle(StringRes.cynevex_edit_title);
		}

		moduleCategory = intent.getStringExtra(moduleCategoryExtra);

		// restore the image state if there is one, otherwise start from the intent
		if (savedInstanceState != null) {
			// After recreation only the image state is restored; fillViews is not run again, so it
			// cannot overwrite the restored field text.
			restoreState(savedInstanceState);
		} else {
			initFromIntent(intent);
			
			// the edited track has no outputs
			if(! isCreating() && track.getOutputs().length == 0) {
				// Checked only on a first launch, not after recreation, so this dialog opens once
				// per edit session.
				Intent emptyActivity = new Intent(this, EmptyCynevexDialogActivity.class);
				startActivity(emptyActivity);
			}
		}
	}

	private void bindViews() {
		nameField = ((EditText) findViewById(IdRes.cynevexName));
		imageView = ((ImageView) findViewById(IdRes.cynevexImage));
		labelView = ((TextView) findViewById(IdRes.cynevexLabel));
		output1Field = ((EditText) findViewById(IdRes.cynevexOutput1));
		output2Field = ((EditText) findViewById(IdRes.cynevexOutput2));
		output3Field = ((EditText) findViewById(IdRes.cynevexOutput3));

		Typeface tf = FontUtils.getTypeface(this);
		((TextView) findViewById(IdRes.title1)).setTypeface(tf);
		((TextView) findViewById(IdRes.subtitle1)).setTypeface(tf);
		((TextView) findViewById(IdRes.title2)).setTypeface(tf);
		((TextView) findViewById(IdRes.subtitle2)).setTypeface(tf);
		nameField.setTypeface(tf);
		labelView.setTypeface(tf);
		output1Field.setTypeface(tf);
		output2Field.setTypeface(tf);
		output3Field.setTypeface(tf);

		findViewById(IdRes.cynevex).setOnClickListener(new ImageClickListener(this));
		nameField.addTextChangedListener(new NameTextWatcher(this));
	}

	private void restoreState(Bundle savedInstanceState) {
		// Keys must match those written in onSaveInstanceState.
		bitmap = (Bitmap) savedInstanceState.getParcelable("cynevex_bitmap");
		bitmapModified = savedInstanceState.getBoolean("bitmap_modified");
		imageId = savedInstanceState.getString("image_id");
		imageUri = savedInstanceState.getParcelable("content_provider_image_url");
		imageView.setImageBitmap(bitmap);
	}

	private void initFromIntent(Intent intent) {
		if (isCreating()) {
			// A new track always starts with a generated icon, flagged as modified.
			bitmap = createPlaceholderBitmap();
			bitmapModified = true;
			imageView.setImageBitmap(bitmap);
		} else {
			fillViews(intent.getExtras());
		}
	}

	private void loadTrack(Intent intent) {
		if (intent.hasExtra(idExtra)) {
			Bundle extras = intent.getExtras();

			// Falls back to -1 if the id extra holds no long.
			long id = extras.getLong(idExtra, -1);
			String imageId = extras.getString(imageIdExtra);
			String name = extras.getString(nameExtra);
			String[] outputs = extras.getStringArray(outputsExtra);

			track = new CynevexItem(id, imageId, name, outputs, null, null);
		}
	}

	/**
	 * Fills the views with the edited track and the bitmap from the extras.
	 * 
	 * @param extras the extras holding the track bitmap
	 */
	private void fillViews(Bundle extras) {

		String[] outputs = track.getOutputs();
		bitmap = extras.getParcelable(bitmapExtra);
		imageView.setImageBitmap(bitmap);
		nameField.setText(track.getName());

		// Each of up to three outputs is first shown raw; a placeholder output is then replaced by
		// its resolved value, or by its default when resolution gives an empty string. Outputs
		// past the third get no field, and collectOutputs rebuilds the list only from the three
		// fields.
		if (outputs.length > 0) {
			output1Field.setText(outputs[0]);
			if(OutputUtils.isPlaceholder(outputs[0])) {
				OutputUtils.getPlaceholderKey(outputs[0]);
				String fallback = OutputUtils.getPlaceholderDefault(outputs[0]);
				if(OutputUtils.resolvePlaceholder(application, sharedPreferences, outputs[0]).length() > 0) {
					output1Field.setText(OutputUtils.resolvePlaceholder(application, sharedPreferences, outputs[0]));
				} else {
					output1Field.setText(fallback);
				}
			}
		}
		if (outputs.length > 1) {
			output2Field.setText(outputs[1]);
			if(OutputUtils.isPlaceholder(outputs[1])) {
				OutputUtils.getPlaceholderKey(outputs[1]);
				String fallback = OutputUtils.getPlaceholderDefault(outputs[1]);
				if(OutputUtils.resolvePlaceholder(application, sharedPreferences, outputs[1]).length() > 0) {
					output2Field.setText(OutputUtils.resolvePlaceholder(application, sharedPreferences, outputs[1]));
				} else {
					output2Field.setText(fallback);
				}
			}
		}
		if (outputs.length > 2) {
			output3Field.setText(outputs[2]);
			if(OutputUtils.isPlaceholder(outputs[2])) {
				OutputUtils.getPlaceholderKey(outputs[2]);
				String fallback = OutputUtils.getPlaceholderDefault(outputs[2]);
				if(OutputUtils.resolvePlaceholder(application, sharedPreferences, outputs[2]).length() > 0) {
					output3Field.setText(OutputUtils.resolvePlaceholder(application, sharedPreferences, outputs[2]));
				} else {
					output3Field.setText(fallback);
				}
			}
		}
	}

	/**
	 * @return true if user is creating a track
	 */
	private boolean isCreating() {
		return track == null;
	}

	/**
	 * Creates a square bitmap with a background of a random color, and a random
	 * shape in a different color.
	 * 
	 * @return the created bitmap
	 */
	private Bitmap createPlaceholderBitmap() {
		// 66 x 66 matches the maxSize used when decoding picked images.
		Bitmap bitmap = Bitmap.createBitmap(66, 66, Bitmap.Config.ARGB_8888);

		// Each background channel is 150..255, so each shape channel 255 - c falls in 0..105; for
		// example, background (200, 180, 160) gives shape (55, 75, 95).
		Random random = new Random();

		// pick some bright colors and inverse that for the shape
		int bgRed = random.nextInt(106) + 150;
		int bgGreen = random.nextInt(106) + 150;
		int bgBlue = random.nextInt(106) + 150;

		// color the background
		bitmap.eraseColor(Color.rgb(bgRed, bgGreen, bgBlue));

		// create the inverse color for the shape
		int shapeColor = Color.rgb(255 - bgRed, 255 - bgGreen, 255 - bgBlue);

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setAntiAlias(true);
		paint.setColor(shapeColor);

		// pick a random shape
		int shape = random.nextInt(4);
		// nextInt(4) yields 0..3, one per case, so a shape is always drawn; every shape stays
		// within 10..56, a 10 px margin inside the 66 px square.
		switch (shape) {
		case 0: // a square
			canvas.drawRect(10, 10, 56, 56, paint);
			break;
		case 1: // a circle
			// Centre 33 with radius 23 spans 10..56, the same box as the square.
			canvas.drawCircle(33, 33, 23, paint);
			break;
		case 2: // a triangle
			canvas.drawLine(33, 10, 56, 44, paint);
			canvas.drawLine(56, 44, 10, 44, paint);
			canvas.drawLine(10, 44, 33, 10, paint);
			break;
		case 3: // a diamond
			canvas.drawLine(33, 10, 56, 33, paint);
			canvas.drawLine(56, 33, 33, 56, paint);
			canvas.drawLine(33, 56, 10, 33, paint);
			canvas.drawLine(10, 33, 33, 10, paint);
			break;
		}

		return bitmap;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys must match restoreState.
		outState.putParcelable("cynevex_bitmap", bitmap);
		outState.putBoolean("bitmap_modified", bitmapModified);
		outState.putString("image_id", imageId);
		outState.putParcelable("content_provider_image_url", imageUri);
	}

	@Override
	protected void onResume() {
		super.onResume();

		application.setActivityInForeground(true);
	}

	@Override
	protected void onPause() {
		super.onPause();

		application.setActivityInForeground(false);
	}

	final void showIconChooser() {

		// These three lists are kept index-aligned: position i in labels, intents and requestCodes
		// describes the same dialog item, and the listener receives the intents and codes to match
		// the chosen position.
		final List<Intent> intents = new ArrayList<Intent>();
		final List<CharSequence> labels = new ArrayList<CharSequence>();
		final List<Integer> requestCodes = new ArrayList<Integer>();

		// The internal image list is always the first item; gallery and camera items follow, one
		// per installed activity that resolves, so either group may be absent.
		Intent internalImagesIntent = new Intent(this, ListCynevexImagesActivity.class);
		intents.add(internalImagesIntent);
		labels.add(getString(StringRes.cynevex_list_images_title));
		requestCodes.add(IdRes.cynevex_edit_icon_cynevex_image_request);

		Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
		galleryIntent.setType("image/*");
		addResolvedActivities(galleryIntent, intents, labels, requestCodes, IdRes.cynevex_edit_icon_gallery_request);

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		addResolvedActivities(cameraIntent, intents, labels, requestCodes, IdRes.cynevex_edit_icon_camera_request);

		new AlertDialog.Builder(this)
				.setTitle(StringRes.cynevex_edit_icon_select_title)
				.setItems(labels.toArray(new CharSequence[0]), new IconChoiceListener(this, intents, requestCodes))
				.show();
	}

	/**
	 * For each activity that resolves intent, adds a copy pinned to that component, its label and
	 * the shared requestCode, so onActivityResult can tell gallery results from camera results
	 * whichever app answered.
	 */
	private void addResolvedActivities(Intent intent,
			List<Intent> targetIntents, List<CharSequence> labels, List<Integer> requestCodes,
			int requestCode) {
		PackageManager pm = getPackageManager();
		List<ResolveInfo> resolvedApps = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo app : resolvedApps) {

			ComponentName name = new ComponentName(app.activityInfo.packageName, app.activityInfo.name);
			Intent newIntent = new Intent(intent);
			newIntent.setComponent(name);
			CharSequence appName = null;
			CharSequence nonLocalizedLabel = app.nonLocalizedLabel;
			// Label lookup falls back in order: the resolve-info label resource, its non-localized
			// label, the activity's label resource, the application's label resource, then a
			// generic unknown-app string.
			if (app.labelRes != 0) {
				try {
					appName = pm.getResourcesForActivity(name).getString(app.labelRes);
					if (appName == null)
						appName = nonLocalizedLabel;
				} catch (Exception e) {
					appName = nonLocalizedLabel;
				}
			} else {
				appName = nonLocalizedLabel;
			}

			if (appName == null) {
				try {
					appName = pm.getResourcesForActivity(name).getString(app.activityInfo.labelRes);
				} catch (Exception e) {
					appName = null;
				}
				if (appName == null) {
					try {
						appName = pm.getResourcesForApplication(app.activityInfo.applicationInfo)
								.getString(app.activityInfo.applicationInfo.labelRes);
					} catch (Exception e) {
						appName = getString(StringRes.cynevex_edit_icon_unknown_app);
					}
				}
			}
			
			targetIntents.add(newIntent);
			labels.add(appName);
			requestCodes.add(requestCode);
		}
	}

	@Override
	public void onBackPressed() {
		// Hands the current module back to updateModule before reporting the cancel; nothing is
		// saved.
		KeyboardModule module = application.getModule(moduleCategory);
		application.updateModule(module);
		int messageId = isCreating() ? StringRes.cynevex_create_canceled
				: StringRes.cynevex_edit_canceled;
		Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	final void save() {
		// A call while a save is pending does nothing.
		if (!saving) {

			// collect input
			String[] outputs = collectOutputs();
			// Trimmed of spaces first, so a name made only of spaces counts as empty.
			String trackName = trimText(nameField.getText());

			// validate input
			if (trackName.length() == 0) {
				Toast.makeText(this, StringRes.cynevex_edit_empty_name, Toast.LENGTH_SHORT).show();
				nameField.requestFocus();

			} else if (outputs.length == 0) {
				// Blank output fields are already dropped, so three empty fields end up here.
				Toast.makeText(this, StringRes.cynevex_edit_empty_outputs, Toast.LENGTH_SHORT).show();

			} else {

				// start async save
				saving = true;

				//Start the progress indicator
				setSupportProgressBarIndeterminateVisibility(true);

				// saving stays true until showSaveError or onSaveSuccess runs.
				SaveCallback callback = new SaveCallback(this);
				CynevexTrackStore trackStore = application.getTrackStore();

				// A new track goes into the one category it was opened with; the bitmap is sent
				// unless an internal image was picked, in which case only its imageId is sent.
				if (isCreating()) {
					String[] categories = new String[] { trackCategory };
					if (imageId == null) {
						trackStore.createTrack(trackName, language, bitmap, outputs, categories, publicFlag, callback);
					} else {
						trackStore.createTrack(trackName, language, imageId, outputs, categories, publicFlag, callback);
					}

				} else {

					// Three update forms: a bitmap upload when a picked or taken photo replaced
					// the icon, an imageId for an internal image, and a name-and-outputs-only
					// update when the icon is untouched.
					if (bitmapModified) {
						if (imageId == null) {
							trackStore.updateTrack(track.getId(),
									bitmap, trackName, outputs, null, null, callback);
						} else {
							trackStore.updateTrack(track.getId(),
									imageId, trackName, outputs, null, null, callback);
						}
					} else {
						trackStore.updateTrack(track.getId(), trackName,
								outputs, null, null, callback);
					}
				}
			}
		}

	}

	protected void showSaveError() {

		//Stop the progress indicator
		setSupportProgressBarIndeterminateVisibility(false);

		// Clearing the flag lets the user try again.
		saving = false;
		int messageId = isCreating() ? StringRes.cynevex_create_error : StringRes.cynevex_edit_error;
		Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
	}

	protected void onSaveSuccess(CynevexItem oldTrack, CynevexItem newTrack) {

		//Stop the progress indicator
		setSupportProgressBarIndeterminateVisibility(false);

		saving = false;
		// A new track is added to the category's CynevexTracks; an edited one has oldTrack swapped
		// for newTrack.
		CynevexTracks tracks = (CynevexTracks) application.getModule(moduleCategory);
		if (tracks != null) {
			if (isCreating()) {
				tracks.addTrack(newTrack);

			} else {
				tracks.replaceTrack(oldTrack, newTrack);
			}
		}

		application.updateModule(tracks);

		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Blank fields are skipped and the rest keep field order; with only the second and third
	 * filled, the result is a 2-element array holding those two values.
	 */
	private String[] collectOutputs() {
		String output1 = trimText(output1Field.getText());
		String output2 = trimText(output2Field.getText());
		String output3 = trimText(output3Field.getText());

		List<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(output1)) {
			list.add(output1);
		}
		if (!TextUtils.isEmpty(output2)) {
			list.add(output2);
		}
		if (!TextUtils.isEmpty(output3)) {
			list.add(output3);
		}

		return list.toArray(new String[list.size()]);
	}

	/**
	 * Removes leading and trailing space characters from the text.
	 * 
	 * @param text
	 *            the text to trim
	 * @return the trimmed text
	 */
	public String trimText(CharSequence text) {

		// Scans inward from both ends over ' ' only; "  ab " gives start 2 and end 4 and returns
		// "ab". Text without outer spaces, including empty text, returns toString unchanged, and
		// all-space text returns an empty string.
		int start = 0;
		int end = text.length();
		while (start < end && text.charAt(start) == ' ') {
			start++;
		}
		while (end > start && text.charAt(end - 1) == ' ') {
			end--;
		}
		if (start == 0 && end == text.length()) {
			return text.toString();
		}
		if (end == start) {
			return new String();
		}
		return text.toString().substring(start, end);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery and camera results share one path: the URI from the result, else the stored
		// imageUri, else a "data" bitmap extra. The image is rotated, corner-rounded and replaces
		// the icon, and imageId is cleared so save uploads the bitmap.
		Uri uri = null;
		if (requestCode == IdRes.cynevex_edit_icon_gallery_request
				|| requestCode == IdRes.cynevex_edit_icon_camera_request) {
			if (resultCode == RESULT_OK) {
				try {
					if (data != null) {
						uri = data.getData();
					}

					if (uri == null) {
						uri = imageUri;
					}

					Bitmap startBitmap = null;

					if (uri != null) {
						try {
							startBitmap = decodeScaledBitmap(uri, 66);

							try {
								int rotate = 0;
								// Camera images take their EXIF orientation from the file path;
								// other images take the MediaStore ORIENTATION column.
								if (requestCode == IdRes.cynevex_edit_icon_camera_request) {
									rotate = readExifRotation(getImagePath(uri));
								} else
									rotate = queryRotation(uri);
								if (rotate != 0) {
									startBitmap = rotateBitmap(startBitmap, rotate);
								}

							} catch (IOException e) {
								// keep the bitmap unrotated
							}
						} catch (IOException e) {
							// Any decode failure, including the FileNotFoundException from
							// decodeScaledBitmap, ends in the error toast below.
							startBitmap = null;
						}

					} else if (data != null) {
						Bundle extras = data.getExtras();
						if (extras != null) {
							startBitmap = (Bitmap) extras.get("data");
						} else {
							startBitmap = null;
						}

					} else {
						startBitmap = null;
					}

					if (startBitmap != null) {
						bitmap = roundCorners(startBitmap);
						imageView.setImageBitmap(bitmap);
						bitmapModified = true;
						imageId = null;

					} else {
						Toast.makeText(this, StringRes.cynevex_edit_retrieve_error_toast, Toast.LENGTH_SHORT).show();
					}
				} finally {
					// Runs on success and failure alike, so the image behind imageUri is removed
					// from disk and from the provider once it has been read.
					if (imageUri != null) {
						new File(getImagePath(imageUri)).delete();
						getContentResolver().delete(imageUri, "", new String[] {});
					}
					imageUri = null;
				}
			} else {
				// Cancelled result: the same cleanup, without reading the image.
				if (imageUri != null) {
					new File(getImagePath(imageUri)).delete();
					getContentResolver().delete(imageUri, "", new String[] {});
					imageUri = null;
				}
			}
		} else if (requestCode == IdRes.cynevex_edit_icon_cynevex_image_request) {
			if (resultCode == RESULT_OK) {
				// Internal image: the picked bitmap is shown and its name is kept as imageId, so
				// save refers to it by id instead of uploading pixels.
				bitmap = (Bitmap) data.getParcelableExtra("imageBitmap");
				imageView.setImageBitmap(bitmap);
				this.imageId = data.getStringExtra("imageName");
				bitmapModified = true;
			}

		}
	}

	private String getImagePath(Uri uri) {
		// Reads the file path from the DATA column of the first row for the URI.
		Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	private int readExifRotation(String imagePath) throws IOException {
		ExifInterface exif = new ExifInterface(imagePath);
		// A missing tag reads as -1; that, and any value without a case below, yields 0.
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
		int rotate = 0;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotate = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotate = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotate = 270;
			break;
		case ExifInterface.ORIENTATION_UNDEFINED:
			rotate = 0;
			break;
		}
		return rotate;
	}

	public int queryRotation(Uri contentUri) {
		String[] projection = new String[] { Images.ImageColumns.DATA, Images.ImageColumns.ORIENTATION };
		ContentResolver resolver = getContentResolver();
		// Returns 0 when the provider gives no cursor or no rows, otherwise the ORIENTATION column
		// in degrees.
		Cursor c = resolver.query(contentUri, projection, null, null, null);
		if (c == null) {
			return 0;
		}
		if (!c.moveToFirst()) {
			return 0;
		}
		return c.getInt(c.getColumnIndex(projection[1]));
	}

	public Bitmap rotateBitmap(Bitmap bitmap, float rotate) {
		Matrix m = new Matrix();
		m.postRotate(rotate);
		// A 90 or 270 degree turn swaps width and height in the returned bitmap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
	}

	/**
	 * Decodes twice: a bounds-only pass to read the size, then a sampled decode.
	 */
	public Bitmap decodeScaledBitmap(Uri uri, int maxSize) throws FileNotFoundException {

		InputStream in = getContentResolver().openInputStream(uri);

		BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
		boundsOptions.inJustDecodeBounds = true;

		boundsOptions.inDither = true;
		boundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

		BitmapFactory.decodeStream(in, null, boundsOptions);
		try {
			in.close();
		} catch (IOException e) {
		}

		// BitmapFactory reports -1 dimensions when the stream cannot be decoded. This exception is
		// an IOException, so the IOException handlers in onActivityResult catch it.
		if ((boundsOptions.outWidth == -1) || (boundsOptions.outHeight == -1))
			throw new FileNotFoundException("could not load bitmap");

		int originalSize = (boundsOptions.outHeight > boundsOptions.outWidth) ? boundsOptions.outHeight
				: boundsOptions.outWidth;
		// Integer division: a 1000 x 750 image gives 1000 / 66 = 15, pow2decide turns that into 8,
		// and the decoded bitmap is about 125 px on its long side.
		double ratio = (originalSize > maxSize) ? (originalSize / maxSize) : 1.0;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = pow2decide(ratio);
		bitmapOptions.inDither = true;
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

		in = getContentResolver().openInputStream(uri);

		// A fresh stream is needed because the bounds pass consumed the first one.
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, bitmapOptions);
		try {
			in.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	private static int pow2decide(double ratio) {
		// Largest power of two not above the floored ratio, so 15 gives 8 and 1.0 gives 1; the
		// zero check covers ratios below 1.
		int v = Integer.highestOneBit((int) Math.floor(ratio));
		if (v == 0)
			return 1;
		else
			return v;
	}

	public static Bitmap roundCorners(Bitmap bitmap) {

		// Paints an opaque rounded rectangle, then draws the source with SRC_IN, so source pixels
		// remain only inside the rectangle and the corners stay transparent; the corner radius is
		// a tenth of the width, 6.6 px for a 66 px icon.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// Only the alpha of this mask colour affects the result.
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = (float) (bitmap.getWidth() / 10.0);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

}
