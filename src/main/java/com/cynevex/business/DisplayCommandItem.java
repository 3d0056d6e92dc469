package com.cynevex.business;

import java.io.Serializable;

/**
 * Holds either a free-text String or a CynevexTextItem, with isFreeText saying which. Calling the
 * other accessor throws ClassCastException.
 */
public class DisplayCommandItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object item;
    public final boolean isFreeText;

    public DisplayCommandItem(String freeText) {
        this.item = freeText;
        this.isFreeText = true;
    }

    public DisplayCommandItem(CynevexTextItem cynevexText) {
        this.item = cynevexText;
        this.isFreeText = false;
    }

    public boolean isFreeText() {
        return isFreeText;
    }

    public String asFreeText() {
        return (String) item;
    }

    public CynevexTextItem asCynevexText() {
        return (CynevexTextItem) item;
    }
}
