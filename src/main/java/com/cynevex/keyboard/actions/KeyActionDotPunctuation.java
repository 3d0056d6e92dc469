/*
 * Types punctuation on tap and opens a punctuation popup keyboard on long press. A tap gives
 * optional haptic feedback and stores the key's StateOutput, always reading the DEFAULT state. It
 * then hands this connection to the slider's TextComposer, advancing the index, or to
 * TextManager.onCharacter. A long press logs the popup, then shows a PopupView wrapping the module
 * given to setPopupKeyboard. That popup is created once and resized on every call.
 */
package com.cynevex.keyboard.actions;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;

import com.cynevex.ime.Director;
import com.cynevex.ime.R;
import com.cynevex.ime.CynevexConfiguration;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.Key;
import com.cynevex.keyboard.KeyboardState;
import com.cynevex.keyboard.TabKeyboardContainer;
import com.cynevex.log.EventLoggingFacility;
import com.cynevex.modules.TabKeyboardModule;
import com.cynevex.textmanager.CynevexConnection;
import com.cynevex.textmanager.StateOutput;
import com.cynevex.textmanager.TextManager;
import com.cynevex.textmanager.composer.TextComposer;
import com.cynevex.ui.views.PopupView;

import znq.android.utils.logging.DebugLog;

public class KeyActionDotPunctuation implements KeyAction, CynevexConnection {

    /**
     * Fraction of the input view's width given to the popup content; a 1080 px wide view gives a
     * 864 px wide popup.
     */
    private static final float POPUP_WIDTH_PERCENTAGE = 0.8f;
    /**
     * Must be set through setPopupKeyboard before the first long press, because onLongClick reads
     * its name straight away.
     */
    private TabKeyboardModule mPopupKeyboardModule;
    /**
     * Built lazily on the first long press and reused afterwards.
     */
    private PopupView mPunctuationPopup;
    private StateOutput<KeyboardState> output;

    @Override
    public void onClick(Key key) {
        DebugLog.logMethodVerbose(key);

        CynevexInputMethodService sime = CynevexInputMethodService.getInstance();
        CynevexConfiguration configuration = sime.getConfiguration();
        if (configuration.isHapticFeedbackEnabled()) {
            key.getView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }

        output = key.getOutput();

		Director director = sime.getDirector();
		if(director.sliderOnDisplay()){
			TextComposer textComposer = director.getTextComposer();
			textComposer.onClick(this);
			incrementIndex();
		}else{
			TextManager textManager = CynevexInputMethodService.getInstance()
					.getTextManager();
			textManager.onCharacter(this);			
		}

    }

    @Override
    public boolean onLongClick(Key key) {
        DebugLog.logMethodVerbose(key);

        String punctuationModuleName = mPopupKeyboardModule.getName();
        EventLoggingFacility.getInstance().logPunctuationPopup(punctuationModuleName);

        CynevexInputMethodService sime = CynevexInputMethodService.getInstance();
        CynevexConfiguration configuration = sime.getConfiguration();
        if (configuration.isHapticFeedbackEnabled()) {
            key.getView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }

        View contentView = CynevexInputMethodService.getInstance().getView();
        Context context = CynevexInputMethodService.getInstance();
        PopupView pv = getPunctuationPopup();
        pv.setStayAfterSelection(true);
        // centered horizontally, just above the base bar
        float x=contentView.getWidth()/2;
        // With a 1081 by 600 px view and a 48 px base bar, the anchor is (540, 552); the int
        // division truncates the odd width before it becomes a float.
        float y=contentView.getHeight() - context.getResources().getDimensionPixelSize(R.dimen.base_bar_height);
        pv.showAt(contentView, x, y);

        return true;
    }

    @Override
    public void reset() {
        output.resetOutput();
    }

    @Override
    public String getText() {
        return output.getOutput(KeyboardState.DEFAULT);
    }

    @Override
    public void incrementIndex() {
        output.incrementIndex(KeyboardState.DEFAULT);
    }

    private PopupView getPunctuationPopup() {
        View contentView = mPopupKeyboardModule.getView();

        if (mPunctuationPopup == null) {
            mPunctuationPopup = new PopupView(contentView, R.style.Animations_PopupKeyboard, 0);
            mPunctuationPopup.setBackgroundResource(R.drawable.cm_kb_bs_key_background_special_ret_del_default);
            int padding = contentView.getResources().getDimensionPixelSize(
                    R.dimen.popup_keyboard_padding);
            contentView.setPadding(padding, padding, padding, padding);
            // The close key calls the static PopupView.dismiss, which takes no reference to this
            // particular popup instance.
            mPopupKeyboardModule.setOnCloseKeyListener(new TabKeyboardContainer.OnCloseKeyListener() {

                @Override
                public void onCloseRequested() {
                    PopupView.dismiss();
                }
            });
        }
        View parentView = CynevexInputMethodService.getInstance().getView();
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Recomputed on every call, not only at creation, so the width follows the current input
        // view; it changes the content view's existing layout params, which must therefore be
        // non-null.
        layoutParams.width = (int) (parentView.getWidth() * POPUP_WIDTH_PERCENTAGE);

        return mPunctuationPopup;
    }

    public void setPopupKeyboard(final TabKeyboardModule keyboard) {
        mPopupKeyboardModule = keyboard;
    }
}
