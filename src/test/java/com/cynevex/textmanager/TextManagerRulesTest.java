/*
 * Checks how the text manager writes into a real EditText. Key characters build a word, and track
 * words are spaced from the word before and cycle their texts on repeated taps. A space corrects
 * and learns the typed word. Each test builds a new service, starts input on it through the hidden
 * doStartInput, and hands the service to a fresh TextManager.
 */
package com.cynevex.textmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.cynevex.cynevex.WerdDBManager;
import com.cynevex.data.storage.db.DBAdapter;
import com.cynevex.ime.CynevexInputMethodService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The text manager's rules for words typed on the keys and for tapped track words.
 */
@RunWith(RobolectricTestRunner.class)
public class TextManagerRulesTest {

    private TextManager textManager;
    private EditText editor;

    /** A key or track word giving its texts in turn. */
    private static final class Texts implements CynevexConnection {
        /**
         * With two texts, repeated incrementIndex calls give the indexes 0, 1, 0, because the
         * index wraps modulo the array length.
         */
        private final String[] texts;
        private int index;

        Texts(String... texts) {
            this.texts = texts;
        }

        @Override public String getText() { return texts[index]; }
        @Override public void incrementIndex() { index = (index + 1) % texts.length; }
        @Override public void reset() { index = 0; }
    }

    @Before
    public void startInput() {
        // The learner keeps the store manager it was first given; a new test gets a new store.
        ReflectionHelpers.setStaticField(WerdLearner.class, "instance", null);
        CynevexInputMethodService ims = Robolectric.buildService(CynevexInputMethodService.class).create().get();
        editor = new EditText(ims);
        EditorInfo info = new EditorInfo();
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(ims, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        // Built after input has started on the editor, so the service already holds that editor's
        // connection.
        textManager = new TextManager(ims);
    }

    private void type(String word) {
        for (char c : word.toCharArray()) {
            // Each character is a single-text connection of its own, like one key press.
            textManager.onCharacter(new Texts(String.valueOf(c)));
        }
    }

    @Test
    public void trackWordTappedAgainCyclesItsTextsAndIsSpacedFromTheWordBefore() {
        type("well");
        Texts greeting = new Texts("hello", "hi");
        textManager.onClick(greeting);
        assertEquals("well hello", editor.getText().toString());
        // A second tap on the same object replaces hello with hi instead of adding another word.
        textManager.onClick(greeting);
        assertEquals("well hi", editor.getText().toString());
        // A punctuation text is joined to the word without a space.
        textManager.onClick(new Texts("!"));
        assertEquals("well hi!", editor.getText().toString());
    }

    @Test
    public void spaceCorrectsAndLearnsTheTypedWord() throws Exception {
        type("teh");
        // teh is written as the before the space, while zork stays as typed.
        textManager.onSpace(true);
        type("zork");
        textManager.onSpace(true);
        assertEquals("the zork ", editor.getText().toString());

        WerdDBManager werds = new WerdDBManager(DBAdapter.getDBAdapterInstance(editor.getContext()));
        // The learned word can reach the database later, so the check polls up to 50 times at 20
        // ms, about one second.
        for (int i = 0; i < 50 && !werds.werdExists("zork"); i++) Thread.sleep(20);
        assertTrue(werds.werdExists("zork"));
    }
}
