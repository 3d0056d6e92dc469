/*
 * Builds a Keyboard from a raw XML resource by streaming it through a SAX parser, with this
 * handler's fields holding whatever element is currently open. startElement creates the keyboard,
 * row, key, label list or output list and records their attributes, characters keeps the latest
 * text, and endElement attaches each finished child to its parent and clears the field. Labels and
 * outputs are stored under the state set by the enclosing state element, and text elements feed
 * whichever label or output list was opened last. parseKeyboardFromXml drives one parse and
 * returns the keyboard it built, so an instance holds parse state and should run one parse at a
 * time.
 */
package com.cynevex.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.actions.KeyAction;
import com.cynevex.keyboard.actions.KeyActionCharacter;
import com.cynevex.keyboard.actions.KeyActionCharacterSimplified;
import com.cynevex.keyboard.actions.KeyActionOpenModule;
import com.cynevex.keyboard.actions.KeyActionPunctuationSimplified;
import com.cynevex.keyboard.actions.KeyActionShowCapsPopup;
import com.cynevex.keyboard.actions.KeyActionToggleShift;
import com.cynevex.modules.KeyboardModule;
import com.cynevex.textmanager.StateOutputMap;
import com.cynevex.ui.labels.DefaultKeyLabel;
import com.cynevex.ui.labels.IconicKeyLabel;
import com.cynevex.ui.labels.StateLabelMap;
import com.cynevex.ui.labels.TwoVerticalKeyLabel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import znq.android.utils.logging.DebugLog;

final class SAXKeyboardParser extends DefaultHandler implements XmlKeyboardParser {

    /**
     * Set at the start of each parse; the label views and drawable lookups need it.
     */
    private Context context;
    /**
     * Passed, together with module, to the DefaultKeyboard created when the keyboard element
     * opens.
     */
    private int xmlId;
    private KeyboardModule module;
    
    private DefaultKeyboard keyboard;
    /**
     * Shifted state of the enclosing state element; null outside one, and used as the key under
     * which labels and outputs are stored.
     */
    private KeyboardState state;
    /**
     * Text from the most recent characters callback; reset when a text element opens and consumed
     * when it closes.
     */
    private String characters;
    
    private KeyboardRow row;
    
    private DefaultKey key;
    /**
     * labelType, texts and labelBackground are gathered between a label's start and end tags and
     * reset when it closes; texts is also reused by output elements.
     */
    private String labelType;
    private List<String> texts;
    private String labelBackground;

