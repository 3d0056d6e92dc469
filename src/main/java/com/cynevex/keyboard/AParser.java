/*
 * Builds four on-screen keyboard layouts in Java code and hands them out through
 * parseKeyboardFromXml: a letter layout in QWERTY order, a digits-and-symbols layout, a further
 * symbols layout, and a two-row punctuation layout. The caller passes a raw resource id. make
 * switches on that id to choose one builder, stores the same id in the DefaultKeyboard it returns,
 * and throws for any other id. Each builder creates rows, fills every key with a label and an
 * output list per KeyboardState, a background drawable id, a key action and sometimes
 * accessibility text, then adds keys to rows and rows to the keyboard in order. Drawable names
 * become ids through parseDrawableResource. All labels, strings and resources come from the
 * service instance captured in the constructor.
 */
package com.cynevex.keyboard;

import android.content.Context;
import android.content.res.Resources;

import com.cynevex.ime.R;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.actions.KeyActionCharacter;
import com.cynevex.keyboard.actions.KeyActionCharacterSimplified;
import com.cynevex.keyboard.actions.KeyActionOpenNumericKeyboard;
import com.cynevex.keyboard.actions.KeyActionOpenOnlyModule;
import com.cynevex.keyboard.actions.KeyActionOpenTextKeyboard;
import com.cynevex.keyboard.actions.KeyActionOpenThirdKeyboard;
import com.cynevex.keyboard.actions.KeyActionShowCapsPopup;
import com.cynevex.modules.KeyboardModule;
import com.cynevex.ui.labels.DefaultKeyLabel;
import com.cynevex.ui.labels.IconicKeyLabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import znq.android.utils.Utils;
import znq.android.utils.logging.DebugLog;

/**
 * Holds no state besides the context, and nothing is cached between calls. Each call to
 * parseKeyboardFromXml builds a fresh Keyboard with new rows, keys, labels and lists, so two calls
 * with the same id give two distinct object graphs that share only the context.
 */
final public class AParser implements XmlKeyboardParser
{
	/**
	 * Assigned once in the constructor and never reassigned. Every builder reads it: label
	 * constructors and getString for accessibility text use it, keyboard_main uses it for the dip
	 * conversion of one row, and parseDrawableResource uses it for resource lookups.
	 */
	private Context context;

	
	/**
	 * Requires CynevexInputMethodService to have an instance already. If getInstance() yields null
	 * here, the first label or resource lookup fails with a NullPointerException.
	 */
	AParser()
	{
		// The instance present at construction is kept for the whole life of this parser. If the
		// service is later replaced by a new instance, an existing AParser keeps building labels
		// and looking up resources against the old one.
		context = CynevexInputMethodService.getInstance();
	}
	
