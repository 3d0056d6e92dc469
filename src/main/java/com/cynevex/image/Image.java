/*
 * Holds an image's metadata and raw bytes, and converts between an image id and a URL path of the
 * form /img/<id>.<extension>. setBytes(InputStream) reads a whole stream into a buffer capped at
 * 100 KiB and keeps a trimmed copy, failing if the stream holds more. getURL builds the path from
 * the id and the subtype of contentType, and parseId reverses it, returning null instead of
 * throwing.
 */
package com.cynevex.image;

import syrabex.servlet.http.HttpURL;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public final class Image
{
   private Long    id;
   private String  title;
   private Date    published;
   private String  author;
   private byte[]  bytes;
   private String  contentType;
   private int     clean = 0;


   public String    getAuthor       () { return author;     }
   public int       getClean        () { return clean;      }
   public String    getContentType  () { return contentType;}
   public Long      getId           () { return id;         }
   public byte[]    getBytes        () { return bytes;      }
   public Date      getPublished    () { return published;  }
   public String    getTitle        () { return title;      }
   public void      setAuthor       (String value)  { author    = value;     }
   public void      setClean        (int value)     { clean     = value;     }
   public void      setContentType  (String type)   { contentType = type;    }
   public void      setId           (Long value)    { id        = value;     }
   public void      setBytes        (byte[] in)     { bytes     = in;        }
   public void      setPublished    (Date value)    { published = value;     }
   public void      setTitle        (String value)  {  title    = value;     }


   public void setBytes(InputStream in)
   throws IOException
   {
      final int MAX = 100 * 1024;
      int length = MAX;
      byte[] buffer = new byte[length];

      // first attempt
      int read = in.read(buffer, 0, length);
      int size = 0;
      // Once the buffer is full, the next read asks for zero bytes and gets 0, so the loop ends;
      // end of stream (-1) ends it too.
      while (read > 0)
      {
         size += read;
         read = in.read(buffer, size, (length - size));
      }

      // verify if there is still data waiting
      int r = in.read();
      // A further byte after the buffer filled means the stream exceeds the cap; a stream of
      // exactly 100 KiB passes.
      if (0 <= r)
      {
         throw new IOException("Image larger than max " + MAX + " bytes.");
      }

      bytes = copyOf(buffer, size);
   }

   public String getURL()
   {
      Long         id = this.id;
      String contentType = this.contentType;
      // Takes the part after the first slash as the extension, e.g. id 42 with image/png gives
      // /img/42.png.
      String extension   = contentType.split("/")[1];
      String      result = "/img/" + id + "." + extension;

      return result;
   }

   /**
    * Get the image id from an URL.
    */
   public static Long parseId(String url)
   {
      Long result = null;

      try
      {
         HttpURL u = new HttpURL(url);
         String extension = u.getExtension();
         String file      = u.getFile();
         // Drops the extension and its dot from the end of the file name, e.g. 42.png becomes 42;
         // any failure here, including a non-numeric remainder, is swallowed and null is returned.
         String f         = file.substring( 0, file.length() - extension.length() - 1 );
         long id         = Long.parseLong(f);

         result = id;
      }
      catch (Exception e) {}

      return result;
   }

   public static Long parseId(StringBuffer url)
   {
      Long result = parseId(url.toString());
      return result;
   }



   /**
    * Return an array containing the first (newLength) bytes of the origin array, padded
    * (with zeros) if necessary.
    */
   private byte[] copyOf(byte[] origin, int newLength) {
      if (origin == null) {
         throw new NullPointerException();
      }
      if (newLength < 0) {
         throw new NegativeArraySizeException();
      }
      // New arrays start zero-filled, so lengths beyond the origin's are padded with zeros.
      byte[] bytes = new byte[newLength];
      int cap = Math.min(newLength, origin.length);
      for (int i = 0; i < cap; i++) {
         bytes[i] = origin[i];
      }
      return bytes;
   }


}
