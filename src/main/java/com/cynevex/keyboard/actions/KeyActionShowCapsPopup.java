/*
 * Types like a character key on tap. On long press it shows a popup keyboard of the key's
 * uppercase variants, built in a new UppercaseKeyboardModule and wrapped in a fresh PopupView on
 * every press.
 */
package com.cynevex.keyboard.actions;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.cynevex.ime.R;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.DefaultKeyboard;
import com.cynevex.keyboard.Key;
import com.cynevex.keyboard.KeyboardState;
import com.cynevex.keyboard.TabKeyboardContainer;
import com.cynevex.modules.UppercaseKeyboardModule;
import com.cynevex.ui.views.PopupView;

import java.util.List;

public final class KeyActionShowCapsPopup  extends KeyActionCharacter {

    @Override
    public boolean onLongClick(Key key) {
        List<String> shifterLetters = key.getOutput().getAllOutputs(KeyboardState.CAPS_LOCK);
        // When the caps-lock list is null, the key's DEFAULT outputs are offered instead.
        if (shifterLetters == null) {
            shifterLetters = key.getOutput().getAllOutputs(KeyboardState.DEFAULT);
        }
        UppercaseKeyboardModule capitalKeyboard = new UppercaseKeyboardModule(shifterLetters);
        Context context = CynevexInputMethodService.getInstance();
        int height = CynevexInputMethodService.getInstance().getWindowManager().getDefaultDisplay().getHeight();
        boolean showAbove = true; // TODO compute real position
        View slidingKeyboardContentView = capitalKeyboard.getView();

        int[] xy = new int[2];
        key.getView().getLocationOnScreen(xy);

        Resources res = context.getResources();
        int keySize = res.getDimensionPixelSize(R.dimen.default_key_height);
        int baseBarSize = res.getDimensionPixelSize(R.dimen.base_bar_height);
        // key's height + base bar's height + padding
        int bottom = xy[1] + keySize + baseBarSize + DefaultKeyboard.TOP_BOTTOM_PADDING_IN_PX * 2;
        if (bottom >= height) {
            showAbove = true;
        }

        PopupView capsPopup = new PopupView(slidingKeyboardContentView,
                R.style.Animations_PopupKeyboard, 0, showAbove);
        capitalKeyboard.setOnCloseKeyListener(new TabKeyboardContainer.OnCloseKeyListener() {

            @Override
            public void onCloseRequested() {
                PopupView.dismiss();
            }
        });
        // Anchors relative to the key view at half its width and y 0; a 90 px wide key gives x 45.
        capsPopup.showAt(key.getView(), key.getView().getWidth() / 2, 0);
        return true;
    }
}
