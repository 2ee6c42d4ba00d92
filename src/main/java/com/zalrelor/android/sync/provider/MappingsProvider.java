/*
 * Serves a mapping SQLite database through a ContentProvider, using the text after the last slash
 * of each URI as the table name. onCreate opens the database helper that every operation reads and
 * writes through getDatabase. insert, update and delete notify observers of the URI, and query
 * cursors watch it. applyBatch runs all operations in one transaction. insertAll and delAll write
 * key and value pairs straight through a compiled statement inside their own transaction, creating
 * the helper if none exists yet.
 */
package com.zalrelor.android.sync.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.zalrelor.android.dao.DaoManager;
import com.zalrelor.android.dao.mapping.MappingDaoMaster;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

 public class MappingsProvider extends ContentProvider{
     private final static String TAG = "MappingsProvider";
    /**
     * Authority under which clients address this provider; the table is named by the URI's last
     * path segment.
     */
    public static final String MAPPINGS_AUTHORITY = "com.zalrelor.android.sync.provider.mapping";

    /**
     * Deletes matching rows from the table named by the URI and returns how many went; observers
     * are notified even when the count is zero.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = getDatabase();

        String tableUri = uri.toString();

        int delCount = 0;
        int pos = uri.toString().lastIndexOf("/");
        if(-1 != pos){
            String table = tableUri.substring(pos+1, tableUri.length());
            delCount = db.delete(table, selection, selectionArgs);
            // notify all listeners of changes
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return delCount;
    }
    /**
     * super.applyBatch calls insert, update or delete for each operation on the same helper
     * database; if any of them throws, the transaction is ended without being marked successful,
     * so every change in the batch is rolled back.
     */
    public ContentProviderResult[] applyBatch (ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        ContentProviderResult[] res;

        SQLiteDatabase db = getDatabase();
        try {
            db.beginTransaction();
            res = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return res;
    }
    /**
     * No MIME type is reported for any URI.
     */
    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = getDatabase();

        Uri insertedItemUri = null;

        String tableUri = uri.toString();

        int pos = uri.toString().lastIndexOf("/");

        if(-1 != pos){
            String table = tableUri.substring(pos+1, tableUri.length());
            // "_key" lets an empty ContentValues still insert a row, with _key set to NULL; a
            // failed insert returns -1.
            long rowID = db.insert(table, "_key", values);
            if (rowID > 0) {
                // The new row's URI is the table URI with the row id appended, e.g. .../foo/12.
                insertedItemUri = ContentUris.withAppendedId(uri, rowID);

                getContext().getContentResolver().notifyChange(insertedItemUri, null);

                return insertedItemUri;
            }
        }
        // Reached when the URI has no slash or the insert did not produce a positive row id.
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Set in onCreate; insertAll and delAll also create it when it is still null.
     */
    SQLiteOpenHelper dh;
    public boolean onCreate() {
        dh=new MappingDaoMaster.DevOpenHelper(getContext(),DaoManager.MAPPING_DB_NAME,null);
        return true;
    }

    /**
     * Returns null when the URI has no slash, otherwise a cursor over the named table.
     */
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        Cursor ret=null;

        String tableUri = uri.toString();

        int pos = uri.toString().lastIndexOf("/");

        if(-1 != pos){
            String table = tableUri.substring(pos+1, tableUri.length());
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(table);

            SQLiteDatabase db = getDatabase();

            ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // Ties the cursor to the table URI, so notifications on it or on row URIs below it,
            // such as the one insert sends, let the cursor's observers refresh.
            if (ret != null) {
                    ret.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }
        return ret;
    }

    /**
     * Updates matching rows and notifies observers even when no row changed.
     */
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        SQLiteDatabase db = getDatabase();

        String tableUri = uri.toString();
        int count = 0;

        int pos = uri.toString().lastIndexOf("/");

        if(-1 != pos){
            String table = tableUri.substring(pos+1, tableUri.length());
            count = db.update(table, values, selection, selectionArgs);

            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

 /**
  * 批量插入
  * @param map
  * @param context
  * @param tableName
  */
public void insertAll(Map<String,?> map, Context context, String tableName) {
     // Covers calls made before onCreate has set up the helper.
     if (dh == null){
         dh = new MappingDaoMaster.DevOpenHelper(context, DaoManager.MAPPING_DB_NAME,null);
     }
     
     final SQLiteDatabase DATABASE = dh.getWritableDatabase();
     // 执行sql
     final SQLiteStatement sqlListStatment = 
      DATABASE.compileStatement(
       "insert into " + tableName + " ( _key, _value) values (?, ?) ");

     DATABASE.beginTransaction();
     try {
         // Each entry rebinds both parameters of the one compiled statement before the insert; an
         // empty map commits nothing.
         for(Iterator<?> it = map.entrySet().iterator(); it.hasNext();){
             @SuppressWarnings("unchecked")
             Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
          sqlListStatment.bindString(1, entry.getKey());
          sqlListStatment.bindString(2, entry.getValue());
          // 执行添加操作
          sqlListStatment.executeInsert();
         }
         DATABASE.setTransactionSuccessful();
     } catch (Exception e) {
      Log.error(TAG, "insert all error:", e);
      throw new SQLException("insert all error: " + e);
     } finally {
         DATABASE.endTransaction();
         sqlListStatment.close();
     }
}

/**
 * Deletes every row whose _key is in the list in one transaction; keys with no match delete
 * nothing, and an empty list commits nothing.
 */
public void delAll(List<String> keys, Context context, String tableName){

     if (dh == null){
         dh = new MappingDaoMaster.DevOpenHelper(context, DaoManager.MAPPING_DB_NAME,null);
     }
     
     final SQLiteDatabase DATABASE = dh.getWritableDatabase();
     //delete sql
     final SQLiteStatement sqlListStatment = 
      DATABASE.compileStatement(
       "delete from " + tableName + " where _key = ? ");

     DATABASE.beginTransaction();
     try {
         for(String key : keys){
          sqlListStatment.bindString(1, key);
          sqlListStatment.execute();
         }
         DATABASE.setTransactionSuccessful();
     } catch (Exception e) {
      Log.error(TAG, "delete all error:", e);
      throw new SQLException("delete all error: " + e);
     } finally {
         DATABASE.endTransaction();
         sqlListStatment.close();
     }
}
    
  /**
   * Needs dh to be set, which onCreate does before the system routes any request to the provider.
   */
  private SQLiteDatabase getDatabase() {
      SQLiteDatabase db = dh.getWritableDatabase();

      if(null != db){
          db.setLockingEnabled(true);
      }
      return db;
  }
}
