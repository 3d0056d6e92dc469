/*
 * Builds a Keyboard from a raw XML resource by walking its DOM: each element child of the root
 * becomes a row, each element child of a row becomes a key, and each key's state elements supply
 * labels and output strings for a keyboard state. parseKeyboardFromXml drives parseRow, which
 * calls parseKey, which calls parseKeyState and, through it, parseKeyLabel and parseKeyOutput.
 * parseDrawableResource turns "@drawable/name" attributes into resource ids for key backgrounds
 * and icon labels. The input method service instance supplies the Context for resources and label
 * views, so it must exist before parsing starts.
 */
package com.cynevex.keyboard;

import android.content.Context;
import android.content.res.Resources;

import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.actions.KeyAction;
import com.cynevex.keyboard.actions.KeyActionCharacter;
import com.cynevex.keyboard.actions.KeyActionCharacterSimplified;
import com.cynevex.keyboard.actions.KeyActionOpenModule;
import com.cynevex.keyboard.actions.KeyActionPunctuationSimplified;
import com.cynevex.keyboard.actions.KeyActionShowCapsPopup;
import com.cynevex.keyboard.actions.KeyActionToggleShift;
import com.cynevex.modules.KeyboardModule;
import com.cynevex.ui.labels.DefaultKeyLabel;
import com.cynevex.ui.labels.IconicKeyLabel;
import com.cynevex.ui.labels.Label;
import com.cynevex.ui.labels.TwoVerticalKeyLabel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

import znq.android.utils.logging.DebugLog;

/**
 * A parser that supports our default XML for keyboards
 */
final class DefaultXmlKeyboardParser implements XmlKeyboardParser {

	/**
	 * Parse and I/O exceptions are caught and printed, so the keyboard is still returned, holding
	 * only the rows added before the failure, possibly none.
	 */
	@Override
	public Keyboard parseKeyboardFromXml(int xmlId, KeyboardModule ownerModule) {
        long start = System.currentTimeMillis();
		DebugLog.logMethodVerbose();
		
		Context context = CynevexInputMethodService.getInstance();
		Keyboard keyboard = new DefaultKeyboard(xmlId, ownerModule);
		Resources rs = context.getResources();
		InputStream is = rs.openRawResource(xmlId);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(is);
			
			Element root = dom.getDocumentElement();
			
			NodeList nl = root.getChildNodes();
			int length = nl.getLength();
			// Element names are not checked, so any element child of the root counts as a row;
			// whitespace text nodes between rows are skipped.
			for (int i = 0; i < length; ++i) {
				Node node = nl.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element r = (Element) node;
					KeyboardRow keyboardRow = parseRow(r, keyboard);
					keyboard.addRow(keyboardRow);
				}
			}
			
			is.close();
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

