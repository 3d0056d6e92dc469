/*
 * Answers questions about the focused field and the device configuration for the input method
 * service. Field predicates read the service's current EditorInfo on every call and split its
 * inputType into class, variation and flag bits, and a missing editor gives 0 for all three. The
 * class extends PropertyChangeSupport with the service as event source: setConfiguration fires
 * "orientation" and "configuration", and onStartInputView fires "editorinfo", so listeners such as
 * Director's orientation handler react to them. Answers that depend on user settings (haptics,
 * suggestion bar, account) come from SharedPreferencesManager.
 */
package com.cynevex.ime;

import android.content.res.Configuration;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;

import com.cynevex.data.SharedPreferencesManager;

import java.beans.PropertyChangeSupport;
import java.util.Locale;

public final class CynevexConfiguration extends PropertyChangeSupport {

    /**
     * PropertyChangeSupport is Serializable, so the subclass pins its stream version.
     */
    private static final long serialVersionUID = -1993176893697956669L;

    /**
     * A private copy made in setConfiguration, so later changes to the caller's Configuration do
     * not leak in.
     */
    private Configuration configuration;
    private CynevexInputMethodService cynevexInputMethodService;
    private SharedPreferencesManager preferencesManager;
    /**
     * The EditorInfo passed to the previous onStartInputView call, null before the first one.
     */
    private EditorInfo mOldEditorInfo;

    /**
     * Passing the service to super makes it the source of every event fired here; the first
     * setConfiguration sees no old value, so it cannot fire "orientation".
     */
    CynevexConfiguration(CynevexInputMethodService cynevexInputMethodService) {
        super(cynevexInputMethodService);
        this.cynevexInputMethodService = cynevexInputMethodService;
        this.preferencesManager = new SharedPreferencesManager(cynevexInputMethodService);
        setConfiguration(cynevexInputMethodService.getResources().getConfiguration());
    }
    
    /**
     * Reads the system date-format setting on each call and falls back to a day-first pattern when
     * the setting is absent.
     */
    public final String getDateFormat() {
        String dateFormat = Settings.System.getString(cynevexInputMethodService.getContentResolver(), Settings.System.DATE_FORMAT);
        if (dateFormat == null)
            dateFormat = "dd/MM/yyyy";
        return dateFormat;
    }

    public final Configuration getConfiguration() {
        return configuration;
    }

    /**
     * The old copy is kept before replacing it so the orientation check and the events can compare
     * against it; for example portrait to landscape fires "orientation" first, then
     * "configuration". PropertyChangeSupport does not fire an event whose old and new values are
     * equal and non-null.
     */
    public final void setConfiguration(Configuration c) {
        Configuration old = this.configuration;
        this.configuration = new Configuration(c);
        if (old != null && old.orientation != c.orientation)
            firePropertyChange("orientation", old.orientation, c.orientation);
        firePropertyChange("configuration", old, c);
    }

    /**
     * Each flag test first requires the text class, so a number field carrying the same flag bits
     * answers false; for example TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_AUTO_CORRECT makes isAutoCorrect
     * true.
     */
    public final boolean isAutoComplete() { return isText() && hasFlag(EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE); }
    public final boolean isAutoCorrect() { return isText() && hasFlag(EditorInfo.TYPE_TEXT_FLAG_AUTO_CORRECT); }
    public final boolean isCapCharacters() { return isText() && hasFlag(EditorInfo.TYPE_TEXT_FLAG_CAP_CHARACTERS); }
    public final boolean isCapSentences() { return isText() && hasFlag(EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES); }
    public final boolean isCapWords() { return isText() && hasFlag(EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS); }

    /**
     * Needs both the datetime class and the date variation, so a plain datetime field is not a
     * date; isDateTime accepts any variation.
     */
    public final boolean isDate() {
            final int klass = getTypeClass();
            final int variation = getTypeVariation();
            return klass == EditorInfo.TYPE_CLASS_DATETIME && variation == EditorInfo.TYPE_DATETIME_VARIATION_DATE;
    }

    public final boolean isDateTime() {
            return getTypeClass() == EditorInfo.TYPE_CLASS_DATETIME;

    }

    /**
     * Fetched from the service each time, so every predicate reflects the field bound right now;
     * it is null when no editor is bound.
     */
    public final EditorInfo getEditorInfo() {
            EditorInfo ei = cynevexInputMethodService.getCurrentInputEditorInfo();
            return ei;
    }

    /**
     * Variation values overlap between input classes, so the isText guard keeps a non-text field
     * with the same variation bits from matching.
     */
    public final boolean isEmailAddress() {
            final int variation = getTypeVariation();
            return isText() && variation == EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    }

    public final boolean isEmailSubject() {
            final int variation = getTypeVariation();
            return isText() && variation == EditorInfo.TYPE_TEXT_VARIATION_EMAIL_SUBJECT;
    }

    public final boolean isFilter() {
            final int variation = getTypeVariation();
            return isText() && variation == EditorInfo.TYPE_TEXT_VARIATION_FILTER;
    }

    public final boolean isHapticFeedbackEnabled() {
            return preferencesManager.isHapticFeedbackEnabled();
    }

