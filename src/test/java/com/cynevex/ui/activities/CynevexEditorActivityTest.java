/*
 * Opens the item editor the way the keyboard does and checks what it saves. A real service with
 * its input view shows the Smiley pod. A track's create button or an item's edit popup sends an
 * Intent to ProxyActivity, and openEditor follows it to the editor. Results are read back from the
 * keyboard's tracks, the director and the editor's text. The icon test registers a media store
 * provider and two resolvable picker apps to feed a gallery picture and a camera shot through the
 * editor's chooser. Store, learner, popup and the editor's static editing flag are reset after
 * each test.
 */
package com.cynevex.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.InputMethodService;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cynevex.cynevex.CynevexWidget;
import com.cynevex.data.storage.StoreTestSupport;
import com.cynevex.ime.CynevexApplication;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.ime.R;
import com.cynevex.stubs.MediaStoreProvider;
import com.cynevex.textmanager.WerdLearner;
import com.cynevex.track.TrackCynevexWidget;
import com.cynevex.track.TrackWidget;
import com.cynevex.ui.views.PopupView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The item editor, opened from the keyboard's tracks as the program opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CynevexApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CynevexEditorActivityTest {
	private CynevexInputMethodService sims;
	private EditText editor;
	private View inputView;

	@Before
	public void startKeyboardOnTheSmileys() {
		sims = Robolectric.buildService(CynevexInputMethodService.class).create().get();
		// The first start comes before the view exists, so onStartInputView is skipped; the second
		// start, after setInputView, runs it and lays the view out.
		startInput(42);
		inputView = sims.onCreateInputView();
		sims.setInputView(inputView);
		startInput(42);
		// showPod opens the Smiley pod directly, without tapping its button.
		sims.getDirector().showPod("Smiley");
		idle();
	}

	@After
	public void resetSingletons() throws Exception {
		StoreTestSupport.reset(RuntimeEnvironment.getApplication());
		ReflectionHelpers.setStaticField(WerdLearner.class, "instance", null);
		PopupView.dismiss();
		// mEditing is static on the editor, so it is cleared for the next test.
		ReflectionHelpers.setStaticField(CynevexEditorActivity.class, "mEditing", false);
	}

	@Test
	public void itemCreatedFromTheTracksCreateButtonIsShownInTheTrackAndItsModuleComesBack() throws Exception {
		find(inputView, TrackWidget.class, null).findViewById(R.id.createButton).performClick();
		CynevexEditorActivity activity = openEditor();
		((EditText) activity.findViewById(R.id.edit_name)).setText("Grin");
		((EditText) activity.findViewById(R.id.edit_output1)).setText(":-D");
		save(activity);

		// The new item is in the shown track as soon as the save finishes.
		assertNotNull(find(inputView, TrackCynevexWidget.class, "Grin"));
		// The Emoticons module comes back on the next input start even after another pod was
		// shown.
		sims.getDirector().showPod("Greeting");
		startInput(42);
		assertEquals("Emoticons", sims.getDirector().getViewModule().getName());
		find(inputView, TrackCynevexWidget.class, "Grin").performClick();
		idle();
		// trim allows for spacing written around the output.
		assertEquals(":-D", editor.getText().toString().trim());
	}

	@Test
	public void editedItemOutputsItsNewText() throws Exception {
		find(inputView, TrackCynevexWidget.class, "Laugh").performLongClick();
		View popup = ((PopupWindow) ReflectionHelpers.getStaticField(PopupView.class, "mPopupWindow")).getContentView();
		popup.findViewById(R.id.edit_button).performClick();
		CynevexEditorActivity activity = openEditor();
		// The editor opens with the item's current name filled in; only the first output is
		// changed.
		assertEquals("Laugh", ((EditText) activity.findViewById(R.id.edit_name)).getText().toString());
		((EditText) activity.findViewById(R.id.edit_output0)).setText("LOL");
		save(activity);

		find(inputView, TrackCynevexWidget.class, "Laugh").performClick();
		idle();
		assertEquals("LOL", editor.getText().toString().trim());
	}

	@Test
	public void emptyItemIsRefusedAndCancelReturnsToTheKeyboard() throws Exception {
		find(inputView, TrackWidget.class, null).findViewById(R.id.createButton).performClick();
		CynevexEditorActivity activity = openEditor();
		((EditText) activity.findViewById(R.id.edit_name)).setText("Nothing");
		// With a name but no first output, the save is refused: the editor stays open and shows
		// the output0 error as a toast.
		activity.findViewById(R.id.edit_button_save).performClick();
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.editor_error_output0),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.edit_button_cancel).performClick();
		assertTrue(activity.isFinishing());
		// The director's field is read by reflection; a cancel still leaves the module the editor
		// came from to show on the next start.
		assertEquals("Emoticons", ReflectionHelpers.getField(sims.getDirector(), "moduleIdToShowOnNextStart"));
	}

	@Test
	public void iconFromTheGalleryAndFromTheCameraIsTurnedByItsOrientation() throws Exception {
		// A provider under the media store authority makes inserts and queries on image Uris work
		// in the test.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// Both Intents are made to resolve to an app so the chooser can offer them; choosing entry
		// 0 is then checked to be the gallery pick.
		offer(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "Gallery");
		offer(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "Camera");
		find(inputView, TrackWidget.class, null).findViewById(R.id.createButton).performClick();
		CynevexEditorActivity activity = openEditor();
		ShadowActivity shadow = shadowOf(activity);

		File picture = new File(activity.getCacheDir(), "gallery.jpg");
		// This file is upright in EXIF, so the 90-degree turn can come only from the media store
		// row's ORIENTATION column.
		writeJpeg(picture, ExifInterface.ORIENTATION_NORMAL);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, picture.getPath());
		row.put(MediaStore.Images.Media.ORIENTATION, 90);
		Uri galleryImage = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		serve(galleryImage, picture);
		ShadowActivity.IntentForResult pick = choose(activity, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryImage));
		// A 40 x 20 picture turned by 90 degrees becomes 20 wide and 40 high.
		assertIcon(activity, 20, 40);

		ShadowActivity.IntentForResult shot = choose(activity, 1);
		// The camera Intent names the Uri to write the shot to, and that Uri's DATA column gives
		// the file path.
		Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shotFile = new File(dataOf(activity, output));
		// Here the turn comes from the EXIF tag, 270 degrees, which also turns 40 x 20 into 20 x
		// 40.
		writeJpeg(shotFile, ExifInterface.ORIENTATION_ROTATE_270);
		serve(output, shotFile);
		// A null data Intent leaves the editor only the output Uri it supplied to find the shot.
		shadow.receiveResult(shot.intent, Activity.RESULT_OK, null);
		assertIcon(activity, 20, 40);
		// Once the icon is loaded, both the shot file and its row's DATA value are gone.
		assertFalse(shotFile.exists());
		assertEquals(null, dataOf(activity, output));
	}

	// ---------------------------------------------------------------- helpers

	/** Starts input on a new editor with this field id, as the host does when a field gets focus. */
	private void startInput(int fieldId) {
		editor = new EditText(RuntimeEnvironment.getApplication());
		EditorInfo info = new EditorInfo();
		// Setting the type and field id after onCreateInputConnection overwrites what the EditText
		// filled in.
		InputConnection ic = editor.onCreateInputConnection(info);
		info.inputType = InputType.TYPE_CLASS_TEXT;
		info.fieldId = fieldId;
		ReflectionHelpers.callInstanceMethod(InputMethodService.class, sims, "doStartInput",
				ClassParameter.from(InputConnection.class, ic), ClassParameter.from(EditorInfo.class, info),
				ClassParameter.from(boolean.class, false));
		if (inputView != null) {
			sims.onStartInputView(info, false);
			// The view is laid out again on each start, so tracks shown for the new field have
			// sizes.
			layout(inputView, 480, 800);
			idle();
		}
	}

	/** Follows the keyboard's Intent through ProxyActivity to the editor it starts. */
	private static CynevexEditorActivity openEditor() {
		// ProxyActivity starts the editor from the target extra and finishes itself, which the
		// next lines check.
		Intent proxyIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, proxyIntent).setup().get();
		assertTrue(proxy.isFinishing());
		Intent target = shadowOf(proxy).getNextStartedActivity();
		// setup() takes the editor through create, start and resume, so its views exist for the
		// test.
		return Robolectric.buildActivity(CynevexEditorActivity.class, target).setup().get();
	}

	/** Saves and waits for the save task, back on the keyboard. */
	private void save(CynevexEditorActivity activity) throws Exception {
		activity.findViewById(R.id.edit_button_save).performClick();
		// Up to 300 rounds of idling plus 10 ms, about three seconds, for the save task to finish
		// the editor.
		for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(activity.isFinishing());
		// Lays the keyboard out again after the save has changed its tracks.
		layout(inputView, 480, 800);
	}

	private static void offer(Intent intent, String label) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		// The package name is built from the label: Gallery gives com.example.gallery with the
		// activity com.example.gallery.Main.
		app.activityInfo.packageName = "com.example." + label.toLowerCase();
		app.activityInfo.name = app.activityInfo.packageName + ".Main";
		app.activityInfo.applicationInfo = new ApplicationInfo();
		app.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
	}

	/** Taps the icon, then the chooser's entry, and returns what the editor started for a result. */
	private static ShadowActivity.IntentForResult choose(CynevexEditorActivity activity, int entry) {
		activity.findViewById(R.id.edit_cynevex_icon).performClick();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		// The entry index is passed as both position and id, so the entry is picked by its place
		// in the list.
		chooser.getListView().performItemClick(null, entry, entry);
		idle();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** A 40 x 20 picture, as a camera writes it, with this EXIF orientation. */
	private static void writeJpeg(File file, int orientation) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
	}

	/** The picture's bytes, as the media store hands them to a reader of its content Uri. */
	private static void serve(Uri image, File file) {
		// Opening an input stream on this Uri reads the file, and each open gets a new stream.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(image, () -> {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				throw new AssertionError(e);
			}
		});
	}

	private static String dataOf(Activity activity, Uri image) {
		android.database.Cursor c = activity.getContentResolver().query(image,
				new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		// Null when the query finds no row, as after the shot's row is gone.
		String data = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return data;
	}

	private static void assertIcon(CynevexEditorActivity activity, int width, int height) {
		// Reads the bitmap the editor put into its icon ImageView.
		Bitmap icon = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.edit_cynevex_icon)).getDrawable())
				.getBitmap();
		assertEquals(width, icon.getWidth());
		assertEquals(height, icon.getHeight());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void layout(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
	}

	/** The first shown view of the class whose label (or, with null, any) matches. */
	private static View find(View v, Class<?> type, String label) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// Only a CynevexWidget's label is compared here, so a search with a label never matches
		// any other view type.
		if (type.isInstance(v) && (label == null || (v instanceof CynevexWidget && label.equals(((CynevexWidget) v).getLabel()))))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), type, label);
				if (found != null)
					return found;
			}
		return null;
	}
}