	/**
	 * Builds the letter layout as three rows of 10, 9 and 9 keys. Every letter key gets both
	 * DEFAULT and CAPS_LOCK entries. The bottom row adds two wider mode keys, one at each end: a
	 * clock key on the left and a 123 key on the right.
	 */
	private Keyboard keyboard_main(int keyboardId, KeyboardModule module)
	{
		// The id that make switched on is reused as the keyboard's own id, so this keyboard
		// carries the R.raw.keyboard_main value. The module is passed through unchanged.
		Keyboard keyboard = new DefaultKeyboard(keyboardId, module);

		KeyboardRow row0 = new KeyboardRow ( keyboard );
		// The count given to setTotalKeys matches the ten addKey calls that follow. Every row in
		// this class keeps that match (here 10, 9 and 9), so adding or removing a key means
		// changing the count in the same edit.
		row0.setTotalKeys(10);

		// Q W E R T Y U I O P
		// 0 1 2 3 4 5 6 7 8 9

		Key key00 = new DefaultKey(row0);
		// Letter keys show an uppercase label in both states, while DEFAULT outputs the lowercase
		// letter. The label alone therefore does not show which case a press produces: here
		// DEFAULT gives "q" and CAPS_LOCK gives "Q".
		key00.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "Q"));
		// Wrapping Arrays.asList in a new ArrayList gives each key and state its own resizable
		// list instead of a fixed-size view over the varargs array. No two keys share an output
		// list object.
		key00.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "q" )) );
		// The CAPS_LOCK label is a second DefaultKeyLabel built with the same text. Each state
		// owns its own label object rather than sharing the DEFAULT one.
		key00.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "Q"));
		key00.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "Q" )) );
		// Every key resolves its background by name while it is built. For
		// "@drawable/cm_key_generic", parseDrawableResource calls getIdentifier("cm_key_generic",
		// "drawable", "com.cynevex.ime"). A name that does not resolve reaches
		// setBackgroundResource as 0, after a warning is logged.
		key00.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		// In this layout the action follows the CAPS_LOCK list. Keys whose list holds only the
		// uppercase letter, like this one, get KeyActionCharacter. The seven letters with extra
		// accented entries (E, U, I, O, A, C and N) get KeyActionShowCapsPopup.
		key00.setKeyAction(new KeyActionCharacter());
		// updateView runs only after the label, output, background and action are set, so whatever
		// it reads from the key for the DEFAULT state is already in place. Called earlier, it
		// would run against a key still missing those settings.
		key00.updateView( KeyboardState.DEFAULT );
		// Keys are appended in the order shown by the index comment above. The position of each
		// block in this method is therefore the key's index in the row, and reordering blocks
		// reorders the row.
		row0.addKey( key00 );

		Key key01 = new DefaultKey(row0);
		key01.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "W"));
		key01.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "w" )) );
		key01.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "W"));
		key01.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "W" )) );
		key01.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key01.setKeyAction(new KeyActionCharacter());
		key01.updateView( KeyboardState.DEFAULT );
		row0.addKey( key01 );

		Key key02 = new DefaultKey(row0);
		key02.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "E"));
		key02.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "e" )) );
		key02.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "E"));
		// The CAPS_LOCK list starts with the plain uppercase letter, followed by four accented
		// lowercase forms, five strings in all. U, I, O and A use the same shape, while C and N
		// each carry one extra form.
		key02.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "E", "è", "é", "ê", "ë" )) );
		key02.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		// The popup action goes with the multi-entry list above. If the list were cut back to just
		// "E", KeyActionCharacter would match every other single-entry letter in this layout.
		key02.setKeyAction(new KeyActionShowCapsPopup());
		key02.updateView( KeyboardState.DEFAULT );
		row0.addKey( key02 );

		Key key03 = new DefaultKey(row0);
		key03.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "R"));
		key03.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "r" )) );
		key03.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "R"));
		key03.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "R" )) );
		key03.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key03.setKeyAction(new KeyActionCharacter());
		key03.updateView( KeyboardState.DEFAULT );
		row0.addKey( key03 );

		Key key04 = new DefaultKey(row0);
		key04.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "T"));
		key04.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "t" )) );
		key04.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "T"));
		key04.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "T" )) );
		key04.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key04.setKeyAction(new KeyActionCharacter());
		key04.updateView( KeyboardState.DEFAULT );
		row0.addKey( key04 );

		Key key05 = new DefaultKey(row0);
		key05.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "Y"));
		key05.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "y" )) );
		key05.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "Y"));
		key05.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "Y" )) );
		key05.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key05.setKeyAction(new KeyActionCharacter());
		key05.updateView( KeyboardState.DEFAULT );
		row0.addKey( key05 );

		Key key06 = new DefaultKey(row0);
		key06.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "U"));
		key06.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "u" )) );
		key06.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "U"));
		// Same five-entry pattern as E, in the order grave, acute, circumflex, diaeresis. O and A
		// follow the same order, which keeps the alternates in the same slots across vowels.
		key06.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "U", "ù", "ú", "û", "ü" )) );
		key06.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key06.setKeyAction(new KeyActionShowCapsPopup());
		key06.updateView( KeyboardState.DEFAULT );
		row0.addKey( key06 );

		Key key07 = new DefaultKey(row0);
		key07.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "I"));
		key07.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "i" )) );
		key07.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "I"));
		key07.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "I", "ì", "í", "î", "ï" )) );
		key07.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key07.setKeyAction(new KeyActionShowCapsPopup());
		key07.updateView( KeyboardState.DEFAULT );
		row0.addKey( key07 );

		Key key08 = new DefaultKey(row0);
		key08.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "O"));
		key08.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "o" )) );
		key08.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "O"));
		key08.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "O", "ò", "ó", "ô", "ö" )) );
		key08.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key08.setKeyAction(new KeyActionShowCapsPopup());
		key08.updateView( KeyboardState.DEFAULT );
		row0.addKey( key08 );

		Key key09 = new DefaultKey(row0);
		key09.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "P"));
		key09.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "p" )) );
		key09.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "P"));
		key09.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "P" )) );
		key09.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key09.setKeyAction(new KeyActionCharacter());
		key09.updateView( KeyboardState.DEFAULT );
		row0.addKey( key09 );

		// Rows are added in the order they are built, so row0 is the first row given to the
		// keyboard and row2 the last. The builders in this class never add a row before all of its
		// keys are in place.
		keyboard.addRow( row0 );


		// This is the only row among the four layouts built with the two-argument KeyboardRow
		// constructor. The extra argument is whatever Utils.getPixelsFromDip returns for 10 with
		// this context, so it is worked out once, at build time.
		KeyboardRow row1 = new KeyboardRow ( keyboard, Utils.getPixelsFromDip(context, 10) );
		// Nine keys, A through L, one fewer than row0. All nine addKey calls below target row1.
		row1.setTotalKeys(9);

		// a	s	d	f	g	h	j	k	l
		// 0	1	2	3	4	5	6	7	8

		Key key10 = new DefaultKey(row1);
		key10.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "A"));
		key10.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "a" )) );
		key10.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "A"));
		// A gets the same grave, acute, circumflex, diaeresis order as the vowels in row0. It is
		// the only key in this row with more than one CAPS_LOCK entry, and so the only one here
		// using the popup action.
		key10.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "A", "à", "á", "â", "ä" )) );
		key10.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		// This matches the rule from row0: more than one CAPS_LOCK entry means
		// KeyActionShowCapsPopup.
		key10.setKeyAction(new KeyActionShowCapsPopup());
		key10.updateView( KeyboardState.DEFAULT );
		row1.addKey( key10 );

		Key key11 = new DefaultKey(row1);
		key11.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "S"));
		key11.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "s" )) );
		key11.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "S"));
		key11.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "S" )) );
		key11.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		// Single-entry CAPS_LOCK list, so the plain KeyActionCharacter is used, as for S, D, G, H,
		// J, K and L.
		key11.setKeyAction(new KeyActionCharacter());
		key11.updateView( KeyboardState.DEFAULT );
		row1.addKey( key11 );

		Key key12 = new DefaultKey(row1);
		key12.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "D"));
		key12.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "d" )) );
		key12.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "D"));
		key12.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "D" )) );
		key12.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key12.setKeyAction(new KeyActionCharacter());
		key12.updateView( KeyboardState.DEFAULT );
		row1.addKey( key12 );

		Key key13 = new DefaultKey(row1);
		key13.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "F"));
		key13.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "f" )) );
		key13.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "F"));
		key13.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "F" )) );
		key13.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key13.setKeyAction(new KeyActionCharacter());
		key13.updateView( KeyboardState.DEFAULT );
		row1.addKey( key13 );

		Key key14 = new DefaultKey(row1);
		key14.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "G"));
		key14.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "g" )) );
		key14.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "G"));
		key14.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "G" )) );
		key14.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key14.setKeyAction(new KeyActionCharacter());
		key14.updateView( KeyboardState.DEFAULT );
		row1.addKey( key14 );

		Key key15 = new DefaultKey(row1);
		key15.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "H"));
		key15.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "h" )) );
		key15.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "H"));
		key15.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "H" )) );
		key15.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key15.setKeyAction(new KeyActionCharacter());
		key15.updateView( KeyboardState.DEFAULT );
		row1.addKey( key15 );

		Key key16 = new DefaultKey(row1);
		key16.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "J"));
		key16.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "j" )) );
		key16.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "J"));
		key16.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "J" )) );
		key16.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key16.setKeyAction(new KeyActionCharacter());
		key16.updateView( KeyboardState.DEFAULT );
		row1.addKey( key16 );

		Key key17 = new DefaultKey(row1);
		key17.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "K"));
		key17.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "k" )) );
		key17.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "K"));
		key17.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "K" )) );
		key17.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key17.setKeyAction(new KeyActionCharacter());
		key17.updateView( KeyboardState.DEFAULT );
		row1.addKey( key17 );

		Key key18 = new DefaultKey(row1);
		key18.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "L"));
		key18.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "l" )) );
		key18.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "L"));
		key18.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "L" )) );
		key18.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key18.setKeyAction(new KeyActionCharacter());
		key18.updateView( KeyboardState.DEFAULT );
		row1.addKey( key18 );

		keyboard.addRow( row1 );


		KeyboardRow row2 = new KeyboardRow ( keyboard );
		// Nine keys: seven letters and two mode keys. The clock and 123 keys are the only ones in
		// the class created with the width argument 1.3f; every other key uses the one-argument
		// DefaultKey constructor.
		row2.setTotalKeys(9);

		// [clock]	z	x	c	v	b	n	m	[123]	(clock and 123 keys are 1.3 wide)
		// 0		1	2	3	4	5	6	7	8

		Key key20 = new DefaultKey(row2, 1.3f);
		((DefaultKey) key20).setContentDescription( context.getString( R.string.accessibility_keyboard_clock ));
		// Mode keys use an IconicKeyLabel holding a drawable id instead of text. The icon id comes
		// from the same name lookup as backgrounds, so an unknown icon name also becomes 0. No
		// CAPS_LOCK label or output is set for this key; only the DEFAULT state is filled in.
		key20.getLabel().setViewForState( KeyboardState.DEFAULT, new IconicKeyLabel( context, parseDrawableResource("@drawable/kb_key_icon_clock")));
		// Arrays.asList() with no arguments gives an empty list, so this key has no output
		// strings. What a press does is left entirely to the key action set below.
		key20.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList()) );
		// Mode keys get cm_kb_bs_key_special rather than cm_key_generic. The abc keys of the two
		// symbol layouts share it, while the 123 key and the two alt keys each have their own
		// background.
		key20.setBackgroundResource(parseDrawableResource("@drawable/cm_kb_bs_key_special"));
		// KeyActionOpenOnlyModule receives the literal string "clock". This is the only key action
		// in the class built with an argument; every other action uses its no-argument
		// constructor.
		key20.setKeyAction(new KeyActionOpenOnlyModule("clock"));
		key20.updateView( KeyboardState.DEFAULT );
		row2.addKey( key20 );

		Key key21 = new DefaultKey(row2);
		key21.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "Z"));
		key21.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "z" )) );
		key21.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "Z"));
		key21.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "Z" )) );
		key21.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key21.setKeyAction(new KeyActionCharacter());
		key21.updateView( KeyboardState.DEFAULT );
		row2.addKey( key21 );

		Key key22 = new DefaultKey(row2);
		key22.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "X"));
		key22.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "x" )) );
		key22.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "X"));
		key22.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "X" )) );
		key22.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key22.setKeyAction(new KeyActionCharacter());
		key22.updateView( KeyboardState.DEFAULT );
		row2.addKey( key22 );

		Key key23 = new DefaultKey(row2);
		key23.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "C"));
		key23.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "c" )) );
		key23.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "C"));
		// C adds a single cedilla form after the uppercase letter. The two-entry list still has
		// more than one entry, so the key takes KeyActionShowCapsPopup.
		key23.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "C", "ç" )) );
		key23.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key23.setKeyAction(new KeyActionShowCapsPopup());
		key23.updateView( KeyboardState.DEFAULT );
		row2.addKey( key23 );

		Key key24 = new DefaultKey(row2);
		key24.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "V"));
		key24.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "v" )) );
		key24.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "V"));
		key24.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "V" )) );
		key24.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key24.setKeyAction(new KeyActionCharacter());
		key24.updateView( KeyboardState.DEFAULT );
		row2.addKey( key24 );

		Key key25 = new DefaultKey(row2);
		key25.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "B"));
		key25.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "b" )) );
		key25.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "B"));
		key25.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "B" )) );
		key25.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key25.setKeyAction(new KeyActionCharacter());
		key25.updateView( KeyboardState.DEFAULT );
		row2.addKey( key25 );

		Key key26 = new DefaultKey(row2);
		key26.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "N"));
		key26.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "n" )) );
		key26.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "N"));
		// N follows the same two-entry pattern as C, with one tilde form after the uppercase
		// letter, and takes the popup action for the same reason.
		key26.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "N", "ñ" )) );
		key26.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key26.setKeyAction(new KeyActionShowCapsPopup());
		key26.updateView( KeyboardState.DEFAULT );
		row2.addKey( key26 );

		Key key27 = new DefaultKey(row2);
		key27.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "M"));
		key27.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "m" )) );
		key27.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "M"));
		key27.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "M" )) );
		key27.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key27.setKeyAction(new KeyActionCharacter());
		key27.updateView( KeyboardState.DEFAULT );
		row2.addKey( key27 );

		// The second wide key of the row. Together with key20 it brackets the seven letters Z to
		// M, so the width of both ends stays symmetric.
		Key key28 = new DefaultKey(row2, 1.3f);
		((DefaultKey) key28).setContentDescription( context.getString( R.string.accessibility_keyboard_show_numeric ));
		key28.getLabel().setViewForState( KeyboardState.DEFAULT, new IconicKeyLabel( context, parseDrawableResource("@drawable/kb_key_icon_123")));
		key28.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList()) );
		// kb_key_background_123 is used only on this key. The other mode keys use
		// cm_kb_bs_key_special or one of the two alt backgrounds.
		key28.setBackgroundResource(parseDrawableResource("@drawable/kb_key_background_123"));
		// This key is the only way this layout leads to the numeric one. The numeric and third
		// layouts lead back through their abc keys, which carry KeyActionOpenTextKeyboard.
		key28.setKeyAction(new KeyActionOpenNumericKeyboard());
		key28.updateView( KeyboardState.DEFAULT );
		row2.addKey( key28 );

		keyboard.addRow( row2 );

		// The keyboard is returned fully populated. Nothing after this point adds rows or keys,
		// and the caller only receives it through make.
		return keyboard;
	}

	/**
	 * Builds the digits-and-symbols layout as three rows of nine. The digits 1 to 3, 4 to 6 and 7,
	 * 8, 9, 0 sit at the start of the rows, with symbol keys after them. A mode key closes rows 1
	 * and 2, while row0 ends with a symbol key instead.
	 */
	private Keyboard keyboard_numeric(int keyboardId, KeyboardModule module)
	{
		Keyboard keyboard = new DefaultKeyboard(keyboardId, module);

		KeyboardRow row0 = new KeyboardRow ( keyboard );
		// Nine keys. Unlike the top row of keyboard_main, there is no tenth key here.
		row0.setTotalKeys(9);

		// 1	2	3	*	/	%	'	"	@	
		// 0	1	2	3	4	5	6	7	8	

		Key key00 = new DefaultKey(row0);
		key00.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "1"));
		key00.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "1" )) );
		key00.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "1"));
		// The digits that have a CAPS_LOCK list (1, 2, 3, 4 and 0) list only superscript or
		// fraction forms and do not repeat the digit itself. The letter keys, by contrast, begin
		// their lists with the uppercase letter.
		key00.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "¹", "½", "¼" )) );
		// All ten digit keys use kb_key_background_num, and every symbol key in this layout uses
		// cm_key_generic, so the background tells digits from symbols.
		key00.setBackgroundResource(parseDrawableResource("@drawable/kb_key_background_num"));
		// In this layout and the next two, the rule is simpler than in keyboard_main. Any key with
		// a CAPS_LOCK output list gets KeyActionShowCapsPopup, even with a single entry, and
		// character keys without one get KeyActionCharacterSimplified.
		key00.setKeyAction(new KeyActionShowCapsPopup());
		key00.updateView( KeyboardState.DEFAULT );
		row0.addKey( key00 );

		Key key01 = new DefaultKey(row0);
		key01.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "2"));
		key01.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "2" )) );
		key01.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "2"));
		key01.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "²", "⅔" )) );
		key01.setBackgroundResource(parseDrawableResource("@drawable/kb_key_background_num"));
		key01.setKeyAction(new KeyActionShowCapsPopup());
		key01.updateView( KeyboardState.DEFAULT );
		row0.addKey( key01 );

		Key key02 = new DefaultKey(row0);
		key02.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "3"));
		key02.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "3" )) );
		key02.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "3"));
		key02.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "³", "¾" )) );
		key02.setBackgroundResource(parseDrawableResource("@drawable/kb_key_background_num"));
		key02.setKeyAction(new KeyActionShowCapsPopup());
		key02.updateView( KeyboardState.DEFAULT );
		row0.addKey( key02 );

		Key key03 = new DefaultKey(row0);
		((DefaultKey) key03).setContentDescription( context.getString( R.string.accessibility_keyboard_asterisk ));
		key03.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "*"));
		key03.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "*" )) );
		key03.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "*"));
		// The asterisk has one alternate, "×". Its list has a single entry yet still takes the
		// popup action, following the rule noted on the 1 key.
		key03.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "×" )) );
		key03.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key03.setKeyAction(new KeyActionShowCapsPopup());
		key03.updateView( KeyboardState.DEFAULT );
		row0.addKey( key03 );

		Key key04 = new DefaultKey(row0);
		((DefaultKey) key04).setContentDescription( context.getString( R.string.accessibility_keyboard_forwardSlash ));
		key04.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "/"));
		key04.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "/" )) );
		key04.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "/"));
		// Java escaping makes "\\" a single backslash, so the first alternate is one character.
		// The backslash key in keyboard_3rd lists "/" first and then the same three entries.
		key04.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "\\", "∣", "÷", "√" )) );
		key04.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key04.setKeyAction(new KeyActionShowCapsPopup());
		key04.updateView( KeyboardState.DEFAULT );
		row0.addKey( key04 );

		Key key05 = new DefaultKey(row0);
		((DefaultKey) key05).setContentDescription( context.getString( R.string.accessibility_keyboard_percent ));
		key05.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "%"));
		key05.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "%" )) );
		key05.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "%"));
		key05.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "‰" )) );
		key05.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key05.setKeyAction(new KeyActionShowCapsPopup());
		key05.updateView( KeyboardState.DEFAULT );
		row0.addKey( key05 );

		Key key06 = new DefaultKey(row0);
		((DefaultKey) key06).setContentDescription( context.getString( R.string.accessibility_keyboard_apostrophe ));
		key06.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "'"));
		key06.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "'" )) );
		key06.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "'"));
		// The straight apostrophe offers the opening and closing curly forms as its two
		// alternates. The quote key next to it does the same for double quotes.
		key06.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "‘", "’" )) );
		key06.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key06.setKeyAction(new KeyActionShowCapsPopup());
		key06.updateView( KeyboardState.DEFAULT );
		row0.addKey( key06 );

		Key key07 = new DefaultKey(row0);
		((DefaultKey) key07).setContentDescription( context.getString( R.string.accessibility_keyboard_quote ));
		key07.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "\""));
		key07.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "\"" )) );
		key07.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "\""));
		key07.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "“", "”" )) );
		key07.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key07.setKeyAction(new KeyActionShowCapsPopup());
		key07.updateView( KeyboardState.DEFAULT );
		row0.addKey( key07 );

		Key key08 = new DefaultKey(row0);
		((DefaultKey) key08).setContentDescription( context.getString( R.string.accessibility_keyboard_at ));
		key08.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "@"));
		key08.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "@" )) );
		key08.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "@"));
		// @ has no variant of itself here. Its alternates are "#" and "&", which have no separate
		// keys in this layout.
		key08.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "#", "&" )) );
		key08.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key08.setKeyAction(new KeyActionShowCapsPopup());
		key08.updateView( KeyboardState.DEFAULT );
		row0.addKey( key08 );

		keyboard.addRow(row0);


		KeyboardRow row1 = new KeyboardRow ( keyboard );
		// Nine keys, ending in the key that leads to the third layout.
		row1.setTotalKeys(9);

		// 4	5	6	+	-	_	:	;	more
		// 0	1	2	3	4	5	6	7	8

		Key key10 = new DefaultKey(row1);
		key10.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "4"));
		key10.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "4" )) );
		key10.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "4"));
		// 4 has a single superscript alternate, so it keeps the popup action. The two digits after
		// it have no CAPS_LOCK entries and use the simplified action instead.
		key10.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "⁴" )) );
		key10.setBackgroundResource(parseDrawableResource("@drawable/kb_key_background_num"));
		key10.setKeyAction(new KeyActionShowCapsPopup());
		key10.updateView( KeyboardState.DEFAULT );
		row1.addKey( key10 );

		Key key11 = new DefaultKey(row1);
		key11.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "5"));
		key11.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "5" )) );
		// 5 and 6, like 7, 8 and 9 in the next row, have only a DEFAULT label and output. Matching
		// the rule, they take KeyActionCharacterSimplified.
		key11.setBackgroundResource(parseDrawableResource("@drawable/kb_key_background_num"));
		key11.setKeyAction(new KeyActionCharacterSimplified());
		key11.updateView( KeyboardState.DEFAULT );
		row1.addKey( key11 );

		Key key12 = new DefaultKey(row1);
		key12.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "6"));
		key12.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "6" )) );
		key12.setBackgroundResource(parseDrawableResource("@drawable/kb_key_background_num"));
		key12.setKeyAction(new KeyActionCharacterSimplified());
		key12.updateView( KeyboardState.DEFAULT );
		row1.addKey( key12 );

		Key key13 = new DefaultKey(row1);
		((DefaultKey) key13).setContentDescription( context.getString( R.string.accessibility_keyboard_plus ));
		key13.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "+"));
		key13.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "+" )) );
		key13.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "+"));
		key13.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "±" )) );
		// + has the single alternate "±", and the minus key next to it has "¯". Both are one-entry
		// lists that still use the popup action.
		key13.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key13.setKeyAction(new KeyActionShowCapsPopup());
		key13.updateView( KeyboardState.DEFAULT );
		row1.addKey( key13 );

		Key key14 = new DefaultKey(row1);
		((DefaultKey) key14).setContentDescription( context.getString( R.string.accessibility_keyboard_minus ));
		key14.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "-"));
		key14.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "-" )) );
		key14.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "-"));
		key14.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "¯" )) );
		key14.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key14.setKeyAction(new KeyActionShowCapsPopup());
		key14.updateView( KeyboardState.DEFAULT );
		row1.addKey( key14 );

		Key key15 = new DefaultKey(row1);
		((DefaultKey) key15).setContentDescription( context.getString( R.string.accessibility_keyboard_underscore ));
		key15.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "_"));
		key15.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "_" )) );
		// Underscore, colon and semicolon set no CAPS_LOCK entries, so all three use
		// KeyActionCharacterSimplified.
		key15.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key15.setKeyAction(new KeyActionCharacterSimplified());
		key15.updateView( KeyboardState.DEFAULT );
		row1.addKey( key15 );

		Key key16 = new DefaultKey(row1);
		((DefaultKey) key16).setContentDescription( context.getString( R.string.accessibility_keyboard_colon ));
		key16.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, ":"));
		key16.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( ":" )) );
		key16.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key16.setKeyAction(new KeyActionCharacterSimplified());
		key16.updateView( KeyboardState.DEFAULT );
		row1.addKey( key16 );

		Key key17 = new DefaultKey(row1);
		((DefaultKey) key17).setContentDescription( context.getString( R.string.accessibility_keyboard_semiColon ));
		key17.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, ";"));
		key17.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( ";" )) );
		key17.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key17.setKeyAction(new KeyActionCharacterSimplified());
		key17.updateView( KeyboardState.DEFAULT );
		row1.addKey( key17 );

		Key key18 = new DefaultKey(row1);
		((DefaultKey) key18).setContentDescription( context.getString( R.string.accessibility_keyboard_show_extra ));
		// The more key shows the kb_key_icon_alt icon. The matching last key of keyboard_3rd row1
		// uses the same icon with the other alt background and KeyActionOpenNumericKeyboard, the
		// action that points back here.
		key18.getLabel().setViewForState( KeyboardState.DEFAULT, new IconicKeyLabel( context, parseDrawableResource("@drawable/kb_key_icon_alt")));
		key18.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList()) );
		// keyboard_3rd's matching key uses kb_key_background_alt_activated instead of this
		// deactivated background. That background pair is the only visual difference between the
		// two otherwise alike keys.
		key18.setBackgroundResource(parseDrawableResource("@drawable/kb_key_background_alt_deactivated"));
		// The action that keyboard_numeric alone uses. The third layout itself is reached only
		// through this key.
		key18.setKeyAction(new KeyActionOpenThirdKeyboard());
		key18.updateView( KeyboardState.DEFAULT );
		row1.addKey( key18 );

		keyboard.addRow(row1);	


		KeyboardRow row2 = new KeyboardRow ( keyboard );
		row2.setTotalKeys(9);

		// 7	8	9	0	=	$	?	!	[abc]
		// 0	1	2	3	4	5	6	7	8

		Key key20 = new DefaultKey(row2);
		key20.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "7"));
		key20.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "7" )) );
		key20.setBackgroundResource(parseDrawableResource("@drawable/kb_key_background_num"));
		// Same simplified rule as 5 and 6: 7, 8 and 9 have no CAPS_LOCK entries.
		key20.setKeyAction(new KeyActionCharacterSimplified());
		key20.updateView( KeyboardState.DEFAULT );
		row2.addKey( key20 );

		Key key21 = new DefaultKey(row2);
		key21.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "8"));
		key21.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "8" )) );
		key21.setBackgroundResource(parseDrawableResource("@drawable/kb_key_background_num"));
		key21.setKeyAction(new KeyActionCharacterSimplified());
		key21.updateView( KeyboardState.DEFAULT );
		row2.addKey( key21 );

		Key key22 = new DefaultKey(row2);
		key22.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "9"));
		key22.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "9" )) );
		key22.setBackgroundResource(parseDrawableResource("@drawable/kb_key_background_num"));
		key22.setKeyAction(new KeyActionCharacterSimplified());
		key22.updateView( KeyboardState.DEFAULT );
		row2.addKey( key22 );

		Key key23 = new DefaultKey(row2);
		key23.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "0"));
		key23.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "0" )) );
		key23.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "0"));
		// 0 is the only digit in this row with an alternate, the single superscript n, so only it
		// takes the popup action here.
		key23.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "ⁿ" )) );
		key23.setBackgroundResource(parseDrawableResource("@drawable/kb_key_background_num"));
		key23.setKeyAction(new KeyActionShowCapsPopup());
		key23.updateView( KeyboardState.DEFAULT );
		row2.addKey( key23 );

		Key key24 = new DefaultKey(row2);
		((DefaultKey) key24).setContentDescription( context.getString( R.string.accessibility_keyboard_equals ));
		key24.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "="));
		key24.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "=" )) );
		key24.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "="));
		// = offers the not-equal and approximately-equal signs as its two alternates.
		key24.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "≠", "≈" )) );
		key24.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key24.setKeyAction(new KeyActionShowCapsPopup());
		key24.updateView( KeyboardState.DEFAULT );
		row2.addKey( key24 );

		Key key25 = new DefaultKey(row2);
		((DefaultKey) key25).setContentDescription( context.getString( R.string.accessibility_keyboard_dollar ));
		key25.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "$"));
		key25.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "$" )) );
		key25.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "$"));
		// $ lists four other currency signs as alternates. keyboard_3rd also has €, £, ¥ and ¢ as
		// separate keys.
		key25.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "€", "£", "¥", "¢" )) );
		key25.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key25.setKeyAction(new KeyActionShowCapsPopup());
		key25.updateView( KeyboardState.DEFAULT );
		row2.addKey( key25 );

		Key key26 = new DefaultKey(row2);
		((DefaultKey) key26).setContentDescription( context.getString( R.string.accessibility_keyboard_questionMark ));
		key26.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "?"));
		key26.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "?" )) );
		key26.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "?"));
		// ? and ! each offer one inverted form. keyboard_3rd and the punctuation layout carry the
		// same inverted marks as ordinary keys.
		key26.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "¿" )) );
		key26.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key26.setKeyAction(new KeyActionShowCapsPopup());
		key26.updateView( KeyboardState.DEFAULT );
		row2.addKey( key26 );

		Key key27 = new DefaultKey(row2);
		((DefaultKey) key27).setContentDescription( context.getString( R.string.accessibility_keyboard_exclamationMark ));
		key27.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "!"));
		key27.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "!" )) );
		key27.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "!"));
		key27.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "¡" )) );
		key27.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key27.setKeyAction(new KeyActionShowCapsPopup());
		key27.updateView( KeyboardState.DEFAULT );
		row2.addKey( key27 );

		Key key28 = new DefaultKey(row2);
		// The abc key shows the abc icon on cm_kb_bs_key_special with an empty output list. Like
		// keyboard_3rd's abc key, it is handled entirely by KeyActionOpenTextKeyboard.
		key28.getLabel().setViewForState( KeyboardState.DEFAULT, new IconicKeyLabel( context, parseDrawableResource("@drawable/kb_key_icon_abc")));
		key28.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList()) );
		key28.setBackgroundResource(parseDrawableResource("@drawable/cm_kb_bs_key_special"));
		key28.setKeyAction(new KeyActionOpenTextKeyboard());
		key28.updateView( KeyboardState.DEFAULT );
		row2.addKey( key28 );

		keyboard.addRow( row2 );

		return keyboard;
	}

	/**
	 * Builds the third layout as three rows of nine: brackets and comparison signs, currency and
	 * other signs, then accent marks and inverted punctuation. Row1 ends with the key leading back
	 * to the numeric layout, and row2 ends with abc.
	 */
	private Keyboard keyboard_3rd(int keyboardId, KeyboardModule module)
	{
		Keyboard keyboard = new DefaultKeyboard(keyboardId, module);

		KeyboardRow row0 = new KeyboardRow ( keyboard );
		// Nine keys, the same count as every row of keyboard_numeric.
		row0.setTotalKeys(9);

		// (	)	[	]	{	}	<	>	§	
		// 0	1	2	3	4	5	6	7	8	

		Key key00 = new DefaultKey(row0);
		((DefaultKey) key00).setContentDescription( context.getString( R.string.accessibility_keyboard_openParenthesis ));
		// Every key in this layout, mode keys included, sets a content description before its
		// label.
		key00.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "("));
		key00.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "(" )) );
		key00.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		// The six bracket keys have no CAPS_LOCK entries, so they all take
		// KeyActionCharacterSimplified.
		key00.setKeyAction(new KeyActionCharacterSimplified());
		key00.updateView( KeyboardState.DEFAULT );
		row0.addKey( key00 );

		Key key01 = new DefaultKey(row0);
		((DefaultKey) key01).setContentDescription( context.getString( R.string.accessibility_keyboard_closeParenthesis ));
		key01.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, ")"));
		key01.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( ")" )) );
		key01.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key01.setKeyAction(new KeyActionCharacterSimplified());
		key01.updateView( KeyboardState.DEFAULT );
		row0.addKey( key01 );

		Key key02 = new DefaultKey(row0);
		((DefaultKey) key02).setContentDescription( context.getString( R.string.accessibility_keyboard_openSquareBracket ));
		key02.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "["));
		key02.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "[" )) );
		key02.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key02.setKeyAction(new KeyActionCharacterSimplified());
		key02.updateView( KeyboardState.DEFAULT );
		row0.addKey( key02 );

		Key key03 = new DefaultKey(row0);
		((DefaultKey) key03).setContentDescription( context.getString( R.string.accessibility_keyboard_closeSquareBracket ));
		key03.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "]"));
		key03.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "]" )) );
		key03.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key03.setKeyAction(new KeyActionCharacterSimplified());
		key03.updateView( KeyboardState.DEFAULT );
		row0.addKey( key03 );

		Key key04 = new DefaultKey(row0);
		((DefaultKey) key04).setContentDescription( context.getString( R.string.accessibility_keyboard_openCurlyBracket ));
		key04.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "{"));
		key04.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "{" )) );
		key04.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key04.setKeyAction(new KeyActionCharacterSimplified());
		key04.updateView( KeyboardState.DEFAULT );
		row0.addKey( key04 );

		Key key05 = new DefaultKey(row0);
		((DefaultKey) key05).setContentDescription( context.getString( R.string.accessibility_keyboard_closeCurlyBracket ));
		key05.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "}"));
		key05.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "}" )) );
		key05.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key05.setKeyAction(new KeyActionCharacterSimplified());
		key05.updateView( KeyboardState.DEFAULT );
		row0.addKey( key05 );

		Key key06 = new DefaultKey(row0);
		((DefaultKey) key06).setContentDescription( context.getString( R.string.accessibility_keyboard_lessThan ));
		key06.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "<"));
		key06.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "<" )) );
		key06.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "<"));
		// < offers less-than-or-equal and much-less-than as alternates. > mirrors this with the
		// greater-than forms.
		key06.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "≤", "≪" )) );
		key06.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key06.setKeyAction(new KeyActionShowCapsPopup());
		key06.updateView( KeyboardState.DEFAULT );
		row0.addKey( key06 );

		Key key07 = new DefaultKey(row0);
		((DefaultKey) key07).setContentDescription( context.getString( R.string.accessibility_keyboard_greaterThan ));
		key07.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, ">"));
		key07.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( ">" )) );
		key07.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, ">"));
		key07.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "≥", "≫" )) );
		key07.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key07.setKeyAction(new KeyActionShowCapsPopup());
		key07.updateView( KeyboardState.DEFAULT );
		row0.addKey( key07 );

		Key key08 = new DefaultKey(row0);
		((DefaultKey) key08).setContentDescription( context.getString( R.string.accessibility_keyboard_paragraph ));
		key08.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "§"));
		key08.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "§" )) );
		key08.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "§"));
		// § has the single alternate ¶ and takes the popup action under this layout's rule.
		key08.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "¶" )) );
		key08.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key08.setKeyAction(new KeyActionShowCapsPopup());
		key08.updateView( KeyboardState.DEFAULT );
		row0.addKey( key08 );

		keyboard.addRow(row0);

		KeyboardRow row1 = new KeyboardRow ( keyboard );
		row1.setTotalKeys(9);

		// €	£	¥	¢	©	\	&	#	more	
		// 0	1	2	3	4	5	6	7	8	

		Key key10 = new DefaultKey(row1);
		((DefaultKey) key10).setContentDescription( context.getString( R.string.accessibility_keyboard_euro ));
		// €, £ and ¥ are plain single-output keys here, although they also appear as alternates on
		// the $ key of keyboard_numeric.
		key10.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "€"));
		key10.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "€" )) );
		key10.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key10.setKeyAction(new KeyActionCharacterSimplified());
		key10.updateView( KeyboardState.DEFAULT );
		row1.addKey( key10 );

		Key key11 = new DefaultKey(row1);
		((DefaultKey) key11).setContentDescription( context.getString( R.string.accessibility_keyboard_pound ));
		key11.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "£"));
		key11.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "£" )) );
		key11.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key11.setKeyAction(new KeyActionCharacterSimplified());
		key11.updateView( KeyboardState.DEFAULT );
		row1.addKey( key11 );

		Key key12 = new DefaultKey(row1);
		((DefaultKey) key12).setContentDescription( context.getString( R.string.accessibility_keyboard_yen ));
		key12.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "¥"));
		key12.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "¥" )) );
		key12.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key12.setKeyAction(new KeyActionCharacterSimplified());
		key12.updateView( KeyboardState.DEFAULT );
		row1.addKey( key12 );

		Key key13 = new DefaultKey(row1);
		((DefaultKey) key13).setContentDescription( context.getString( R.string.accessibility_keyboard_cent ));
		key13.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "¢"));
		key13.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "¢" )) );
		key13.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "¢"));
		// ¢ has the single alternate ¤, so unlike its three currency neighbours it takes the popup
		// action.
		key13.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "¤" )) );
		key13.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key13.setKeyAction(new KeyActionShowCapsPopup());
		key13.updateView( KeyboardState.DEFAULT );
		row1.addKey( key13 );

		Key key14 = new DefaultKey(row1);
		((DefaultKey) key14).setContentDescription( context.getString( R.string.accessibility_keyboard_copy ));
		key14.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "©"));
		key14.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "©" )) );
		key14.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "©"));
		// © offers ® and ™ as its two alternates.
		key14.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "®", "™" )) );
		key14.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key14.setKeyAction(new KeyActionShowCapsPopup());
		key14.updateView( KeyboardState.DEFAULT );
		row1.addKey( key14 );

		Key key15 = new DefaultKey(row1);
		((DefaultKey) key15).setContentDescription( context.getString( R.string.accessibility_keyboard_backSlash ));
		key15.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "\\"));
		key15.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "\\" )) );
		key15.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "\\"));
		// The mirror of the slash key in keyboard_numeric: "/" comes first here, followed by the
		// same three entries.
		key15.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "/", "∣", "÷", "√" )) );
		key15.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key15.setKeyAction(new KeyActionShowCapsPopup());
		key15.updateView( KeyboardState.DEFAULT );
		row1.addKey( key15 );

		Key key16 = new DefaultKey(row1);
		((DefaultKey) key16).setContentDescription( context.getString( R.string.accessibility_keyboard_amp ));
		key16.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "&"));
		key16.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "&" )) );
		key16.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "&"));
		// & offers the summation sign and a capital Pi as alternates.
		key16.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "∑", "Π" )) );
		key16.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key16.setKeyAction(new KeyActionShowCapsPopup());
		key16.updateView( KeyboardState.DEFAULT );
		row1.addKey( key16 );

		Key key17 = new DefaultKey(row1);
		((DefaultKey) key17).setContentDescription( context.getString( R.string.accessibility_keyboard_hash ));
		key17.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "#"));
		key17.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "#" )) );
		key17.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key17.setKeyAction(new KeyActionCharacterSimplified());
		// # has no CAPS_LOCK entries and so uses the simplified action.
		key17.updateView( KeyboardState.DEFAULT );
		row1.addKey( key17 );

		Key key18 = new DefaultKey(row1);
		((DefaultKey) key18).setContentDescription( context.getString( R.string.accessibility_keyboard_show_numeric ));
		key18.getLabel().setViewForState( KeyboardState.DEFAULT, new IconicKeyLabel( context, parseDrawableResource("@drawable/kb_key_icon_alt")));
		key18.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList()) );
		// The activated background pairs with the deactivated one on keyboard_numeric's more key.
		key18.setBackgroundResource(parseDrawableResource("@drawable/kb_key_background_alt_activated"));
		// Reuses the numeric action from keyboard_main's 123 key, so this key leads from the third
		// layout back to the numeric one.
		key18.setKeyAction(new KeyActionOpenNumericKeyboard());
		key18.updateView( KeyboardState.DEFAULT );
		row1.addKey( key18 );

		keyboard.addRow(row1);


		KeyboardRow row2 = new KeyboardRow ( keyboard );
		row2.setTotalKeys(9);

		// ¨	`	´	^	~	·	¿	¡	[abc]	
		// 0	1	2	3	4	5	6	7	8		

		Key key20 = new DefaultKey(row2);
		((DefaultKey) key20).setContentDescription( context.getString( R.string.accessibility_keyboard_umlaut ));
		key20.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "¨"));
		key20.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "¨" )) );
		key20.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		// The diaeresis, grave and acute accent keys emit the standalone spacing marks, one
		// character each, with no alternates.
		key20.setKeyAction(new KeyActionCharacterSimplified());
		key20.updateView( KeyboardState.DEFAULT );
		row2.addKey( key20 );

		Key key21 = new DefaultKey(row2);
		((DefaultKey) key21).setContentDescription( context.getString( R.string.accessibility_keyboard_graveAccent ));
		key21.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "`"));
		key21.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "`" )) );
		key21.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key21.setKeyAction(new KeyActionCharacterSimplified());
		key21.updateView( KeyboardState.DEFAULT );
		row2.addKey( key21 );

		Key key22 = new DefaultKey(row2);
		((DefaultKey) key22).setContentDescription( context.getString( R.string.accessibility_keyboard_acuteAccent ));
		key22.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "´"));
		key22.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "´" )) );
		key22.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key22.setKeyAction(new KeyActionCharacterSimplified());
		key22.updateView( KeyboardState.DEFAULT );
		row2.addKey( key22 );

		Key key23 = new DefaultKey(row2);
		((DefaultKey) key23).setContentDescription( context.getString( R.string.accessibility_keyboard_caret ));
		// Both the label and the output are " ^", a space followed by the caret. This output
		// string is two characters long, while every other string in this layout is a single
		// character.
		key23.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, " ^"));
		key23.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( " ^" )) );
		key23.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key23.setKeyAction(new KeyActionCharacterSimplified());
		key23.updateView( KeyboardState.DEFAULT );
		row2.addKey( key23 );

		Key key24 = new DefaultKey(row2);
		((DefaultKey) key24).setContentDescription( context.getString( R.string.accessibility_keyboard_tilde ));
		key24.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "~"));
		key24.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "~" )) );
		key24.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key24.setKeyAction(new KeyActionCharacterSimplified());
		key24.updateView( KeyboardState.DEFAULT );
		row2.addKey( key24 );

		Key key25 = new DefaultKey(row2);
		((DefaultKey) key25).setContentDescription( context.getString( R.string.accessibility_keyboard_middleDot ));
		key25.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "·"));
		key25.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "·" )) );
		key25.getLabel().setViewForState( KeyboardState.CAPS_LOCK, new DefaultKeyLabel(context, "·"));
		// The middle dot offers a bullet and º as alternates, and is the only key in row2 with
		// CAPS_LOCK entries.
		key25.getOutput().setOutputForState( KeyboardState.CAPS_LOCK, new ArrayList<String>(Arrays.asList( "•", "º" )) );
		key25.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key25.setKeyAction(new KeyActionShowCapsPopup());
		key25.updateView( KeyboardState.DEFAULT );
		row2.addKey( key25 );

		Key key26 = new DefaultKey(row2);
		((DefaultKey) key26).setContentDescription( context.getString( R.string.accessibility_keyboard_invertedQuestion ));
		key26.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "¿"));
		key26.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "¿" )) );
		key26.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		// ¿ and ¡ are single-output keys here, while on keyboard_numeric they appear only as
		// alternates of ? and !.
		key26.setKeyAction(new KeyActionCharacterSimplified());
		key26.updateView( KeyboardState.DEFAULT );
		row2.addKey( key26 );

		Key key27 = new DefaultKey(row2);
		((DefaultKey) key27).setContentDescription( context.getString( R.string.accessibility_keyboard_invertedExclamation ));
		key27.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "¡"));
		key27.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "¡" )) );
		key27.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key27.setKeyAction(new KeyActionCharacterSimplified());
		key27.updateView( KeyboardState.DEFAULT );
		row2.addKey( key27 );

		Key key28 = new DefaultKey(row2);
		((DefaultKey) key28).setContentDescription( context.getString( R.string.accessibility_keyboard_show_qwerty ));
		// Same icon, background, empty output and action as the abc key in keyboard_numeric.
		key28.getLabel().setViewForState( KeyboardState.DEFAULT, new IconicKeyLabel( context, parseDrawableResource("@drawable/kb_key_icon_abc")));
		key28.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList()) );
		key28.setBackgroundResource(parseDrawableResource("@drawable/cm_kb_bs_key_special"));
		key28.setKeyAction(new KeyActionOpenTextKeyboard());
		key28.updateView( KeyboardState.DEFAULT );
		row2.addKey( key28 );

		keyboard.addRow( row2 );

		return keyboard;
	}

	/**
	 * Builds a two-row layout of eight punctuation keys per row, with no mode keys and no
	 * CAPS_LOCK entries. Every key has only a DEFAULT label and a one-string output, a content
	 * description, cm_key_generic and KeyActionCharacterSimplified.
	 */
	private Keyboard keyboard_punctuation_popup(int keyboardId, KeyboardModule module)
	{
		Keyboard keyboard = new DefaultKeyboard(keyboardId, module);

		KeyboardRow row0 = new KeyboardRow ( keyboard );
		// Eight keys per row, the smallest count in the class.
		row0.setTotalKeys(8);

		// @	&	#	(	)	/	$	-	
		// 0	1	2	3	4	5	6	7	

		Key key00 = new DefaultKey(row0);
		((DefaultKey) key00).setContentDescription( context.getString( R.string.accessibility_keyboard_at ));
		// Several of these symbols also appear in the other layouts, but here each is a plain key
		// and never a popup alternate.
		key00.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "@"));
		key00.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "@" )) );
		key00.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key00.setKeyAction(new KeyActionCharacterSimplified());
		key00.updateView( KeyboardState.DEFAULT );
		row0.addKey( key00 );

		Key key01 = new DefaultKey(row0);
		((DefaultKey) key01).setContentDescription( context.getString( R.string.accessibility_keyboard_amp ));
		key01.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "&"));
		key01.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "&" )) );
		key01.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key01.setKeyAction(new KeyActionCharacterSimplified());
		key01.updateView( KeyboardState.DEFAULT );
		row0.addKey( key01 );

		Key key02 = new DefaultKey(row0);
		((DefaultKey) key02).setContentDescription( context.getString( R.string.accessibility_keyboard_hash ));
		key02.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "#"));
		key02.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "#" )) );
		key02.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key02.setKeyAction(new KeyActionCharacterSimplified());
		key02.updateView( KeyboardState.DEFAULT );
		row0.addKey( key02 );

		Key key03 = new DefaultKey(row0);
		((DefaultKey) key03).setContentDescription( context.getString( R.string.accessibility_keyboard_openParenthesis ));
		key03.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "("));
		key03.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "(" )) );
		key03.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key03.setKeyAction(new KeyActionCharacterSimplified());
		key03.updateView( KeyboardState.DEFAULT );
		row0.addKey( key03 );

		Key key04 = new DefaultKey(row0);
		((DefaultKey) key04).setContentDescription( context.getString( R.string.accessibility_keyboard_closeParenthesis ));
		key04.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, ")"));
		key04.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( ")" )) );
		key04.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key04.setKeyAction(new KeyActionCharacterSimplified());
		key04.updateView( KeyboardState.DEFAULT );
		row0.addKey( key04 );

		Key key05 = new DefaultKey(row0);
		((DefaultKey) key05).setContentDescription( context.getString( R.string.accessibility_keyboard_forwardSlash ));
		key05.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "/"));
		key05.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "/" )) );
		key05.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key05.setKeyAction(new KeyActionCharacterSimplified());
		key05.updateView( KeyboardState.DEFAULT );
		row0.addKey( key05 );

		Key key06 = new DefaultKey(row0);
		((DefaultKey) key06).setContentDescription( context.getString( R.string.accessibility_keyboard_dollar ));
		key06.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "$"));
		key06.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "$" )) );
		key06.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key06.setKeyAction(new KeyActionCharacterSimplified());
		key06.updateView( KeyboardState.DEFAULT );
		row0.addKey( key06 );

		Key key07 = new DefaultKey(row0);
		((DefaultKey) key07).setContentDescription( context.getString( R.string.accessibility_keyboard_dash ));
		key07.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "-"));
		key07.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "-" )) );
		key07.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key07.setKeyAction(new KeyActionCharacterSimplified());
		key07.updateView( KeyboardState.DEFAULT );
		row0.addKey( key07 );

		// No further keys are added to row0 after this point. The counts of 8 set on both rows
		// match the eight addKey calls each receives.
		keyboard.addRow(row0);

		KeyboardRow row1 = new KeyboardRow ( keyboard );
		// Eight keys: question and exclamation marks, colon, semicolon, both straight quotes and
		// the two inverted marks.
		row1.setTotalKeys(8);

		// ?	!	:	;	'	"	¿	¡	
		// 0	1	2	3	4	5	6	7	

		Key key10 = new DefaultKey(row1);
		((DefaultKey) key10).setContentDescription( context.getString( R.string.accessibility_keyboard_questionMark ));
		key10.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "?"));
		key10.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "?" )) );
		key10.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key10.setKeyAction(new KeyActionCharacterSimplified());
		key10.updateView( KeyboardState.DEFAULT );
		row1.addKey( key10 );

		Key key11 = new DefaultKey(row1);
		((DefaultKey) key11).setContentDescription( context.getString( R.string.accessibility_keyboard_exclamationMark ));
		key11.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "!"));
		key11.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "!" )) );
		key11.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key11.setKeyAction(new KeyActionCharacterSimplified());
		key11.updateView( KeyboardState.DEFAULT );
		row1.addKey( key11 );

		Key key12 = new DefaultKey(row1);
		((DefaultKey) key12).setContentDescription( context.getString( R.string.accessibility_keyboard_colon ));
		key12.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, ":"));
		key12.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( ":" )) );
		key12.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key12.setKeyAction(new KeyActionCharacterSimplified());
		key12.updateView( KeyboardState.DEFAULT );
		row1.addKey( key12 );

		Key key13 = new DefaultKey(row1);
		((DefaultKey) key13).setContentDescription( context.getString( R.string.accessibility_keyboard_semiColon ));
		key13.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, ";"));
		key13.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( ";" )) );
		key13.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key13.setKeyAction(new KeyActionCharacterSimplified());
		key13.updateView( KeyboardState.DEFAULT );
		row1.addKey( key13 );

		Key key14 = new DefaultKey(row1);
		((DefaultKey) key14).setContentDescription( context.getString( R.string.accessibility_keyboard_apostrophe ));
		key14.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "'"));
		key14.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "'" )) );
		key14.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key14.setKeyAction(new KeyActionCharacterSimplified());
		key14.updateView( KeyboardState.DEFAULT );
		row1.addKey( key14 );

		Key key15 = new DefaultKey(row1);
		((DefaultKey) key15).setContentDescription( context.getString( R.string.accessibility_keyboard_quote ));
		key15.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "\""));
		key15.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "\"" )) );
		key15.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key15.setKeyAction(new KeyActionCharacterSimplified());
		key15.updateView( KeyboardState.DEFAULT );
		row1.addKey( key15 );

		Key key16 = new DefaultKey(row1);
		((DefaultKey) key16).setContentDescription( context.getString( R.string.accessibility_keyboard_invertedQuestion ));
		key16.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "¿"));
		key16.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "¿" )) );
		key16.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key16.setKeyAction(new KeyActionCharacterSimplified());
		key16.updateView( KeyboardState.DEFAULT );
		row1.addKey( key16 );

		Key key17 = new DefaultKey(row1);
		((DefaultKey) key17).setContentDescription( context.getString( R.string.accessibility_keyboard_invertedExclamation ));
		key17.getLabel().setViewForState( KeyboardState.DEFAULT, new DefaultKeyLabel(context, "¡"));
		key17.getOutput().setOutputForState( KeyboardState.DEFAULT, new ArrayList<String>(Arrays.asList( "¡" )) );
		key17.setBackgroundResource(parseDrawableResource("@drawable/cm_key_generic"));
		key17.setKeyAction(new KeyActionCharacterSimplified());
		key17.updateView( KeyboardState.DEFAULT );
		row1.addKey( key17 );

		keyboard.addRow(row1);	

		// Returned with two rows. No row in this layout ends with a mode key.
		return keyboard;
	}

	private int parseDrawableResource(String backgroundProperty)
	{
		// For "@drawable/cm_key_generic", splitting on "/" gives ["@drawable", "cm_key_generic"].
		// A string without a slash gives one element, and one with two slashes gives three; both
		// fail the length check below. Trailing empty strings are dropped by String.split, so
		// "@drawable/" also yields one element, and a null argument throws NullPointerException
		// here.
		String[] background = backgroundProperty.split("/");
		// 0 is the result on every failure path. Resources.getIdentifier also returns 0 when
		// nothing matches, so the same value covers both a malformed string and an unknown name.
		int id = 0;
		// Only the drawable type is accepted. A reference such as "@mipmap/x" splits into two
		// parts but fails the equals check and goes to the else branch.
		if(background.length == 2 && background[0].equals("@drawable"))
		{
			String packageName = context.getPackageName();
			Resources res = context.getResources();
			// This overwrites the package name read just above, so lookups always resolve against
			// com.cynevex.ime. That is the package of the R class imported here, even when the
			// context reports another package.
			packageName = "com.cynevex.ime";
			// substring(1) drops the leading "@", so the type passed to getIdentifier is
			// "drawable" and the name is the part after the slash. getIdentifier looks resources
			// up by name at run time. Building keyboard_main alone makes 30 such lookups: 28
			// backgrounds plus two icons.
			id = res.getIdentifier(background[1], background[0].substring(1), packageName);
			if(0 == id)
			{
				// Logs the full original string and the package used, so a misspelt drawable name
				// shows up in the log while the key is still built with id 0.
				DebugLog.w("No res ID for bg attr: " + backgroundProperty + ", package: " + packageName);
			}
		}
		else
		{
			// Reached for a wrong split length or a prefix other than "@drawable". No lookup is
			// attempted and 0 is returned.
			DebugLog.w("Error parsing background attribute: " + backgroundProperty);
		}

		return id;
	}

	/**
	 * No XML is read here despite the method name and interface. The id only selects a hard-coded
	 * builder through make and becomes the built keyboard's id. Any id other than the four R.raw
	 * constants listed in make throws RuntimeException, so callers must pass one of them.
	 */
	@Override
	public Keyboard parseKeyboardFromXml(int xmlId, KeyboardModule module)
	{

		// Delegates straight to make. The module is passed through untouched, and the result is
		// returned without further changes.
		Keyboard kb = make(xmlId, module);
		
		return kb;
	}

	/**
	 * Maps each of the four R.raw ids to its builder and returns the new keyboard. A keyboard is
	 * never null on return, because every case assigns one and the default case throws.
	 */
	private Keyboard make(int id, KeyboardModule module)
	{
		Keyboard kb;
		
		// Each case passes the same id on to its builder, which stores it in the DefaultKeyboard
		// it creates.
		switch(id)
		{
			case R.raw.keyboard_main:
				kb = keyboard_main(id, module);
				break;

			case R.raw.keyboard_numeric:
				kb = keyboard_numeric(id, module);
				break;

			case R.raw.keyboard_3rd:
				kb = keyboard_3rd(id, module);
				break;

			// The punctuation layout is selected like the others. Nothing in this class links it
			// to a key on the other layouts.
			case R.raw.keyboard_punctuation_popup:
				kb = keyboard_punctuation_popup(id, module);
				break;

			default:
				// Any other id, including one for a raw resource that exists but has no case here,
				// ends in a RuntimeException naming the id. No fallback layout is built.
				throw new RuntimeException("unknown keyboard: " + id);
		}
		
		// Reached only through one of the four cases above, each of which has just assigned kb.
		return kb;
	}
}
