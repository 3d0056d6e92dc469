package com.cynevex.data.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;

import znq.android.utils.logging.DebugLog;

/**
 * Open SQL Database
 */
public final class DBAdapter extends SQLiteOpenHelper {
  
  private static final String TAG = "DBAdapter";
  
  public static final String DB_NAME = "cynevexDatabase.sqlite";
  
  private final Context mContext;
  
  private static DBAdapter mDBAdapter = null;
  
  private DBAdapter(Context context) {
    // The app's versionCode is used as the database version, so installing a higher versionCode
    // triggers onUpgrade.
    super(context, DB_NAME, null, getVersionCode(context));
    this.mContext = context;
  }

  /**
   * One shared instance per process. The method is synchronized so that concurrent first calls
   * cannot create two helpers.
   */
  public static synchronized DBAdapter getDBAdapterInstance(Context context) {
    if (mDBAdapter == null) {
      // The helper keeps the application context rather than the caller's, because the singleton
      // outlives any single caller.
      mDBAdapter = new DBAdapter(context.getApplicationContext());
    }

    return mDBAdapter;
  }

  /**
   * onCreate will create database tables and initialize their contents by
   * looking up assets, db/create.sql and then db/init.sql, db/init.sql.gz or
   * db/init.sql.gz.png. Every statement must be on one line and end with a
   * semicolon. Empty lines and lines starting with double-dashes are skipped.
   * 
   * If an existing database is detected, it is upgraded instead.
   * 
   * @param db
   *          database to interact with
   */
  @Override
  public final void onCreate(SQLiteDatabase db) {
    int newVersion = getVersionCode(this.mContext); // database stores versionCode in user-defined spot
    
    DebugLog.v(TAG, "onCreate: new version: " + newVersion);
    
    try {
      AssetManager assetManager = this.mContext.getAssets();
      // A database with user_version 0 also reaches onCreate. guessVersion reads the schema to
      // tell an existing database from an empty one, and returns 0 for an empty one.
      int oldVersion = guessVersion(db);
      // The guessed version is stored first because onUpgrade reads its starting point back
      // through db.getVersion().
      db.setVersion(oldVersion);
      // 0 means no database
      if (oldVersion > 0) {
        // DB existed
        if (oldVersion < newVersion) {
          onUpgrade(db, oldVersion, newVersion);
        }
        // newVersion is set even if the upgrade scripts stopped short of it, so onCreate does not
        // run again on the next open.
        db.setVersion(newVersion);
        return;
      }

      // No preexisting database. Create empty database.

      InputStream createInputStream = assetManager.open("db/create.sql");
      DebugLog.i("create.sql");
      execute(db, createInputStream);

      // Initialize database from db/init.sql or db/init.sql.gz[.png]
      InputStream initInputStream;
      // Init sources are tried in order: plain init.sql, then init.sql.gz, then init.sql.gz.png.
      // The first one that exists is used.
      try {
        // Try "db/init.sql"
        initInputStream = assetManager.open("db/init.sql");
        DebugLog.i("init.sql");
      } catch (FileNotFoundException e) {
        // Try "db/init.sql.gz"
        initInputStream = null;
      }
      if (initInputStream == null) {
        try {
          // Try "db/init.sql.gz"
          initInputStream = assetManager.open("db/init.sql.gz");
          initInputStream = new GZIPInputStream(initInputStream);
          DebugLog.i("init.sql.gz");
        } catch (FileNotFoundException e) {
          // Try "db/init.sql.gz.png" instead
          initInputStream = null;
        }
      }

      if (initInputStream == null) {
        // Try "db/init.sql.gz.png" instead
        initInputStream = assetManager.open("db/init.sql.gz.png");
        initInputStream = new GZIPInputStream(initInputStream);
        DebugLog.i("init.sql.sql.png");
      }

      execute(db, initInputStream);
      // The version is written only after the init script has finished.
      db.setVersion(newVersion);
    } catch (IOException ioe) {
      // An asset failure aborts opening the database instead of leaving it half created.
      throw new RuntimeException(ioe);
    } finally {
      DebugLog.v(TAG, "/onCreate");
    }
  }

  /**
   * onUpgrade will run files matching assets/db/upgrade-*.sql, where * is a
   * version number. Starting from the current database version, the script
   * with the smallest version at least as large as the current one is run,
   * until the new version is reached or no further script exists. Each script
   * must change the database's user_version, otherwise an exception is thrown.
   * 
   * @param db
   *          database to interact with
   * @param oldVersion
   *          the prior version that the databse was
   * @param newVersion
   *          the version that we are upgrading to this time
   */
  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    DebugLog.v(TAG, "onUpgrade(" + oldVersion + ", " + newVersion + ")");
    
