package com.cynevex.keyboard.actions;

import android.content.Context;
import android.content.Intent;

import com.cynevex.ime.Director;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.Key;
import com.cynevex.ui.activities.PreferencesActivity;
import com.cynevex.ui.activities.ProxyActivity;

/**
 * A click switches to the numeric keyboard; a long press opens the preferences screen.
 */
public class KeyActionOpenNumericKeyboard implements KeyAction {

    @Override
    public boolean onLongClick(Key key) {
        Context context = CynevexInputMethodService.getInstance();
        Intent intent = PreferencesActivity.buildIntent(context);
        // The preferences activity is started through a proxy activity rather than straight from
        // the input method service.
        ProxyActivity.startProxyActivity(context, intent);

        return true;
    }

    @Override
    public void onClick(Key key) {
        CynevexInputMethodService sime =
                CynevexInputMethodService.getInstance();
        Director d = sime.getDirector();
        d.showNumericKeyboard();
    }

}
