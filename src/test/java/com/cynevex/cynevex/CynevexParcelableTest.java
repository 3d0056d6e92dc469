/*
 * Round-trips a Cynevex with every field set and three texts through CynevexParcelable and a
 * Parcel, then compares each field of the copy with the original. The original has no image id
 * set, but the copy is expected to have one, taken from the image URL.
 */
package com.cynevex.cynevex;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CynevexParcelableTest {

    @Test
    public void cynevexWithImageAndThreeTextsComesBackEqualThroughItsAtomParcel() {
        Cynevex c = new Cynevex();
        c.setId(12L);
        // Markup-special characters and quotes in the name must come back unchanged.
        c.setName("Café <& \"friends\">");
        c.setCategory("22201");
        c.setCopyCounter(3L);
        c.setDomain("people");
        c.setEditable(true);
        c.setImageURL("/img/7.png");
        c.setKind("k");
        c.setType("t");
        c.setPublished(new Date(1300000000123L));
        c.setUpdated(new Date(1300000999456L));
        // A weak ETag with embedded quotes, which is also checked verbatim.
        c.setETag("W/\"abc\"");
        c.setClean(2);
        c.addText("hello", 3);
        // The texts include a comma and a newline and use differing second arguments, so the text
        // list must keep separators, values and order.
        c.addText("hi, there", 0);
        c.addText("hey\nyou", 9);

        Parcel p = Parcel.obtain();
        new CynevexParcelable(c).writeToParcel(p, 0);
        // Rewinds the parcel so that reading starts where writing started.
        p.setDataPosition(0);
        Cynevex r = CynevexParcelable.CREATOR.createFromParcel(p).getCynevex();
        p.recycle();

        assertEquals(c.getId(), r.getId());
        assertEquals(c.getName(), r.getName());
        assertEquals(c.getCategory(), r.getCategory());
        assertEquals(c.getCopyCounter(), r.getCopyCounter());
        assertEquals(c.getDomain(), r.getDomain());
        assertEquals(c.getEditable(), r.getEditable());
        assertEquals(c.getImageURL(), r.getImageURL());
        // "/img/7.png" yields image id 7 on the copy.
        assertEquals(Long.valueOf(7), r.getImageId());
        assertEquals(c.getKind(), r.getKind());
        assertEquals(c.getType(), r.getType());
        assertEquals(c.getPublished(), r.getPublished());
        assertEquals(c.getUpdated(), r.getUpdated());
        assertEquals(c.getETag(), r.getETag());
        assertEquals(c.getClean(), r.getClean());
        // Texts are compared by their string form, which covers both order and content.
        assertEquals(c.getTexts().toString(), r.getTexts().toString());
    }
}