        // Elapsed wall-clock milliseconds for the whole parse, logged only for diagnostics.
        long t = System.currentTimeMillis() - start;
        DebugLog.v("DefaultXmlKeyboardParser.parseKeyboardFromXml("+xmlId+", "
				+ownerModule+"): " +t);
		return keyboard;
	}

	private KeyboardRow parseRow(Element r, Keyboard keyboard)
	{
		KeyboardRow keyboardRow = new KeyboardRow(keyboard);
		
		NodeList nl = r.getChildNodes();
		
		int length = nl.getLength();
		
		// First, we count the number of keys that are present in the row.
		int totalLabels = 0;
		// Every element child counts as a key whatever its name; for example, ten key elements
		// separated by whitespace text nodes give a total of 10, and this total is set on the row
		// before any key is added.
		for (int i=0; i<length; ++i) {
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
				totalLabels++;
		}
		keyboardRow.setTotalKeys(totalLabels);
		
		// After we have established the amount of keys, we parse each key.
		for (int i=0; i<length; ++i) {
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element k = (Element) node;
				Key key = parseKey(k, keyboardRow);
				keyboardRow.addKey(key);
			}
		}
		
		return keyboardRow;
	}
	
	private Key parseKey(Element k, KeyboardRow keyboardRow) {
		Key key = new DefaultKey(keyboardRow);
		
		NodeList nl = k.getChildNodes();
		int length = nl.getLength();
		for (int i=0; i<length; ++i) {
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				// Only children named "state", in any letter case, are read; a key with no state
				// element gets no label view and no output.
				if (node.getNodeName().equalsIgnoreCase("state")) {
					Element s = (Element) node;
					parseKeyState(s, key);
				}
			}
		}
		
		// A missing background attribute comes back as an empty string, which
		// parseDrawableResource rejects, so 0 is passed as the background resource.
		int backgroundId = parseDrawableResource(k, "background");
		key.setBackgroundResource(backgroundId);
		
		setAction(k.getAttribute("action"), key);
		
		return key;
	}

	private void setAction(String keyAction, Key key) {

		// The first matching type wins; an empty or unrecognised action string leaves the key's
		// action untouched.
		if (KeyAction.Type.OutputCharacter.compareToString(keyAction)) {
			key.setKeyAction(new KeyActionCharacter());
		}
		else if (KeyAction.Type.ToggleShift.compareToString(keyAction)) {
			key.setKeyAction(new KeyActionToggleShift());
		}
        else if (KeyAction.Type.OutputMultipleCharacters.compareToString(keyAction)) {
            key.setKeyAction(new KeyActionShowCapsPopup());
        }
        else if (KeyAction.Type.OutputCharacterSimplified.compareToString(keyAction)) {
			key.setKeyAction(new KeyActionCharacterSimplified());
        }
        else if (KeyAction.Type.OutputPunctuationSimplified.compareToString(keyAction)) {
            key.setKeyAction(new KeyActionPunctuationSimplified());
        }
        else if (KeyAction.Type.OpenPressure.compareToString(keyAction)) {
            key.setKeyAction(new KeyActionOpenModule("Pressure"));
        }
        else if (KeyAction.Type.OpenEmoticons.compareToString(keyAction)) {
            key.setKeyAction(new KeyActionOpenModule("Emoticons"));
        }
	}

	private void parseKeyState(Element s, Key key) {
		String state = s.getAttribute("shifted");
		KeyboardState keyboardState = KeyboardState.parseKeyboardState(state);
		
		// getElementsByTagName searches all descendants, and item(0) yields null when the state
		// has no such element, so the parse methods below skip missing parts and ignore any extra
		// label or output elements.
		DebugLog.logMethodVerbose(keyboardState);
		
		// Parse label
		Element l = (Element)s.getElementsByTagName("label").item(0);
		parseKeyLabel(l, key, keyboardState);
		
		// Parse output
		Element o = (Element)s.getElementsByTagName("output").item(0);
		parseKeyOutput(o, key, keyboardState);
	}

	private void parseKeyLabel(Element l, Key key, KeyboardState keyboardState) {
		if (l != null) {
			
			Context context = CynevexInputMethodService.getInstance();
			
			String labelType = l.getAttribute("type");
			DebugLog.logMethodVerbose(labelType);
			
			// An unknown label type adds no view for this state, but the key's view is still
			// refreshed below.
			if (Label.Type.DefaultKeyLabel.compareToString(labelType)) {
				// If the label has no text element or the text is empty, "#" is used, as in the
				// TwoVertical branch.
				Node n = l.getElementsByTagName("text").item(0);
				Text t = n == null ? null : (Text)n.getFirstChild();
				String text = t == null ? "#" : t.getData();
				
				key.getLabel().setViewForState(keyboardState, new DefaultKeyLabel(context, text));
			}
			else if (Label.Type.TwoVerticalKeyLabel.compareToString(labelType)) {
				DebugLog.logMethodVerbose(l.getElementsByTagName("text").getLength());
				
				String text1;
				String text2;
				try {
					// Fewer than two text elements, or a text element with no content, raises a
					// NullPointerException here; both strings then fall back to "#", even if the
					// first one had already been read.
					Text t = (Text)l.getElementsByTagName("text").item(0).getFirstChild();
					text1 = t.getData();
					
					t = (Text)l.getElementsByTagName("text").item(1).getFirstChild();
					text2 = t.getData();
				
				} catch (NullPointerException e) {
					DebugLog.e("Error parsing TwoVerticalKeyLabel. Did you really define 2 <text> elements?");
					e.printStackTrace();
					text1 = "#";
					text2 = "#";
				}
				key.getLabel().setViewForState(keyboardState, new TwoVerticalKeyLabel(context,
						text1, text2));
			}
			else if (Label.Type.IconLabel.compareToString(labelType)) {
				// The icon comes from the label's own background attribute, not the key's, and
				// resolves to 0 when it cannot be found.
				int resourceId = parseDrawableResource(l, "background");
				key.getLabel().setViewForState(keyboardState, new IconicKeyLabel(context, resourceId));
			}
	
			// The view is refreshed for the DEFAULT state after every label, whichever state was
			// just parsed.
			key.updateView(KeyboardState.DEFAULT);
		}
	}

	private void parseKeyOutput(Element o, Key key, KeyboardState keyboardState) {
		if (o != null) {
			// Every descendant text element becomes one output string, in document order; for
			// example, two text elements holding "a" and "A" give the list ["a", "A"].
			NodeList nl = o.getElementsByTagName("text");
			int length = nl.getLength();
			List<String> outputList = new ArrayList<String>(length);
			for (int i=0; i<length; ++i) {
				Text t = (Text)nl.item(i).getFirstChild();
				outputList.add(t.getData());
                DebugLog.d("Adding output: " + t.getData());
			}

			// An output element with no text children stores an empty list for this state.
			key.getOutput().setOutputForState(keyboardState, outputList);
		}
	}

	private int parseDrawableResource(Element e, String attributeName) {
		Context context = CynevexInputMethodService.getInstance();
        String backgroundAttr = e.getAttribute(attributeName);
        // For example, "@drawable/key_bg" splits into ["@drawable", "key_bg"] and is looked up by
        // name. An empty attribute splits into a single element and "@drawable/a/b" into three, so
        // both are rejected.
        String[] background = backgroundAttr.split("/");
        
        // Background's structure is @drawable/<resource_name>
        if (background.length == 2 && background[0].equals("@drawable")) {
        	DebugLog.logMethodVerbose(background[0], background[1]);
        	int identifier = context.getResources()
        			.getIdentifier(background[1], "drawable", context.getPackageName());
        	
        	// getIdentifier returns 0 when no resource matches, so 0 is the "no resource" result
        	// on every failure path.
        	if (identifier != 0)
        		return identifier;
        	else {
        		DebugLog.w("Couldn't find resource ID for background attribute: "+backgroundAttr);
        	}
            
        }
        else
        	DebugLog.w("Error parsing background attribute: "+backgroundAttr);
        return 0;
    }
	
}
