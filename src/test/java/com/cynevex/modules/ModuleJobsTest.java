/*
 * Drives the keyboard's modules end to end on Robolectric. Each test builds the real input method
 * service, starts input on a fresh EditText through the hidden doStartInput, and creates and lays
 * out the input view. It then taps, long-presses and swipes views found by class, label, content
 * description or tag. Results are read from the editor's text, the service's director and the
 * object store. Because completions and store writes show up later, await and assertCompletions
 * poll by idling the main looper and sleeping, and static singletons and the popup are reset after
 * each test.
 */
package com.cynevex.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cynevex.cynevex.CynevexParcelable;
import com.cynevex.cynevex.CynevexWidget;
import com.cynevex.data.storage.ObjectStore;
import com.cynevex.data.storage.db.DBAdapter;
import com.cynevex.ime.CynevexApplication;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.ime.R;
import com.cynevex.modules.calendar.CynevexDateFormat;
import com.cynevex.modules.clock.ClockView;
import com.cynevex.textmanager.WerdLearner;
import com.cynevex.track.TrackCynevexWidget;
import com.cynevex.track.TrackWidget;
import com.cynevex.track.TracksContainer;
import com.cynevex.ui.activities.CynevexEditorActivity;
import com.cynevex.ui.activities.ProxyActivity;
import com.cynevex.ui.views.GreetingsImageView;
import com.cynevex.ui.views.PopupView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

