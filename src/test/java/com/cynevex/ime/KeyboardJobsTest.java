/*
 * Drives CynevexInputMethodService the way the framework would. The editor's input connection and
 * EditorInfo go to the service, and its input view is created once and started. Keys are then
 * pressed with real touch events at their centres, after a layout fixed at 480 pixels wide. A
 * wrapper around the connection records the key codes sent and the editor actions performed, and
 * the editor's text shows what was typed. The main looper is idled after each step because the
 * keyboard's work and popups are posted there. PopupView is static, so its popup is dismissed
 * after each test.
 */
package com.cynevex.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynevex.modules.QwertyModule;
import com.cynevex.ui.views.PopupView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard's jobs, through the service's own input view on an editor.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardJobsTest {

    private CynevexInputMethodService ims;
    private View inputView;
    private EditText editor;
    /**
     * Key codes of the ACTION_DOWN events the service sends, in order.
     */
    private final List<Integer> keyCodesSent = new ArrayList<Integer>();
    /**
     * Editor actions the service performs, in order.
     */
    private final List<Integer> editorActions = new ArrayList<Integer>();

    @Before
    public void startKeyboardOnEditor() {
        ims = Robolectric.buildService(CynevexInputMethodService.class).create().get();
        editor = new EditText(ims);
        // Gives the editor a field id, which startInput passes on in EditorInfo.
        editor.setId(7);
        startInput(EditorInfo.TYPE_CLASS_TEXT);
    }

    @After
    public void closePopups() {
        PopupView.dismiss();
    }

    /** As the framework does: the editor's connection is handed to the service, then its input view is made and started. */
    private void startInput(int inputType) {
        editor.setInputType(inputType);
        EditorInfo info = new EditorInfo();
        InputConnection connection = new InputConnectionWrapper(editor.onCreateInputConnection(info), false) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) keyCodesSent.add(event.getKeyCode());
                return super.sendKeyEvent(event);
            }

            @Override
            public boolean performEditorAction(int editorAction) {
                editorActions.add(editorAction);
                return super.performEditorAction(editorAction);
            }
        };
        info.fieldId = editor.getId();
        // doStartInput is not public, so it is called by reflection with the connection, the
        // EditorInfo and false for restarting, as the framework would call it.
        ReflectionHelpers.callInstanceMethod(ims, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        // The input view is created only once; later calls reuse it and only start it again on the
        // new field.
        if (inputView == null) {
            inputView = ims.onCreateInputView();
        }
        ims.onStartInputView(info, false);
        // Lets the posted start work finish before keys are looked up.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String typed() {
        return editor.getText().toString();
    }

    /** The key of the shown keyboard whose caption or description is the given text. */
    private static View key(View root, String text) {
        View found = find(root, text);
        assertNotNull("no key " + text, found);
        return found;
    }

    /**
     * A depth-first search that skips hidden views and their children; a content-description match
     * returns that view, and a label match returns the label's grandparent key.
     */
    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (text.equals(String.valueOf(v.getContentDescription()))) return v;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (View) v.getParent().getParent(); // label -> key content -> key
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = find(group.getChildAt(i), text);
                if (child != null) return child;
            }
        }
        return null;
    }

    /**
     * Presses each key in turn with no hold, so each press is a plain tap.
     */
    private void tap(String... texts) {
        for (String text : texts) {
            press(key(inputView, text), 0);
        }
    }

    private void longPress(String text) {
        // Holds 100 ms past the platform's long-press timeout, so the long press is sure to fire.
        press(key(inputView, text), ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** A finger on the key's centre, held for the given time, as the keyboard's touch handling gets it. */
    private void press(View key, long holdMillis) {
        // Measuring and laying out at 480 pixels wide gives the keys real positions; without this
        // every size is zero and each touch lands at 0,0.
        inputView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        inputView.layout(0, 0, 480, inputView.getMeasuredHeight());
        float x = key.getWidth() / 2f, y = key.getHeight() / 2f;
        // Adds each ancestor's offset up to the input view, turning the key's centre into the
        // input-view coordinates that dispatchTouchEvent expects.
        for (View v = key; v != inputView; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        long down = SystemClock.uptimeMillis();
        inputView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the main looper clock by the hold time, so delayed long-press callbacks run
        // before the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        inputView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private View baseBarKey(int id) {
        return inputView.findViewById(id);
    }

    /**
     * Fails unless a popup is showing; the popup window is a static field of PopupView, read by
     * reflection.
     */
    private View popupContent() {
        assertTrue(PopupView.isShowing());
        PopupWindow popup = ReflectionHelpers.getStaticField(PopupView.class, "mPopupWindow");
        return popup.getContentView();
    }

    @Test
    public void inputViewHoldsLetterKeyboardAndBaseBar() {
        // After the start, the view module is the Qwerty module showing the main letter keyboard.
        QwertyModule qwerty = (QwertyModule) ims.getDirector().getViewModule();
        assertEquals(R.raw.keyboard_main, qwerty.getCurrentKeyboard().getId());
        assertNotNull(key(inputView, "Q"));
        assertNotNull(key(inputView, "M"));
        // Base bar keys are found by id, not by label.
        for (int id : new int[] { R.id.left, R.id.key_comma, R.id.key_space, R.id.key_fullstop, R.id.key_delete, R.id.key_return }) {
            assertNotNull(baseBarKey(id));
        }
    }

    @Test
    public void lettersAndLongPressedCapitalsReachTheEditor() {
        // Taps type lower case and a held letter types its capital, so holding H, tapping E and Y,
        // then holding Y gives "HeyY".
        longPress("H");
        tap("E", "Y");
        // A long press on the key just typed adds its capital rather than replacing the letter.
        longPress("Y");
        assertEquals("HeyY", typed());
    }

    @Test
    public void deleteRemovesTheCharacterBeforeTheCursor() {
        tap("A", "B");
        View delete = baseBarKey(R.id.key_delete);
        // The delete key gets its own down and up events at its screen centre, rather than going
        // through press.
        touch(delete, MotionEvent.ACTION_DOWN);
        touch(delete, MotionEvent.ACTION_UP);
        // Of "ab", only the b before the cursor is removed.
        assertEquals("a", typed());
    }

    /**
     * Sends one touch event of the given action to the view at its on-screen centre, then idles
     * the main looper.
     */
    private void touch(View v, int action) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    @Test
    public void spaceEndsTheWordAndBringsTheKeyboardBack() {
        tap("H", "I");
        // Space is clicked directly; "hi", a space, then "o" gives "hi o".
        baseBarKey(R.id.key_space).performClick();
        idle();
        tap("O");
        assertEquals("hi o", typed());

        // With another module shown, space must switch back to the Qwerty module.
        ims.getDirector().showModule("Greeting");
        idle();
        assertTrue(!(ims.getDirector().getViewModule() instanceof QwertyModule));
        baseBarKey(R.id.key_space).performClick();
        idle();
        assertTrue(ims.getDirector().getViewModule() instanceof QwertyModule);
    }

    @Test
    public void enterSendsANewLineOrTheEditorAction() {
        // In a multi-line field, return must send KEYCODE_ENTER as a key event.
        startInput(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
        baseBarKey(R.id.key_return).performClick();
        assertEquals(Integer.valueOf(KeyEvent.KEYCODE_ENTER), keyCodesSent.get(0));

        // In a single-line field with a search action, return must perform that action instead;
        // the new id gives the second start a different fieldId.
        editor.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editor.setId(8);
        startInput(EditorInfo.TYPE_CLASS_TEXT);
        baseBarKey(R.id.key_return).performClick();
        assertEquals(Integer.valueOf(EditorInfo.IME_ACTION_SEARCH), editorActions.get(0));
    }

    @Test
    public void numericAndThirdKeyboardsOpenAndType() {
        QwertyModule qwerty = (QwertyModule) ims.getDirector().getViewModule();
        // The keyboard-switch keys are found by their accessibility descriptions, and each switch
        // is checked by the current keyboard's raw id. Typing carries over between keyboards, so
        // "1", "2" and "(" give "12(".
        tap(ims.getString(R.string.accessibility_keyboard_show_numeric));
        assertEquals(R.raw.keyboard_numeric, qwerty.getCurrentKeyboard().getId());
        tap("1", "2");
        tap(ims.getString(R.string.accessibility_keyboard_show_extra));
        assertEquals(R.raw.keyboard_3rd, qwerty.getCurrentKeyboard().getId());
        tap("(");
        assertEquals("12(", typed());
    }

    @Test
    public void longPressOnAccentedLetterOpensCapsPopupThatTypes() {
        // Holding E opens the caps popup of accented letters, and tapping é types it.
        longPress("E");
        View popup = popupContent();
        key(popup, "é").performClick();
        idle();
        assertEquals("é", typed());
        // The popup's x key closes it.
        key(popup, "x").performClick();
        assertTrue(!PopupView.isShowing());
    }

    @Test
    public void longPressOnFullStopOpensPunctuationPopupThatTypes() {
        // The full stop's popup is opened by a long click on the view itself rather than by a
        // timed touch.
        baseBarKey(R.id.key_fullstop).performLongClick();
        idle();
        View popup = popupContent();
        key(popup, "?").performClick();
        idle();
        assertEquals("?", typed());
    }
}
