/*
 * Maps User objects to and from rows of the Users table and wraps the table's select, insert,
 * update and delete calls on the DBAdapter held by the ObjectDBManager base. O2RMapping turns a
 * User into ContentValues for writing. R2OMapping turns the cursor's current row back into a User,
 * and RColumns names the columns a select must return for that mapping to find them. Dates pass
 * through the base class's O2RDateTime and R2ODateTime conversions. getUser maps only the first
 * row returned, so the table is read as holding a single user.
 */
package com.cynevex.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.cynevex.data.storage.db.DBAdapter;
import com.cynevex.data.storage.db.ObjectDBManager;

import java.util.Date;

public final class UserDbManager extends ObjectDBManager<User> {
    public static final String TABLE_USERS = "Users";

    private static final String COLUMN_USERS_ID = "_id";
    private static final String COLUMN_USERS_CLEAN = "clean";
    private static final String COLUMN_USERS_EMAIL = "email";
    private static final String COLUMN_USERS_MOBILENUMBER = "mobileNumber";
    private static final String COLUMN_USERS_ANDROIDMODEL = "androidModel";
    private static final String COLUMN_USERS_IMEI = "imei";
    private static final String COLUMN_USERS_PUBLISHED = "published";
    private static final String COLUMN_USERS_UPDATED = "updated";
    private static final String COLUMN_USERS_VERSION = "version";

    public UserDbManager(final DBAdapter theDbAdapter) {
        super(theDbAdapter);
    }

    @Override
    public final ContentValues O2RMapping(final User theObjectToUse) {
        ContentValues relValues = new ContentValues();

        // The id column is included, so an insert built from these values carries the User's own
        // id as well.
        relValues.put(COLUMN_USERS_ID, theObjectToUse.getId());
        relValues.put(COLUMN_USERS_CLEAN, theObjectToUse.isClean());
        relValues.put(COLUMN_USERS_EMAIL, theObjectToUse.getEmail());
        relValues.put(COLUMN_USERS_MOBILENUMBER, theObjectToUse.getMobileNumber());
        relValues.put(COLUMN_USERS_ANDROIDMODEL, theObjectToUse.getAndroidModel());
        relValues.put(COLUMN_USERS_IMEI, theObjectToUse.getImei());
        relValues.put(COLUMN_USERS_PUBLISHED, O2RDateTime(theObjectToUse.getPublished()));
        relValues.put(COLUMN_USERS_UPDATED, O2RDateTime(theObjectToUse.getUpdated()));
        // If Long.valueOf rejects the version with a NumberFormatException, -1 is stored in its
        // place and the mapping still completes.
        try {
            relValues.put(COLUMN_USERS_VERSION, Long.valueOf(theObjectToUse.getVersion()));
        } catch (NumberFormatException e) {
            relValues.put(COLUMN_USERS_VERSION, -1);
        }

        return relValues;
    }

    @Override
    public final User R2OMapping(final Cursor theRow) {
        // Every column is looked up by name, so the cursor must have been queried with each column
        // named here, as RColumns does for getUser.
        final long id = theRow.getLong(theRow.getColumnIndex(COLUMN_USERS_ID));
        // clean is read back as an integer and turned into a boolean by the base class's
        // R2OBoolean.
        final boolean clean = R2OBoolean(theRow.getInt(theRow.getColumnIndex(COLUMN_USERS_CLEAN)));
        final String email = theRow.getString(theRow.getColumnIndex(COLUMN_USERS_EMAIL));
        final String mobileNumber = theRow.getString(theRow.getColumnIndex(COLUMN_USERS_MOBILENUMBER));
        final String androidModel = theRow
                .getString(theRow.getColumnIndex(COLUMN_USERS_ANDROIDMODEL));
        final String imei = theRow.getString(theRow.getColumnIndex(COLUMN_USERS_IMEI));
        // Both dates come back as longs and are rebuilt by R2ODateTime, the counterpart of the
        // O2RDateTime used when writing.
        final Date published = R2ODateTime(theRow.getLong(theRow.getColumnIndex(COLUMN_USERS_PUBLISHED)));
        final Date updated = R2ODateTime(theRow.getLong(theRow.getColumnIndex(COLUMN_USERS_UPDATED)));
        final int version = theRow.getInt(theRow.getColumnIndex(COLUMN_USERS_VERSION));

        User tmpUser = new User();
        tmpUser.setId(id);
        tmpUser.setClean(clean);
        tmpUser.setEmail(email);
        tmpUser.setMobileNumber(mobileNumber);
        tmpUser.setAndroidModel(androidModel);
        tmpUser.setImei(imei);
        tmpUser.setPublished(published);
        tmpUser.setUpdated(updated);
        tmpUser.setVersion(version);

        return tmpUser;
    }