/** The modules the keyboard shows, driven through the service's own input view on the shipped store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CynevexApplication.class)
public class ModuleJobsTest {
	/**
	 * The service under test, built once per test in startKeyboard and used by every helper.
	 */
	private CynevexInputMethodService sims;
	/**
	 * The field the keyboard writes into; startInput replaces it, so text() reads the field most
	 * recently started.
	 */
	private EditText editor;
	/**
	 * Null until startKeyboard creates it, which is how startInput knows whether the input view
	 * must be restarted too.
	 */
	private View inputView;

	@Before
	public void startKeyboard() {
		sims = Robolectric.buildService(CynevexInputMethodService.class).create().get();
		// Input starts before the view exists, so this call skips the onStartInputView branch; the
		// next lines create the view and start it explicitly.
		startInput(InputType.TYPE_CLASS_TEXT, 42);
		inputView = sims.onCreateInputView();
		sims.setInputView(inputView);
		sims.onStartInputView(editorInfo, false);
		// Gives the view tree measured sizes and positions, which the touch coordinates and the
		// label-width check rely on.
		layout(inputView, 480, 800);
		// Runs whatever start-up posted to the main looper before the test begins.
		idle();
	}

	/**
	 * Kept so startKeyboard can hand onStartInputView the same EditorInfo that doStartInput
	 * received.
	 */
	private EditorInfo editorInfo;

	/** Starts input on a new editor of the given type, as the host does when a field gets focus. */
	private void startInput(int inputType, int fieldId) {
		// A new EditText per call gives each field its own empty text.
		editor = new EditText(RuntimeEnvironment.getApplication());
		editorInfo = new EditorInfo();
		// The type and field id are set after onCreateInputConnection, so they overwrite whatever
		// the EditText filled into the EditorInfo.
		InputConnection ic = editor.onCreateInputConnection(editorInfo);
		editorInfo.inputType = inputType;
		editorInfo.fieldId = fieldId;
		editorInfo.packageName = "com.example.editor";
		// doStartInput is hidden, so it is reached through reflection on InputMethodService, where
		// it is declared; false marks a fresh start rather than a restart.
		ReflectionHelpers.callInstanceMethod(InputMethodService.class, sims, "doStartInput",
				ClassParameter.from(InputConnection.class, ic), ClassParameter.from(EditorInfo.class, editorInfo),
				ClassParameter.from(boolean.class, false));
		// Once the view exists, a field change also has to restart it so the completion bar
		// follows the new field's type.
		if (inputView != null) {
			sims.onStartInputView(editorInfo, false);
			idle();
		}
	}

	@After
	public void resetSingletons() {
		// These singletons outlive a test; clearing them makes the next test open the database,
		// store and learner anew.
		ReflectionHelpers.setStaticField(DBAdapter.class, "mDBAdapter", null);
		ReflectionHelpers.setStaticField(ObjectStore.class, "instance", null);
		ReflectionHelpers.setStaticField(WerdLearner.class, "instance", null);
		// Closes any item popup a long-press opened, since its window is held in a static field.
		PopupView.dismiss();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void completionTapReplacesTheComposingWord() throws Exception {
		// The first completions arrive later, so the test waits for one of them before typing.
		await(() -> find(inputView, CompletionWidget.class, "what"));
		layout(inputView, 480, 800); // the bar as shown before typing
		key("H").performClick();
		key("E").performClick();
		assertEquals("he", text());
		// Typing h and e should bring hello among the completions; await keeps idling until that
		// widget is shown and returns it.
		View hello = await(() -> find(inputView, CompletionWidget.class, "hello"));
		layout(inputView, 480, 800);
		for (CynevexWidget widget : shownCompletions()) { // a shown completion's word fits its label
			TextView label = (TextView) find(widget, TextView.class, null);
			// Compares the label's laid-out width with the measured text width, which is why this
			// test runs in the native graphics mode.
			assertTrue(label.getText() + " " + label.getWidth(),
					label.getWidth() >= label.getPaint().measureText(label.getText().toString()));
		}
		hello.performClick();
		idle();
		// trim allows for a separator the completion may add after the word.
		assertEquals("hello", text().trim());
	}

	@Test
	public void completionBarShowsTheFixedTrackOfTheFieldAndKeyboardAndHidesOnRequest() throws Exception {
		// assertCompletions polls, because the bar fills in after the field starts.
		assertCompletions(Arrays.asList("I", "the", "you", "and", "to", "it", "is", "what"));
		// The numeric keyboard is reached by its accessibility description, and the bar changes
		// without a new field.
		byDescription(inputView, sims.getString(R.string.accessibility_keyboard_show_numeric)).performClick();
		assertCompletions(Arrays.asList("0", "1", "2", "10", "100", "%", "+"));
		// A new field id with the URI variation starts input again, and the bar follows the new
		// field's type.
		startInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, 43);
		assertCompletions(Arrays.asList("www.", ".com", "http://", ".org", ".net", "/"));
		startInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, 44);
		// With the no-suggestions flag the bar must not be shown; find returns null when the bar
		// is hidden or absent.
		assertTrue(find(inputView, CompletionBar.class, null) == null);
	}

	@Test
	public void greetingKeyPicksGreetingOrSignoffByTheTextAndASyntaxItemOpensItsModule() throws Exception {
		// With the editor empty, the greetings key opens the Greeting module.
		find(inputView, GreetingsImageView.class, null).performClick();
		idle();
		assertEquals("Greeting", sims.getDirector().getViewModule().getName());
		// The syntax item labelled bye switches to the Signoff module without writing any text, as
		// the empty editor then shows.
		find(inputView, com.cynevex.track.syntax.SyntaxCynevexWidget.class, "bye").performClick();
		idle();
		assertEquals("Signoff", sims.getDirector().getViewModule().getName());
		assertEquals("", text());

		// After a space and an H the editor holds text, and the same greetings key now gives
		// Signoff.
		inputView.findViewById(R.id.key_space).performClick();
		key("H").performClick();
		find(inputView, GreetingsImageView.class, null).performClick();
		idle();
		assertEquals("Signoff", sims.getDirector().getViewModule().getName());
	}

	@Test
	public void everyPodShowsItsModuleWithItemsAndASyntaxBar() throws Exception {
		// These pods open a module view that holds both track items and a syntax bar.
		for (String pod : new String[] {"Greetings", "Smiley", "Pressure", "MyPod"}) {
			byDescription(inputView, pod).performClick();
			idle();
			View module = sims.getDirector().getViewModule().getView();
			assertNotNull(pod, find(module, TrackCynevexWidget.class, null));
			assertNotNull(pod, find(module, com.cynevex.track.syntax.SyntaxCynevexWidget.class, null));
		}
		// Clock and Calendar open a slider in a popup window instead, so the syntax bar is looked
		// for in that window's content.
		for (String pod : new String[] {"Clock", "Calendar"}) {
			byDescription(inputView, pod).performClick();
			idle();
			assertTrue(pod, sims.getDirector().sliderOnDisplay());
			assertNotNull(pod, find(sliderView(), com.cynevex.track.syntax.SyntaxCynevexWidget.class, null));
		}
	}

	@Test
	public void podOpensItsModuleAndItemTapsOutputAndCycleTheirTexts() throws Exception {
		byDescription(inputView, "Smiley").performClick();
		idle();
		assertEquals("Emoticons", sims.getDirector().getViewModule().getName());
		View smile = find(inputView, TrackCynevexWidget.class, "Smile");
		// Each tap on the same item moves on to its next text and replaces the last one: the first
		// tap gives :) and the second :-).
		smile.performClick();
		assertEquals(":)", text());
		smile.performClick();
		assertEquals(":-)", text());
	}

	@Test
	public void anItemUsedBringsInItsRulesTrackAndAFlingTheModulesThirdTrack() throws Exception {
		byDescription(inputView, "Smiley").performClick();
		idle();
		// The container shows two tracks at once; shownTracks reads the current child of each
		// flipper.
		TracksContainer tracks = (TracksContainer) find(inputView, TracksContainer.class, null);
		assertEquals(Arrays.asList("Smileys", "Faces"), shownTracks(tracks));
		find(tracks, TrackCynevexWidget.class, "Smile").performClick(); // rule Smileys=Hearts
		assertEquals(Arrays.asList("Smileys", "Hearts"), shownTracks(tracks));

		// reset brings back the module's starting pair of tracks before the fling.
		tracks.reset();
		assertEquals(Arrays.asList("Smileys", "Faces"), shownTracks(tracks));
		long t = SystemClock.uptimeMillis();
		// A drag to the left from x 400 to x 60 within 40 ms counts as a fling, which moves the
		// module's third track into the second slot.
		tracks.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 30, 0));
		tracks.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 30, 0));
		tracks.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60, 30, 0));
		idle();
		assertEquals("Hearts", shownTracks(tracks).get(1));
	}

	/** The names of the tracks the container's two slots show, top first. */
	private static List<String> shownTracks(View v) {
		// Searches depth first in child order; a flipper whose current view is not a TrackWidget
		// is searched like any other group.
		List<String> names = new ArrayList<String>();
		if (v instanceof ViewFlipper && ((ViewFlipper) v).getCurrentView() instanceof TrackWidget)
			names.add(((TrackWidget) ((ViewFlipper) v).getCurrentView()).getTrack().getName());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				names.addAll(shownTracks(((ViewGroup) v).getChildAt(i)));
		return names;
	}

	@Test
	public void moveAndRemoveChangeTheTrackInTheStore() throws Exception {
		byDescription(inputView, "Smiley").performClick();
		idle();
		// The long-press opens the item's popup, whose window is read by reflection from
		// PopupView's static field.
		find(inputView, TrackCynevexWidget.class, "Smile").performLongClick();
		View popup = ((PopupWindow) ReflectionHelpers.getStaticField(PopupView.class, "mPopupWindow")).getContentView();
		// Smile has id 113; moving it right puts it after 114, the item that followed it.
		popup.findViewById(R.id.right_button).performClick();
		final ObjectStore store = ObjectStore.getInstance(sims);
		// While the store rewrites the track's items, a read finds no track.
		await(() -> {
			com.cynevex.track.Track smileys = store.getTrack("Smileys");
			return smileys != null && smileys.getSiines().equals(Arrays.asList(114L, 113L, 115L, 116L)) ? "" : null;
		});

		popup.findViewById(R.id.remove_button).performClick();
		// Removing asks for confirmation, and the positive button carries it out.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList(114L, 115L, 116L), store.getTrack("Smileys").getSiines());
		// The item also leaves the shown track, not only the store.
		assertTrue(find(inputView, TrackCynevexWidget.class, "Smile") == null);
	}

	@Test
	public void createAndEditStartTheItemEditorThroughTheProxy() throws Exception {
		byDescription(inputView, "Smiley").performClick();
		idle();
		View smileys = find(inputView, com.cynevex.track.TrackWidget.class, null);
		// The create button sends action 0 with indexInTrack 4, the slot after the track's four
		// items.
		smileys.findViewById(R.id.createButton).performClick();
		Intent create = editorIntent();
		assertEquals(0, create.getIntExtra("action", -1));
		assertEquals("Smileys", create.getStringExtra("trackName"));
		assertEquals("Emoticons", create.getStringExtra("moduleId"));
		assertEquals(4, create.getIntExtra("indexInTrack", -1));
		assertEquals("Emoticons.Smileys.1",
				((CynevexParcelable) create.getParcelableExtra("baseCynevex")).getCynevex().getCategory());

		find(inputView, TrackCynevexWidget.class, "Laugh").performLongClick();
		View popup = ((PopupWindow) ReflectionHelpers.getStaticField(PopupView.class, "mPopupWindow")).getContentView();
		// Editing Laugh sends action 1 with Laugh's position in the track, which is 1.
		popup.findViewById(R.id.edit_button).performClick();
		Intent edit = editorIntent();
		assertEquals(1, edit.getIntExtra("action", -1));
		assertEquals(1, edit.getIntExtra("indexInTrack", -1));
	}

	/** The editor Intent the keyboard last sent through ProxyActivity. */
	private Intent editorIntent() {
		// The keyboard starts ProxyActivity from the application context, so the Intent is taken
		// from the application's shadow; the editor's own Intent is carried inside it as the
		// target extra.
		Intent proxy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ProxyActivity.class.getName(), proxy.getComponent().getClassName());
		Intent target = proxy.getParcelableExtra("target");
		assertEquals(CynevexEditorActivity.class.getName(), target.getComponent().getClassName());
		return target;
	}

	@Test
	public void clockOutputsATimePhraseWhenDismissed() throws Exception {
		byDescription(inputView, "Clock").performClick();
		idle();
		// The clock is laid out at its measured size and drawn once on an offscreen bitmap before
		// any touch reaches it.
		ClockView clock = (ClockView) find(sliderView(), ClockView.class, null);
		layout(clock, clock.getMeasuredWidth(), clock.getMeasuredHeight());
		clock.draw(new Canvas(Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888)));
		// c is the centre and the radius is half the width, so the touches are fractions of that
		// radius from the centre; for a width of 300, c and r are 150 and the hour touch lands at
		// (277.5, 150).
		float c = clock.getWidth() / 2f, r = c;
		touch(clock, c + r * 0.85f, c);        // hour ring at 3 o'clock
		touch(clock, c, c + r * 0.5f);         // minute ring at 6: 30 minutes
		touch(clock, c + r * 0.15f, c);        // right half of the centre: PM
		// The space key dismisses the slider, and that is when the clock writes its phrase.
		inputView.findViewById(R.id.key_space).performClick();
		idle();
		Resources res = sims.getResources();
		// The expected text is built from the same format and afternoon-modifier resources, with
		// hour 3 and minute 30.
		String phrase = String.format(res.getString(R.string.clock_hourminute_plural_format), 3, 30,
				res.getString(R.string.clock_modifier_afternoon));
		assertEquals(phrase, text().trim());
	}

	@Test
	public void calendarOutputsADatePhraseWhenDismissed() throws Exception {
		byDescription(inputView, "Calendar").performClick();
		idle();
		// Day cells are found by tag; 15 is boxed to an Integer, and findTagged compares with
		// equals.
		View day15 = findTagged(sliderView(), 15);
		day15.performClick();
		inputView.findViewById(R.id.key_space).performClick();
		idle();
		// The expected date is today with the day of month set to 15, formatted with the first
		// pattern in the calendar format list.
		GregorianCalendar date = new GregorianCalendar();
		date.set(java.util.Calendar.DAY_OF_MONTH, 15);
		String phrase = new CynevexDateFormat(sims).format(
				sims.getResources().getStringArray(R.array.calendar_date_format_list)[0], date);
		assertEquals(phrase, text().trim());
	}

	@Test
	public void swipeSwitchesKeyboards() throws Exception {
		// The keyboard starts on the qwerty module, and the cast fails if it does not.
		QwertyModule qwerty = (QwertyModule) sims.getDirector().getViewModule();
		View module = qwerty.getView();
		long t = SystemClock.uptimeMillis();
		// The swipe runs along the module's vertical middle, from x 400 to x 60.
		float y = module.getHeight() / 2f;
		module.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
		module.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, y, 0));
		module.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60, y, 0));
		idle();
		// A horizontal swipe switches to the keyboard with id R.raw.keyboard_3rd and types
		// nothing.
		assertEquals(R.raw.keyboard_3rd, qwerty.getCurrentKeyboard().getId());
		assertEquals("", text());
	}

	// ---------------------------------------------------------------- helpers

	/** Waits for the completion bar's worker to show these labels. */
	private void assertCompletions(List<String> expected) throws Exception {
		// Up to 300 rounds of idling plus a 10 ms sleep, about three seconds, before the final
		// assertion reports any difference.
		for (int i = 0; i < 300 && !expected.equals(completions()); i++) {
			idle();
			Thread.sleep(10);
		}
		assertEquals(expected, completions());
	}

	/** The labels of the completion bar's shown widgets. */
	private List<String> completions() {
		List<String> labels = new ArrayList<String>();
		for (CynevexWidget widget : shownCompletions())
			labels.add(widget.getLabel());
		return labels;
	}

	/** The completion bar's shown widgets. */
	private List<CynevexWidget> shownCompletions() {
		List<CynevexWidget> shown = new ArrayList<CynevexWidget>();
		// The bar's first child is taken as the group of widgets; widgets hidden in it are left
		// out.
		View bar = find(inputView, CompletionBar.class, null);
		ViewGroup widgets = (ViewGroup) ((ViewGroup) bar).getChildAt(0);
		for (int i = 0; i < widgets.getChildCount(); i++)
			if (widgets.getChildAt(i).getVisibility() == View.VISIBLE)
				shown.add((CynevexWidget) widgets.getChildAt(i));
		return shown;
	}

	private String text() {
		return editor.getText().toString();
	}

	private static void idle() {
		// Runs every task due on the main looper; work on other threads is not waited for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void layout(View v, int w, int h) {
		// The width is fixed exactly, while the height may shrink to what the content needs, up to
		// h.
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
	}

	private static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 10 ms apart make a tap at (x, y) in the view's own
		// coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Runs the main looper until the worker threads (completion lookups, store writes) are done. */
	private static <T> T await(Callable<T> probe) throws Exception {
		// The probe returns null for "not yet"; the first non-null value is returned so callers
		// can get a view back, and 300 rounds of 10 ms give about three seconds.
		for (int i = 0; i < 300; i++) {
			idle();
			T result = probe.call();
			if (result != null)
				return result;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	private View sliderView() {
		// The latest popup window the application opened, which is where Clock and Calendar show
		// their sliders.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(window);
		return window.getContentView();
	}

	private View key(String label) {
		// A missing key fails here, with its label as the message.
		View keyView = find(inputView, com.cynevex.keyboard.DefaultKey.DefaultKeyView.class, label);
		assertNotNull(label, keyView);
		return keyView;
	}

	/** The first shown view of the class whose label (or, with null, any) matches. */
	private static View find(View v, Class<?> type, String label) {
		// A hidden view is skipped together with its whole subtree, and the search is depth first,
		// so the first visible match in child order wins.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (type.isInstance(v) && (label == null || label.equals(labelOf(v))))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), type, label);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * A CynevexWidget's own label comes first, then a TextView's text; otherwise the first
	 * non-empty label among a group's children, searched depth first.
	 */
	private static String labelOf(View v) {
		if (v instanceof CynevexWidget)
			return ((CynevexWidget) v).getLabel();
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String label = labelOf(((ViewGroup) v).getChildAt(i));
				if (label != null && label.length() > 0)
					return label;
			}
		return null;
	}

	private static View byDescription(View v, String description) {
		// Unlike find, this search also visits hidden views; a null description compares as the
		// empty string.
		if (description.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byDescription(((ViewGroup) v).getChildAt(i), description);
				if (found != null)
					return found;
			}
		return null;
	}

	private static View findTagged(View v, Object tag) {
		// Calling equals on the tag means a view with no tag never matches.
		if (tag.equals(v.getTag()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findTagged(((ViewGroup) v).getChildAt(i), tag);
				if (found != null)
					return found;
			}
		return null;
	}
}