    @Override
    public Keyboard parseKeyboardFromXml(int xmlId, KeyboardModule module) {
        long start = System.currentTimeMillis();
        DebugLog.logMethodVerbose();
        this.xmlId = xmlId;
        this.module = module;
        
        // Taken from the running service instance, so parsing only works while that service
        // exists.
        context = CynevexInputMethodService.getInstance();
        
        final Resources rs = context.getResources();
        final InputStream is = rs.openRawResource(xmlId);
        
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser fill localName, which the handler compares
            // against the element constants; without it localName may be empty and no element
            // would match.
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            parser.parse(is, this);
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        } catch (SAXException se) {
            throw new RuntimeException(se);
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
        
        long t = System.currentTimeMillis() - start;
        DebugLog.v("SAXKeyboardParser.parseKeyboardFromXml("+xmlId+", "+module+"): " + t);

        // The keyboard created when the keyboard element opened; null if the XML had none.
        return keyboard;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) 
            throws SAXException {
        
        final String name = localName;
        
        if (KEYBOARD.equals(name)) {
            keyboard = new DefaultKeyboard(xmlId, module);
        } else if (ROW.equals(name)) {
            row = new KeyboardRow(keyboard);
        } else if (KEY.equals(name)) {
            key = new DefaultKey(row);
            final String s = attributes.getValue(ATTR_BACKGROUND);
            // Resolves values such as "@drawable/name" to a resource id; an unresolved value gives
            // 0.
            final int background = parseDrawableResource(s); 
            key.setBackgroundResource(background);
            final String action = attributes.getValue(ATTR_ACTION);
            setAction(action, key);
        } else if(STATE.equals(name)) {
            final String s = attributes.getValue(ATTR_SHIFTED);
            // Every label and output until this state element closes is stored under the parsed
            // state.
            state = KeyboardState.parseKeyboardState(s);
        } else if (LABEL.equals(name)) {
            labelType = attributes.getValue(ATTR_TYPE);
            labelBackground = attributes.getValue(ATTR_BACKGROUND);
            // Each label starts a fresh list, so texts from an earlier label or output never carry
            // over.
            texts = new ArrayList<String>();
        } else if (OUTPUT.equals(name)) {
            texts = new ArrayList<String>();
        } else if(TEXT.equals(name)) {
            // Cleared so that a text element without content adds null instead of stale text.
            characters = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Replaces rather than appends, so only the last chunk delivered before the closing tag is
        // kept.
        characters = String.copyValueOf(ch, start, length);
    }
    
    @Override 
    public void endElement(String uri, String localName, String qName) throws SAXException {
        final String name = localName;
        
        if(KEYBOARD.equals(name)) {
            // Nothing to do when the keyboard element closes.
        } else if (ROW.equals(name)) {
            // The count is fixed only once every key of the row has been added; a row of 10 keys
            // stores 10, which later layout code reads to size views.
            final List<Key> keys = row.getKeys();
            final int total = keys.size();
            row.setTotalKeys(total);
            
            keyboard.addRow(row);
            row = null;
        } else if (KEY.equals(name)) {
            row.addKey(key);
            // Renders the key for the default state as soon as it is complete, before any state
            // change happens.
            key.updateView(KeyboardState.DEFAULT);
            key = null;
        } else if (STATE.equals(name)) {
            state = null;
        } else if (LABEL.equals(name)) {
            @SuppressWarnings("unchecked")
            final
            StateLabelMap<KeyboardState> label = 
                (StateLabelMap<KeyboardState>) key.getLabel();
            
            // The view depends on the label type: DefaultKeyLabel uses the first text,
            // TwoVerticalKeyLabel the first two, and IconLabel the label's own background
            // drawable. Any other type stores a null view for the state.
            View v = null;
            if(labelType.equals("DefaultKeyLabel")) {
                final String t = texts.get(0);
                v = new DefaultKeyLabel(context, t);
            } else if (labelType.equals("TwoVerticalKeyLabel")) {
                final String text1 = texts.get(0);
                final String text2 = texts.get(1);
                v = new TwoVerticalKeyLabel(context, text1, text2);
            } else if (labelType.equals("IconLabel")) {
                final int resourceId = parseDrawableResource(labelBackground);
                v = new IconicKeyLabel(context, resourceId);
            } 
            
            label.setViewForState(state, v);
            
            labelBackground = null;
            labelType = null;
            texts = null;
        } else if (OUTPUT.equals(name)) {
            @SuppressWarnings("unchecked")
            final
            StateOutputMap<KeyboardState> output = (StateOutputMap<KeyboardState>) key.getOutput(); 
            // The list itself becomes the output for the current state; only this field is reset
            // afterwards.
            output.setOutputForState(state, texts);
            texts = null;
        } else if (TEXT.equals(name)) {
            // Appends to the list of the label or output that is open, in document order.
            texts.add(characters);
            characters = null;
        } 
    }

    private int parseDrawableResource(String backgroundAttr) {
        // "@drawable/key_bg" splits into "@drawable" and "key_bg", and the name is looked up as a
        // drawable in the app's package. Any other shape, such as "key_bg" or "@color/x", logs a
        // warning and returns 0, as does a name getIdentifier cannot find.
        final String[] background = backgroundAttr.split("/");
        int retV = 0;
        if(background.length == 2 && background[0].equals("@drawable")) {
            DebugLog.logMethodVerbose(background[0], background[1]);
            final int identifier = 
                    context.getResources().getIdentifier(background[1], "drawable", context.getPackageName());
            if(identifier != 0) {
                retV = identifier;
            } else {
                DebugLog.w("Couldn't find resource ID for background attribute: " + backgroundAttr);
            }
        } else {
            DebugLog.w("Error parsing background attribute: " + backgroundAttr);
        }
        return retV;
    }
    
    /**
     * Matches the action attribute against each KeyAction type in turn and sets the first match;
     * both module-opening actions share one class and differ only by module name. With no match,
     * no action is set here.
     */
    private void setAction(String keyAction, Key key) {
        if (KeyAction.Type.OutputCharacter.compareToString(keyAction)) {
            key.setKeyAction(new KeyActionCharacter());;
        } else if (KeyAction.Type.ToggleShift.compareToString(keyAction)) {
            key.setKeyAction(new KeyActionToggleShift());
        } else if (KeyAction.Type.OutputMultipleCharacters.compareToString(keyAction)) {
            key.setKeyAction(new KeyActionShowCapsPopup());
        } else if (KeyAction.Type.OutputCharacterSimplified.compareToString(keyAction)) {
        	key.setKeyAction(new KeyActionCharacterSimplified());        	
        } else if (KeyAction.Type.OutputPunctuationSimplified.compareToString(keyAction)) {
        	key.setKeyAction(new KeyActionPunctuationSimplified());        	
        } else if (KeyAction.Type.OpenPressure.compareToString(keyAction)) {
            key.setKeyAction(new KeyActionOpenModule("Pressure"));        	
        } else if (KeyAction.Type.OpenEmoticons.compareToString(keyAction)) {
            key.setKeyAction(new KeyActionOpenModule("Emoticons"));        	
        }
    }

}
