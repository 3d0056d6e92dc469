/*
 * Converts between Image bytes, Bitmaps and drawables, and prepares photos picked by URI.
 * toImagePNG turns any bitmap into a 66x66 PNG Image, while getBitmap and getBitmapDrawable decode
 * an Image back for display. getThumbnail decodes a content URI at reduced size, and the two
 * orientation helpers together with rotateBitmap let callers turn a photo upright. Methods that
 * need resources or a content resolver use the Context given to the constructor.
 */
package com.cynevex.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;


import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import znq.android.utils.logging.DebugLog;

public final class ImageUtils {

   private Context context;

   public ImageUtils(Context context) {
      this.context = context;
   }

   public final Image toImagePNG( Bitmap theBitmap ) {
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      // Scales to exactly 66x66 regardless of aspect ratio, so non-square sources are stretched;
      // PNG is lossless, so the quality argument has no effect.
      Bitmap bitmap = Bitmap.createScaledBitmap( theBitmap, 66, 66, true );
      bitmap.setDensity( DisplayMetrics.DENSITY_HIGH );
      bitmap.compress( Bitmap.CompressFormat.PNG, 90, byteArrayOutputStream );
      final Image result = new Image();
      result.setBytes( byteArrayOutputStream.toByteArray() );
      result.setContentType("image/png");
      return result;
   }

   public static Bitmap getBitmap(
         final Image image
   ) {
      final byte[] imageData = image.getBytes();
      // Decodes the whole byte array; BitmapFactory returns null when the bytes are not a
      // decodable image.
      return BitmapFactory.decodeByteArray( imageData, 0, imageData.length );
   }

   public BitmapDrawable getBitmapDrawable( final Bitmap bitmap ) {
      return new BitmapDrawable( context.getResources(), bitmap );
   }
   public BitmapDrawable getBitmapDrawable( final Image image ) {
      return getBitmapDrawable( getBitmap( image ) );
   }


   /**
    * Create a thumb of the image, using a defined size for the longest one.
    * @param uri
    * @param thumbnailSize
    * @return the scaled bitmap
    * @throws FileNotFoundException
    */
   public Bitmap getThumbnail( final Uri uri, final int thumbnailSize )
      throws FileNotFoundException
   {
      InputStream input        = context.getContentResolver().openInputStream(uri);
      int         originalSize = 0;
      double      ratio        = 0;

      //cut off the original image to read it's width and height
      BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
      onlyBoundsOptions.inJustDecodeBounds    = true;
      onlyBoundsOptions.inDither              = true;      //optional
      onlyBoundsOptions.inPreferredConfig     = Bitmap.Config.ARGB_8888;//optional
      // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
      // allocated; the stream is consumed, so it is closed here and reopened for the real decode.
      BitmapFactory.decodeStream( input, null, onlyBoundsOptions);
      try {input.close();} catch (IOException e) {}
      // Dimensions of -1 mean the decoder could not read the image header.
      if ((onlyBoundsOptions.outWidth  == -1) || (onlyBoundsOptions.outHeight == -1)) throw new RuntimeException("could not load bitmap");

      //search the longest to consider it in the ratio
      if ( onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth  ) originalSize = onlyBoundsOptions.outHeight; else originalSize = onlyBoundsOptions.outWidth;
      // Integer division happens before conversion to double, e.g. a 3000-pixel long side with
      // thumbnailSize 400 gives 7, not 7.5.
      if ( originalSize > thumbnailSize ) ratio = originalSize / thumbnailSize; else ratio = 1.0;

      //create the "real" bitmap options
      BitmapFactory.Options bitmapOptions     = new BitmapFactory.Options();
      // Continuing that example, 7 rounds down to sample size 4, so the decoded long side is 750
      // pixels.
      bitmapOptions.inSampleSize              = getPowerOfTwoForSampleRatio(ratio);
      bitmapOptions.inDither                  = true;      //optional
      bitmapOptions.inPreferredConfig         = Bitmap.Config.ARGB_8888;
      input = context.getContentResolver().openInputStream(uri);
      Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
      try {input.close();} catch (IOException e) {}

      return bitmap;
   }

   private static int getPowerOfTwoForSampleRatio( double  ratio )
   {
      // Rounds down to the highest power of two not above the ratio, since the decoder works with
      // power-of-two sample sizes; a floor of 0 becomes 1, meaning no subsampling.
      int k = Integer.highestOneBit((int)Math.floor(ratio));
      if (k==0) return 1; else return k;
   }

   public int getOrientationFromMediaStore( final Uri imageUri )
   {
      String[]       orientationColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
      int            result            = 0;
      // Uses this instance's context resolver.
      ContentResolver cr               = context.getContentResolver();
      Cursor cur               = cr.query
            (imageUri,orientationColumn,null, null, null);

      // Returns 0 when the query gives no cursor or no rows; the cursor is closed whenever it
      // exists.
      if (cur != null && cur.moveToFirst())
      {
         int orientationColumnIndex = cur.getColumnIndex( orientationColumn[1]);
         result                     = cur.getInt     (orientationColumnIndex);
      }
      if (cur != null) cur.close();

      return result;
   }

   public int getOrientationFromJPEG( final String fileName )
   throws IOException
   {
      int   result      = 0;
      ExifInterface exif   = new ExifInterface( fileName );
      int    orientation
      = exif.getAttributeInt
      (ExifInterface.TAG_ORIENTATION,-1);

      switch(orientation)
      {
      case ExifInterface.ORIENTATION_ROTATE_90:
         result = 90;
         break;
      case ExifInterface.ORIENTATION_NORMAL:
         result = 0;
         break;
      case ExifInterface.ORIENTATION_ROTATE_270:
         result = 270;
         break;
      case ExifInterface.ORIENTATION_ROTATE_180:
         result = 180;
         break;
      default:
         DebugLog.e("Unknown orientation: " + orientation);
         result = 0;
         break;
      }

      return result;
   }

   public Bitmap rotateBitmap(final Bitmap bitmap
                              ,               float            rotateDegree
                              )
   {
      Matrix            matrix        = new Matrix();
      // createBitmap builds the output around the rotated bounds, so 90 or 270 degrees swaps width
      // and height.
      matrix.postRotate(rotateDegree);
      Bitmap            rotatedBitmap
      = Bitmap.createBitmap
      (bitmap,0,0,bitmap.getWidth()
            ,     bitmap.getHeight()
            ,     matrix,false
            );

      return rotatedBitmap;
   }

}
