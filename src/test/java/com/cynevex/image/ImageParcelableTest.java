/*
 * Parcels an Image that has bytes and a content type but no id, like one not yet stored. The copy
 * must keep the bytes and the type and still have a null id.
 */
package com.cynevex.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageParcelableTest {

    @Test
    public void imageNotYetStoredParcelsWithoutAnId() {
        Image image = new Image();
        image.setBytes(new byte[] {1, 2, 3});
        image.setContentType("image/png");

        Parcel p = Parcel.obtain();
        new ImageParcelable(image).writeToParcel(p, 0);
        p.setDataPosition(0);
        Image back = ImageParcelable.CREATOR.createFromParcel(p).getImage();
        p.recycle();

        // A missing id must stay null rather than turn into a number.
        assertNull(back.getId());
        assertArrayEquals(new byte[] {1, 2, 3}, back.getBytes());
        assertEquals("image/png", back.getContentType());
    }
}
