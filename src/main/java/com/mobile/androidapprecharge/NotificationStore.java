/*
 * Stores notifications in a local SQLite database named Notifications, which holds one table with
 * an auto-incrementing Id. Each method opens the helper's writable database and then inserts,
 * deletes or queries rows. The queries return cursors already moved to the first row, and the
 * caller must read and close them. The nested helper creates the table on first open; when the
 * schema version rises, it drops and recreates the table, discarding stored rows.
 */
package com.mobile.androidapprecharge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotificationStore {
    DatabaseHelper helper;

    public NotificationStore(Context context){
        helper = new DatabaseHelper(context);
    }

    public int deleteNotification(String notificationId){
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] whereArgs = {notificationId};

        // Returns the number of rows removed: 0 when no row has that Id, and 1 when one does,
        // since Id is the primary key.
        int count = db.delete("tblNotifications", "Id = ?", whereArgs);
        return count;
    }

    public Cursor getLatestNotifications(){
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] columns = {"Id", "Title", "Message", "Adddate"};
        // Newest first, because AUTOINCREMENT ids only grow.
        String sortOrder = "Id DESC";
        Cursor cursor = db.query("tblNotifications", columns, null, null, null, null, sortOrder);

        if(cursor != null){
            // moveToFirst returns false on an empty table, but the cursor is still returned, so
            // callers should check getCount before reading columns.
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor getAllNotifications(){
        SQLiteDatabase db = helper.getWritableDatabase();
        String sortOrder = null;
        String[] columns = {"Id", "Title", "Message", "Adddate"};
        String whereClause = null;
        String[] whereArgs = null;
        // No sort order is given, so rows come back in whatever order SQLite returns.
        Cursor cursor = db.query("tblNotifications", columns, whereClause, whereArgs, null, null, sortOrder);

        if(cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public long addNotification(String title, String message, String adddate){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("Title", title);
        contentValues.put("Message", message);
        contentValues.put("Adddate", adddate);

        // The new row id, or -1 if the insert fails, for example when title is null, since Title
        // is declared NOT NULL.
        long rowInserted = db.insert("tblNotifications", null, contentValues);

        return rowInserted;
    }

    static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // Schema version 1. Raising this number makes onUpgrade run, which wipes the table.
            super(context, "Notifications", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try{
                String tblCreateQuery = "create table tblNotifications(Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "Title TEXT NOT NULL, Message TEXT,Adddate DateTime);";
                db.execSQL(tblCreateQuery);
            }catch(Exception ex) {ex.printStackTrace();}
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try{
                db.execSQL("DROP TABLE IF EXISTS tblNotifications");
                // Recreates the table with the current schema after the drop.
                onCreate(db);
            }catch(Exception ex){ex.printStackTrace();}
        }
    }
}