    public final User getUser() throws SQLException {
        User tmpUser = null;
        // No selection is passed, so the first row of the cursor is mapped. tmpUser stays null
        // when the cursor has no rows.
        Cursor tmpCursor = mDbAdapter.selectRecordsFromDB(TABLE_USERS, RColumns(), null, null, null, null, null, "1");
        try {
            if (tmpCursor != null) {
                if (tmpCursor.getCount() > 0) {
                    tmpCursor.moveToFirst();
                    tmpUser = R2OMapping(tmpCursor);
                }
            }
        } finally {
            tmpCursor.close();
        }
        return (tmpUser);
    }

    /**
     * Rewrites every column except _id on the row whose _id equals the user's id. The id is passed
     * as a bound argument rather than joined into the SQL text. clean is always written as false
     * here, whatever the User's own flag holds, whereas O2RMapping copies isClean().
     */
    public final boolean updateUser(final User theModifiedUser) {
        boolean resultOfOperation = false;

        ContentValues relValues = new ContentValues();
        relValues.put(COLUMN_USERS_CLEAN, false);
        relValues.put(COLUMN_USERS_EMAIL, theModifiedUser.getEmail());
        relValues.put(COLUMN_USERS_MOBILENUMBER, theModifiedUser.getMobileNumber());
        relValues.put(COLUMN_USERS_ANDROIDMODEL, theModifiedUser.getAndroidModel());
        relValues.put(COLUMN_USERS_IMEI, theModifiedUser.getImei());
        relValues.put(COLUMN_USERS_PUBLISHED, O2RDateTime(theModifiedUser.getPublished()));
        relValues.put(COLUMN_USERS_UPDATED, O2RDateTime(theModifiedUser.getUpdated()));
        relValues.put(COLUMN_USERS_VERSION, Long.valueOf(theModifiedUser.getVersion()));

        resultOfOperation = mDbAdapter.updateRecordInDB(TABLE_USERS, relValues,
                COLUMN_USERS_ID + "=?", new String[]{String.valueOf(theModifiedUser.getId())});

        return (resultOfOperation);
    }

    /**
     * Writes the full O2RMapping, id included, and returns the row id that the adapter reports for
     * the new record.
     */
    public final long insertUser(final User theUser) {
        ContentValues relUserValues = O2RMapping(theUser);

        long insertedUserId = mDbAdapter.insertRecordsInDB(TABLE_USERS, null, relUserValues);

        return insertedUserId;
    }

    /**
     * No condition is passed, so the delete is not limited to any one user. The adapter's count of
     * deleted rows is returned.
     */
    public final int deleteAllUsers() {
        int numberOfDeletedRows = mDbAdapter.deleteRecordInDB(TABLE_USERS, null, null);
        return numberOfDeletedRows;
    }

    /**
     * Column list for the select in getUser. It must name every column that R2OMapping reads.
     */
    private String[] RColumns() {
        String[] columns = {COLUMN_USERS_ID, COLUMN_USERS_CLEAN, COLUMN_USERS_EMAIL,
                COLUMN_USERS_MOBILENUMBER, COLUMN_USERS_ANDROIDMODEL, COLUMN_USERS_IMEI, COLUMN_USERS_PUBLISHED,
                COLUMN_USERS_UPDATED, COLUMN_USERS_VERSION};
        return columns;
    }

}
