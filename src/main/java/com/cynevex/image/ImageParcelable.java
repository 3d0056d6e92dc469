/*
 * Wraps an Image so it can cross Android Parcel boundaries. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order: optional id, author,
 * byte length and bytes, contentType, optional published time, title. The clean value is not
 * written, so an unparcelled Image has clean 0.
 */
package com.cynevex.image;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ImageParcelable implements Parcelable
{
   private Image image;

   @Override
   public int describeContents()
   {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      Long    id          = image.getId();
      String  author      = image.getAuthor();
      byte[]  bytes       = image.getBytes();
      String  contentType = image.getContentType();
      Date    published   = image.getPublished();
      String  title       = image.getTitle();

      // Nullable values use a leading flag byte, 0 for absent and 1 for present, followed by the
      // value only when present; the reader checks that byte before reading the long.
      if (id == null)
      {
         dest.writeByte((byte) 0);
      }
      else
      {
         dest.writeByte((byte) 1);
         dest.writeLong(id.longValue());
      }

      dest.writeString(author);

      // The explicit length lets the reader allocate an array of the right size before
      // readByteArray fills it.
      dest.writeInt    (bytes.length);
      dest.writeByteArray(bytes);

      dest.writeString(contentType);

      if (published == null)
      {
         dest.writeByte((byte) 0);
      }
      else
      {
         dest.writeByte((byte) 1);
         dest.writeLong(published.getTime());
      }

      dest.writeString(title);
   }

   public ImageParcelable(Image image)
   {
      this.image = image;
   }

   public Image getImage()
   {
      return image;
   }

   public static final Creator<ImageParcelable> CREATOR = new Creator<ImageParcelable>()
         {
      @Override
      public ImageParcelable createFromParcel(Parcel source)
      {
         Long     id           = null;
         Date     published    = null;

         if (source.readByte() == 1)
         {
            id = source.readLong();
         }

         String   author      = source.readString();

         int      bytesLength = source.readInt();
         byte[]   bytes       = new byte[bytesLength];
         source.readByteArray(bytes);

         String   contentType = source.readString();

         if (source.readByte() == 1)
         {
            // The stored milliseconds since the epoch rebuild the same Date instant.
            published = new Date(source.readLong());
         }

         String title = source.readString();


         Image image = new Image();
         image.setId          (id);
         image.setAuthor      (author);
         image.setBytes       (bytes);
         image.setContentType (contentType);
         image.setPublished   (published);
         image.setTitle       (title);

         ImageParcelable result = new ImageParcelable(image);

         return result;
      }

      @Override
      public ImageParcelable[] newArray(int size)
      {
         return new ImageParcelable[size];
      }
         };
}
