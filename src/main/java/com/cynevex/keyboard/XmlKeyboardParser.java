/*
 * Declares the single parse entry point together with the element and attribute names used by
 * keyboard layout XML. Interface fields are implicitly public static final, so implementers read
 * these names unqualified.
 */
package com.cynevex.keyboard;

import com.cynevex.modules.KeyboardModule;

public interface XmlKeyboardParser {
    
    Keyboard parseKeyboardFromXml(int xmlLayoutId, KeyboardModule module);
    
    final String KEYBOARD = "keyboard";
    final String ROW = "row";
    final String KEY = "key";
    final String LABEL = "label";
    final String OUTPUT = "output";
    final String STATE = "state";
    final String TEXT = "text";
    
    final String ATTR_SHIFTED = "shifted";
    final String ATTR_TYPE = "type";
    final String ATTR_BACKGROUND = "background";
    final String ATTR_ACTION = "action";
    final String ATTR_WEIGHT = "weight";
    final String ATTR_CONTENT_DESCRIPTION = "contentDescription";
    
    final String ATTR_MARGIN_LEFT_RIGHT_IN_DP = "marginLeftRightInDp";
    
}
