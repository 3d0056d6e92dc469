/*
 * Stores Image objects in the Image table through the DBAdapter inherited from ObjectDBManager.
 * O2RMapping and R2OMapping translate between an Image and a row of id, blob, contentType and
 * clean; only those four values survive a round trip, so title, author and published come back
 * null. Lookups skip rows whose clean column is 3, insertImage updates or inserts inside a
 * transaction, and safelyRemoveImage deletes only images that no Cynevex or Pod row references.
 */
package com.cynevex.image;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynevex.data.storage.db.DBAdapter;
import com.cynevex.data.storage.db.ObjectDBManager;

import syrabex.servlet.http.NotFoundException;

public final class ImageDBManager extends ObjectDBManager<Image>
{
   public  static  final String TABLE_IMAGE           = "Image";
   private static  final String COLUMN_IMAGE_ID       = "id";
   private static  final String COLUMN_IMAGE_BLOB     = "blob";
   private static  final String COLUMN_IMAGE_CONTENTTYPE = "contentType";
   private static  final String COLUMN_IMAGE_CLEAN    = "clean";
   private static  final int CREATED = 1;

   public ImageDBManager(DBAdapter theDBAdapter)
   {
      super(theDBAdapter);
   }

   //==================================================== Object <-> Record (DB)
   @Override
   protected ContentValues O2RMapping(Image img)
   {
      ContentValues   result    = null;
      Long         id     = img.getId();
      byte[]       bytes = img.getBytes();
      String contentType = img.getContentType();

      result = new ContentValues();

      // Leaving id out when it is null lets the database assign one on insert; when present, it is
      // also written on insert, so the row keeps the caller's id.
      if (id != null) result.put(COLUMN_IMAGE_ID, id);
      result.put (COLUMN_IMAGE_BLOB       , bytes         );
      result.put (COLUMN_IMAGE_CONTENTTYPE, contentType   );
      result.put (COLUMN_IMAGE_CLEAN      , img.getClean());

      return result;
   }

   @Override
   protected Image R2OMapping(Cursor cursor)
   {
      long      id           = cursor.getLong   (cursor.getColumnIndex(COLUMN_IMAGE_ID));
      byte[]    bytes        = cursor.getBlob   (cursor.getColumnIndex(COLUMN_IMAGE_BLOB));
      String    contentType  = cursor.getString (cursor.getColumnIndex(COLUMN_IMAGE_CONTENTTYPE));
      int       clean        = cursor.getInt    (cursor.getColumnIndex(COLUMN_IMAGE_CLEAN));
      Image     img       = new Image  ();

      img.setId(id);
      img.setBytes(bytes);
      img.setContentType(contentType);
      img.setClean (clean);

      return img;
   }

   //=============================================================== getImage()
   public final Image getImage(String url)
   throws NotFoundException
   {
      Image      result  = null;
      // The URL is reduced to its numeric id with Image.parseId, so the lookup key is the numeric
      // file name, e.g. 42 for a file 42.png.
      Long       id     = Image.parseId(url);
      DBAdapter  adapter = mDbAdapter;
      String     sql     =  "SELECT id, blob, contentType, clean"
                           +" FROM " + TABLE_IMAGE
                           +" WHERE clean<>3 AND id=?"
                           ;
      String[]   params  = { id.toString() };
      Cursor     cursor  = adapter.selectRecordsFromDB(sql, params);

      try
      {
         boolean   available = cursor.moveToFirst();
         // An empty result, whether there is no such id or the row has clean 3, is reported as
         // NotFoundException; the finally block closes the cursor on both paths.
         if ( ! available ) throw new NotFoundException(url);

         result = R2OMapping(cursor);
      }
      finally
      {
         cursor.close();
      }

      return result;
   }

   //=============================================================== getImage()
   private Image getImage(long id)
   throws NotFoundException
   {
      // Same query as getImage(String), keyed directly by the id.
      Image      result  = null;
      DBAdapter  adapter = mDbAdapter;
      String     sql     =  "SELECT id, blob, contentType, clean"
                           +" FROM " + TABLE_IMAGE
                           +" WHERE clean<>3 AND id=?"
                           ;
      String[]   params  = { Long.toString(id)};
      Cursor     cursor  = adapter.selectRecordsFromDB(sql, params);

      try
      {
         boolean   available = cursor.moveToFirst();
         if ( ! available ) throw new NotFoundException(Long.toString(id));

         result = R2OMapping(cursor);
      }
      finally
      {
         cursor.close();
      }

      return result;
   }


   //**************************************************************************
   //******************************************************** DMLOperation (C_UP_D
   //**************************************************************************

   public final Image insertImage(Image img)
   {
      ContentValues   values = O2RMapping(img);
      SQLiteDatabase  db     = mDbAdapter.getWritableDatabase();

      //------------------------------------------------ Transaction boundaries
      db.beginTransaction();
      try
      {
         boolean insert = true;
         // With an id, the row is updated first; if zero rows matched, the id is not in the table,
         // and the code falls through to insert while keeping that id.
         if (img.getId() != null)
         {
            String      table   = TABLE_IMAGE;
            String      where   = COLUMN_IMAGE_ID + "=?";
            String[]    params  = { img.getId().toString() };
            int         updated = db.update(table, values, where, params);

            insert = (updated == 0);
         }

         if (insert)
         {
            long      id = mDbAdapter.insertRecordsInDB(TABLE_IMAGE, null, values);
            // Replaces the image's id with the row id returned by the insert, so the caller's
            // object reflects what was stored.
            img.setId(id);
         }
         //================= success ========================
         db.setTransactionSuccessful();
      }
      //---------------------------------------------------- end of transaction
      finally
      {
         db.endTransaction();
      }

      return img;
   }


   //**************************************************************************
   //*********************************************************** DMLOperation (_D)
   //**************************************************************************

   /**
    * Delete an image, only if it is not used by any Pod nor Cynevex.
    */
   public final boolean safelyRemoveImage(long id)
   {
      // Sums references from Cynevex.image and Pod.image; the id is concatenated into both
      // subqueries, while the outer id is bound as a parameter.
      CharSequence imageIsNotUsed
      =     " (("   + "SELECT COUNT(*)"
            +       " FROM Cynevex"
            +       " WHERE image=" + id + ")"
            +            " + "
            +       " (SELECT COUNT(*)"
            +       " FROM Pod"
            +       " WHERE image=" + id + "))"
            +            " == 0 ";

      // Deletes only when neither Cynevex nor Pod rows reference the image; a referenced image is
      // silently kept.
      mDbAdapter.deleteRecordInDB(TABLE_IMAGE, COLUMN_IMAGE_ID + "=? AND " + imageIsNotUsed
      , new String[] {""+id});

      // Returns true whether or not a row was deleted, so callers cannot tell a kept image from a
      // removed one.
      return true;
   }

}
