/*
 * Builds Keyboard objects either by parsing an XML layout resource or by laying out a list of
 * output strings in rows of five simple character keys. Each list-built key shows its string as
 * its label, outputs that string in the default state and uses a generic key background.
 */
package com.cynevex.keyboard;

import android.content.Context;

import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.actions.KeyAction;
import com.cynevex.keyboard.actions.KeyActionCharacterSimplified;
import com.cynevex.modules.KeyboardModule;
import com.cynevex.ui.labels.DefaultKeyLabel;

import java.util.ArrayList;
import java.util.List;

import znq.android.utils.logging.DebugLog;

public final class KeyboardBuilder {

    private static final int MAX_OUTPUTS_PER_ROW = 5;

    private KeyboardBuilder() { }

    /**
     * Parses with AParser and logs how long parsing took in milliseconds.
     */
    public static Keyboard build(int xmlResourceId, KeyboardModule module) {
        long start = System.currentTimeMillis();
        XmlKeyboardParser parser = new AParser();
        Keyboard keyboard = parser.parseKeyboardFromXml(xmlResourceId, module);
        long time = System.currentTimeMillis() - start;
        DebugLog.i("KeyboardBuilder.build(" + xmlResourceId + "," + module + "): " + time);
        return keyboard;
    }

    public static Keyboard build(List<String> keyOutputs, KeyboardModule module) {
        return build(keyOutputs, module, MAX_OUTPUTS_PER_ROW);
    }

    public static Keyboard build(List<String> keyOutputs, KeyboardModule module, int maxKeysPerRow) {
        Keyboard keyboard = new DefaultKeyboard(module);

        // Rows of five, rounding up: 12 outputs give ceil(2.4) = 3 rows, and an empty list gives
        // no rows.
        final int numRows = (int) Math.ceil((double) keyOutputs.size() / MAX_OUTPUTS_PER_ROW);

        for (int i = 0; i < numRows; i++) {
            keyboard.addRow(buildRow(keyboard, i, keyOutputs));
        }

        return keyboard;
    }

    private static KeyboardRow buildRow(Keyboard keyboard, int rowNumber, List<String> keyOutputs) {

        KeyboardRow row = new KeyboardRow(keyboard);

        // Row n covers list indexes 5n up to but not including 5n+5. For 12 outputs, row 2 starts
        // at 10 and maxIndex 15 passes the list end, so its total is 12 - 10 = 2.
        int index = rowNumber * MAX_OUTPUTS_PER_ROW;
        final int maxIndex = (rowNumber + 1) * MAX_OUTPUTS_PER_ROW;

        if (maxIndex > keyOutputs.size()) {
            row.setTotalKeys(keyOutputs.size() - index);
        } else {
            row.setTotalKeys(maxIndex - index);
        }

        while (index < keyOutputs.size() && index < maxIndex) {
            row.addKey(buildKey(keyOutputs.get(index), row));
            index++;
        }

        return row;

    }

    private static Key buildKey(String theKeyValue, KeyboardRow row) {

        DefaultKey theKey = new DefaultKey(row);

        final Context context = CynevexInputMethodService.getInstance();

        theKey.getLabel().setViewForState(KeyboardState.DEFAULT, new DefaultKeyLabel(context, theKeyValue));

        // The background is looked up by resource name at run time in the service's package;
        // getIdentifier returns 0 when no such drawable exists.
        final int keyBgDrawable = context.getResources().getIdentifier(
                "cm_key_generic",
                "drawable",
                context.getPackageName());

        theKey.setBackgroundResource(keyBgDrawable);
        // Called after the label is set so the key's view shows it.
        theKey.updateView(KeyboardState.DEFAULT);

        List<String> outputList = new ArrayList<String>(1);
        outputList.add(theKeyValue);
        theKey.getOutput().setOutputForState(KeyboardState.DEFAULT, outputList);

        KeyAction keyAction = new KeyActionCharacterSimplified();
        theKey.setKeyAction(keyAction);
        return theKey;

    }
}