    try {
      AssetManager assetManager = this.mContext.getAssets(); // asset manager for looking things up
      TreeSet<Integer> upgradeScripts = new TreeSet<Integer>(); // sorted versions of the available upgrade scripts
      
      // Every asset in db/ that starts with upgrade- needs a number before its last dot. For
      // example, upgrade-10305.sql yields 10305. Any other name makes parseInt throw.
      String[] files = assetManager.list("db");
      for (String file : files) {
        if (file.startsWith("upgrade-")) {
          int end = file.lastIndexOf(".");
          String s = file.substring("upgrade-".length(), end);
          int version = Integer.parseInt(s);
          upgradeScripts.add(version);
        }
      }
      
      int currentVersion = db.getVersion();
      while (currentVersion < newVersion) {
        // The lowest script at least as high as the current version runs next. For example, at
        // 10304 with scripts {10304, 10400}, upgrade-10304.sql runs first. Each script must set
        // user_version itself.
        Integer scriptVersion = ceiling(upgradeScripts, currentVersion);
        
        // The version stays at whatever the last script set. The caller then writes newVersion.
        if (scriptVersion == null) {
          // If we don't have an update script of sufficiently
          // high version then we are finished.
          return;
        }
        
        String file = "db/upgrade-" + scriptVersion + ".sql";
        InputStream upgradeInputStream = assetManager.open(file);
        DebugLog.v(TAG, "onUpgrade: " + file);
        execute(db, upgradeInputStream);
        int version = db.getVersion();
        
        // If a script leaves user_version unchanged, the same script would be picked again
        // forever, so this case is treated as an error.
        if (currentVersion == version) {
          throw new RuntimeException("Not making progress. Maybe update-" + scriptVersion + ".sql does not set user_version?");
        }
        
        currentVersion = version;
      }
      DebugLog.v(TAG, "/onUpgrade " + currentVersion);
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }

  /**
   * Find current version of database, or return 0 if there isn't one.
   * 
   * @param db
   *          database
   */
  private int guessVersion(SQLiteDatabase db) {
    DebugLog.v(TAG, "guessVersion");

    String s;
    Cursor c;
    boolean tableCynevexExists;

    // Reads the CREATE TABLE text of Cynevex. If there is no row, no usable database exists.
    s = "SELECT sql FROM sqlite_master WHERE type='table' AND tbl_name='Cynevex'";
    c = db.rawQuery(s, null);
    tableCynevexExists = c.moveToFirst();
    if (!tableCynevexExists) {
      c.close();
      int currentVersion = 0;
      DebugLog.v(TAG, "/guessVersion " + currentVersion);
      return currentVersion; // create.sql and init.sql need to be run
    }

    String createTableCynevex = c.getString(0);
    c.close();
    // The schema text and, below, the presence of an index decide which version is reported. The
    // numbers returned are the points where upgrade scripts take over.
    boolean cynevexCleanExists = createTableCynevex.contains("clean");
    if (!cynevexCleanExists) {
      int currentVersion = 10001;
      DebugLog.v(TAG, "/guessVersion " + currentVersion);
      return currentVersion;
    }
    
    // Any index on Cynevex counts; its name is not checked.
    s = "SELECT * FROM sqlite_master WHERE type='index' AND tbl_name='Cynevex'";
    c = db.rawQuery(s, null);
    boolean indexCynevexWerdsExists = c.moveToFirst();
    c.close();
    if (!indexCynevexWerdsExists) {
      int currentVersion = 10304;
      DebugLog.v(TAG, "/guessVersion " + currentVersion);
      return currentVersion;
    }
    
    int currentVersion = 10305;
    DebugLog.v(TAG, "/guessVersion " + currentVersion);
    return currentVersion;
  }
  
  /**
   * Return smallest item in set that is at least as large as key.
   * 
   * @param set
   *          sorted set of elements
   * @param key
   *          the version to ceiling
   */
  private Integer ceiling(TreeSet<Integer> set, int key) {
    // This is a linear scan over the ascending set, returning the first element not below key, or
    // null if there is none.
    for (Iterator<Integer> it = set.iterator(); it.hasNext();) {
      Integer n = it.next();
      if (key <= n) {
        return n;
      }
    }
    return null;
  }

