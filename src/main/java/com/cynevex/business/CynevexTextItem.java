package com.cynevex.business;

import java.io.Serializable;

/**
 * Immutable match record: Cynevex id, text, and the image URL used as the bitmap bundle key.
 */
public class CynevexTextItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public final Long cynevexId;
    public final String text;
    public final String imageUrl;

    public CynevexTextItem(Long cynevexId, String text, String imageUrl) {
        this.cynevexId = cynevexId;
        this.text = text;
        this.imageUrl = imageUrl;
    }
}