    /**
     * Depends on the stored configuration; an undefined orientation makes both this and isPortrait
     * false.
     */
    public final boolean isLandscape() {
            return this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
      * @return the locale of the current configuration, or null if there is none
      */
     public final Locale getLocale() {
             return configuration == null ? null : configuration.locale;
     }

    public final boolean isLongMessage() {
            final int variation = getTypeVariation();
            return isText() && variation == EditorInfo.TYPE_TEXT_VARIATION_LONG_MESSAGE;
    }

    public final int getOrientation() {
            return configuration.orientation;
    }

    public final boolean isPhonetic() {
            final int variation = getTypeVariation();
            return isText() && variation == EditorInfo.TYPE_TEXT_VARIATION_PHONETIC;
    }

    public final boolean isNoSuggestions() {
            return isText() && hasFlag(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    public final boolean isNumber() {
            final int klass = getTypeClass();
            return klass == EditorInfo.TYPE_CLASS_NUMBER;
    }

    /**
     * Covers numeric passwords and the text and web password variations; the visible-password
     * variation is not included here and is tested by isVisiblePassword.
     */
    public final boolean isPassword() {
            boolean result = false;
            final int klass = getTypeClass();
            final int variation = getTypeVariation();
            if (klass == EditorInfo.TYPE_CLASS_NUMBER) {
                    result = variation == EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD;
            } else if (klass == EditorInfo.TYPE_CLASS_TEXT) {
                    result = variation == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD || variation == EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD;
            }
            return result;
    }
    
    /**
     * Compares the class directly instead of calling isText, with the same effect.
     */
    public final boolean isPersonName() {
            final int klass = getTypeClass();
            final int variation = getTypeVariation();
            return klass == EditorInfo.TYPE_CLASS_TEXT && variation == EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME;

    }
    
    public final boolean isPhone() {
            final int klass = getTypeClass();
            return klass == EditorInfo.TYPE_CLASS_PHONE;
    }

    public final boolean isPortrait() {
            final int orientation = getOrientation();
            return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public final boolean isPostalAddress() {
            final int variation = getTypeVariation();
            return isText() && variation == EditorInfo.TYPE_TEXT_VARIATION_POSTAL_ADDRESS;
    }

    public final boolean isShortMessage() {
            final int variation = getTypeVariation();
            return isText() && variation == EditorInfo.TYPE_TEXT_VARIATION_SHORT_MESSAGE;
    }

    public final boolean isMultiLine() {
            return isText() && hasFlag(EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    public final boolean isText() {
            final int klass = getTypeClass();
            return klass == EditorInfo.TYPE_CLASS_TEXT;
    }

    public final boolean isTime() {
            final int klass = getTypeClass();
            final int variation = getTypeVariation();
            return klass == EditorInfo.TYPE_CLASS_DATETIME && variation == EditorInfo.TYPE_DATETIME_VARIATION_TIME;
    }

    /**
     * Worked example: inputType 0x21 gives class 0x1 (text) and variation 0x20 (email address)
     * with no flags. A missing editor gives class 0, which matches none of the class constants
     * tested here.
     */
    public final int getTypeClass() {
            final EditorInfo ie = getEditorInfo();
            return ie == null ? 0 : ie.inputType & EditorInfo.TYPE_MASK_CLASS;
    }

    public final int getTypeFlags() {
            final EditorInfo ie = getEditorInfo();
            return ie == null ? 0 : ie.inputType & EditorInfo.TYPE_MASK_FLAGS;
    }

    public final int getTypeVariation() {
            final EditorInfo ie = getEditorInfo();
            return ie == null ? 0 : ie.inputType & EditorInfo.TYPE_MASK_VARIATION;
    }

    /**
     * True when any bit of the given mask is set in the field's flags.
     */
    private final boolean hasFlag(int flag) {
            final int flags = getTypeFlags();
            return (flags & flag) != 0;
    }

    public final boolean isURI() {
            final int klass = getTypeClass();
            final int variation = getTypeVariation();
            return klass == EditorInfo.TYPE_CLASS_TEXT && variation == EditorInfo.TYPE_TEXT_VARIATION_URI;
    }

    /**
     * Builds a fresh preferences manager on each call; any non-null stored account name counts as
     * registered.
     */
    public final boolean isUserRegistered() {
            SharedPreferencesManager pm = new SharedPreferencesManager(cynevexInputMethodService);
            final String name = pm.getCynevexAccountName();
            return name != null;
    }

    public final boolean isVisiblePassword() {
            final int klass = getTypeClass();
            final int variation = getTypeVariation();
            return klass == EditorInfo.TYPE_CLASS_TEXT && variation == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    }

    public final boolean isWebEditText() {
            final int variation = getTypeVariation();
            return isText() && variation == EditorInfo.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT;
    }
    
    /**
     * @return whether the suggestion completion bar should be displayed
     */
    public boolean shouldShowCompletionBar(){
        // Hidden when the field asks for no suggestions or the user turned the bar off in
        // preferences.
        return !isNoSuggestions() && preferencesManager.isSuggestionBarEnabled();
    }
    
    /**
     * @return true if composition mode should be on for the current field
     */
    public boolean shouldUseCompositionMode() {
        // Composition is off for password, visible-password, URI, email-address, auto-complete and
        // no-suggestion fields, or when the suggestion bar is disabled; for example an email field
        // (inputType 0x21) gives false.
        return !isPassword() && !isVisiblePassword() && !isNoSuggestions() && !isURI() && !isEmailAddress() && !isAutoComplete() 
                && preferencesManager.isSuggestionBarEnabled();
    }
    
    /**
     * The event is fired before the field is updated, so listeners receive the previous EditorInfo
     * as the old value; restarting is not read.
     */
    public final void onStartInputView(EditorInfo info, boolean restarting) {
        if(!info.equals(mOldEditorInfo)){
            firePropertyChange("editorinfo", mOldEditorInfo, info);
        }
        mOldEditorInfo = info;
    }
    
    @Deprecated
    private final int TYPE_NUMBER_VARIATION_PASSWORD = 0x00000010;
    @Deprecated
    private final int TYPE_TEXT_VARIATION_WEB_PASSWORD = 0x000000e0;
}