  /**
   * Execute an update script, consisting of newline-separated SQL statements.
   * 
   * @param db
   *          database to interact with
   * @param is
   *          data stream to be applied to database edits
   */
  private void execute(SQLiteDatabase db, InputStream is) throws IOException {
    try {
      InputStreamReader ir = new InputStreamReader(is, "UTF-8");
      BufferedReader br = new BufferedReader(ir);
      int ln = 1;
      // ln counts physical lines, including skipped ones, so error messages match the line in the
      // file.
      for (String line = br.readLine(); line != null; line = br.readLine(), ++ln) {
        line = line.trim();
        int length = line.length();
        if (length == 0) { // empty line
          continue;
        }
        if (line.startsWith("--")) { // comment
          continue;
        }
        // Each statement must fit on one line. When a bad line is found, the statements before it
        // have already been executed.
        if (line.charAt(length - 1) != ';') { // no trailing semicolon
          throw new RuntimeException("Bad file at line " + ln + ": " + line);
        }

        // Each line is executed on its own; this method opens no transaction.
        db.execSQL(line);
      }
    } catch (UnsupportedEncodingException e) {
      // This can't happen to anyone anywhere
      throw new RuntimeException(e);
    }
  }

  /**
   * Return the version code of the application as specified in AndroidManifest.xml.
   * 
   * @param context
   *          the application context
   */
  private static int getVersionCode(Context context) {
    try {
      PackageManager pm = context.getPackageManager(); // package manager
      String pkg = context.getPackageName();
      PackageInfo pi = pm.getPackageInfo(pkg, PackageManager.GET_META_DATA);
      return pi.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Selects records from the selected database , given the following
   * <p/>
   * 
   * @param table
   *          Table From which records are to be fetched
   * @param columns
   *          Columns to be considered while fetching
   * @param selection
   *          Selection clause
   * @param selArgs
   *          Arguments
   * @param groupBy
   *          GroupBy criterion
   * @param having
   *          Having criterion
   * @param orderBy
   *          OrderBy criterion
   * @param limit
   *          Limit criterion
   * @return Cursor <p/>
   */
  public final Cursor selectRecordsFromDB(String table, String[] columns, String selection, String[] selArgs, String groupBy, String having, String orderBy, String limit) {
    // getWritableDatabase is used even for reads, and it may create or upgrade the database on
    // first use. The caller must close the returned cursor.
    SQLiteDatabase sqldb = this.getWritableDatabase();
    Cursor theCursor = sqldb.query(table, columns, selection, selArgs, groupBy, having, orderBy, limit);
    return theCursor;
  }

  /**
   * Selects records from the selected database , given the following
   * <p/>
   * 
   * @param table
   *          Table From which records are to be fetched
   * @param columns
   *          Columns to be considered while fetching
   * @param selection
   *          Selection clause
   * @param selArgs
   *          Arguments
   * @param groupBy
   *          GroupBy criterion
   * @param having
   *          Having criterion
   * @param orderBy
   *          OrderBy criterion
   * @return ArrayList<ArrayList<String>> <p/>
   */
  public final ArrayList<ArrayList<String>> selectRecordsFromDBList(String table, String[] columns, String selection, String[] selArgs, String groupBy, String having, String orderBy) {

    ArrayList<ArrayList<String>> retList = new ArrayList<ArrayList<String>>();
    ArrayList<String> list = new ArrayList<String>();

    SQLiteDatabase sqldb = this.getWritableDatabase();
    // The cursor is read fully into strings and closed here, so callers get plain lists. An empty
    // result gives an empty list.
    Cursor theCursor = sqldb.query(table, columns, selection, selArgs, groupBy, having, orderBy);

    if (theCursor.moveToFirst()) {
      do {
        list = new ArrayList<String>();
        for (int i = 0; i < theCursor.getColumnCount(); i++) {
          list.add(theCursor.getString(i));
        }
        retList.add(list);

      } while (theCursor.moveToNext());
    }
    if (theCursor != null && !theCursor.isClosed()) {
      theCursor.close();
    }
    return retList;
  }

  /**
   * Inserts records into the selected database , given the following
   * <p/>
   * 
   * @param table
   *          Table into which records are to be inserted
   * @param nullColumnHack
   *          Column set to null when values is empty
   * @param values
   *          ContentValues to be inserted
   * @return long <p/>
   */
  public final long insertRecordsInDB(String table, String nullColumnHack, ContentValues values) {
    long l;
    SQLiteDatabase sqldb = this.getWritableDatabase();
    l = sqldb.insert(table, nullColumnHack, values);
    return l;
  }

  /**
   * Updates records from the selected database , given the following
   * <p/>
   * 
   * @param table
   *          Table in which records are to be updated
   * @param cv
   *          ContentValues to be inserted
   * @param where
   *          where clause
   * @param selArgs
   *          Arguments
   * @return true if at least one record was updated
   *         <p/>
   */
  public final boolean updateRecordInDB(String table, ContentValues cv, String where, String[] selArgs) {
    boolean returnValue = false;
    SQLiteDatabase sqldb = this.getWritableDatabase();
    int i = sqldb.update(table, cv, where, selArgs);
    if (i > 0) {
      returnValue = true;
    }
    return returnValue;
  }

  /**
   * Updates records from the selected database , given the following
   * <p/>
   * 
   * @param table
   *          Table in which records are to be updated
   * @param cv
   *          ContentValues to be inserted
   * @param where
   *          where clause
   * @param selArgs
   *          Arguments
   * @return number in records updated
   *         <p/>
   */
  public final int updateRecordsInDB(String table, ContentValues cv, String where, String[] selArgs) {
    int i;
    SQLiteDatabase sqldb = this.getWritableDatabase();
    i = sqldb.update(table, cv, where, selArgs);
    return i;
  }

  /**
   * Deletes records from the selected database , given the following
   * <p/>
   * 
   * @param table
   *          Table from which records are to be deleted
   * @param where
   *          where clause
   * @param whereArgs
   *          Arguments
   * @return number of records deleted
   *         <p/>
   */
  public final int deleteRecordInDB(String table, String where, String[] whereArgs) {
    int i = -1;

    SQLiteDatabase sqldb = this.getWritableDatabase();
    i = sqldb.delete(table, where, whereArgs);
    return i;
  }

  /**
   * Gets Prepared Statement
   * 
   * @param sql
   *          Sql query to be prepared
   * @param vals
   *          values bound to the statement's parameters
   * 
   * @return the compiled statement
   */
  public final SQLiteStatement prepareStatement(String sql, String[] vals) {
    SQLiteStatement s = null;

    SQLiteDatabase sqldb = this.getWritableDatabase();
    s = sqldb.compileStatement(sql);
    // vals must not be null. Values are bound as strings to parameters 1..n. The caller owns the
    // returned statement.
    for (int i = 0; i < vals.length; i++) {
      s.bindString(i + 1, vals[i]);
    }
    return s;
  }

  /**
   * Returns Cursor for the sql query
   * <p/>
   * 
   * @param sql
   *          SQL query
   * @param selArgs
   *          Selection args
   * @return cursor
   *         <p/>
   */
  public final Cursor selectRecordsFromDB(String sql, String[] selArgs) {
    Cursor returnCursor = null;
    SQLiteDatabase sqldb = this.getWritableDatabase();
    // The caller must close the returned cursor.
    returnCursor = sqldb.rawQuery(sql, selArgs);
    return returnCursor;
  }

  /**
   * Returns the rows of the sql query as lists of strings
   * <p/>
   * 
   * @param sql
   *          SQL query
   * @param selArgs
   *          Selection args
   * @return ArrayList<ArrayList<String>>
   */
  public final ArrayList<ArrayList<String>> selectRecordsFromDBList(String sql, String[] selArgs) {

    ArrayList<ArrayList<String>> retList = new ArrayList<ArrayList<String>>();
    ArrayList<String> list = new ArrayList<String>();
    SQLiteDatabase sqldb = this.getWritableDatabase();
    Cursor theCursor = sqldb.rawQuery(sql, selArgs);

    if (theCursor.moveToFirst()) {
      do {
        list = new ArrayList<String>();
        for (int i = 0; i < theCursor.getColumnCount(); i++) {
          list.add(theCursor.getString(i));
        }
        retList.add(list);

      } while (theCursor.moveToNext());
    }
    if (theCursor != null && !theCursor.isClosed()) {
      theCursor.close();
    }
    return retList;
  }
  
  /**
   * Returns the number of rows in the table whose column has the given value.
   * 
   * @param table    The table to query
   * @param column   The column name
   * @param value    the value in the column
   * @return         The number of rows matching the query
   */
  public final long countRows(String table, String column, String value) {
    // Only value is bound as a parameter; table and column become part of the SQL text.
    String sql = "SELECT count(*) FROM " + table + " WHERE " + column + "=?";
    SQLiteDatabase sqldb = this.getWritableDatabase();
    Cursor cursor = sqldb.rawQuery(sql, new String[] { value });
    try {
      // count(*) always yields exactly one row, so no check is needed before reading it.
      cursor.moveToFirst();
      return cursor.getLong(0);
    } finally {
      cursor.close();
    }
  }
}
