/*
 * Stores and reads friend records (user id, user name and image URL) in one table through the
 * shared EyeSQLiteOpenHelper. Delete and update find a record by its user id and user name
 * together. Rows can also be picked by user id alone, either to delete them all or to list them.
 */
package com.baidu.liteduapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.baidu.idl.faceapisdk.request.friend.FriendItem;

import java.util.ArrayList;

public class FriendDAO {
    private String TAG = "CollectionDAO";

    private EyeSQLiteOpenHelper mHelper;

    public FriendDAO(Context context) {
        mHelper = EyeSQLiteOpenHelper.getInstance(context);
    }

    public long insert(FriendItem friend) {
        ContentValues cv = new ContentValues();
        cv.put(FriendItem.KEY_URL, friend.imageurl);
        cv.put(FriendItem.KEY_USERID, friend.uid);
        cv.put(FriendItem.KEY_USERNAME, friend.username);
        return mHelper.insert(FriendItem.TABLE_NAME, null, cv);
    }

    /**
     * Removes every row with this user id, whatever its user name, and returns the count the
     * helper reports.
     */
    public int deleteAboutUser(String uid) {
        String whereClause = FriendItem.KEY_USERID + " = ?";
        String[] whereArgs = {uid};
        return mHelper.delete(FriendItem.TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * A null item returns -1 without touching the table. Otherwise only rows that match both the
     * user id and the user name are deleted.
     */
    public int delete(FriendItem friend) {
        if (friend == null) {
            Log.w(TAG, "collectionData is null!");
            return -1;
        }
        String whereClause = FriendItem.KEY_USERID + " = ? and " + FriendItem.KEY_USERNAME + " = ?";
        String[] whereArgs = {friend.uid, friend.username};
        return mHelper.delete(FriendItem.TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * Only the image URL changes. The user id and user name pick the rows and stay as they are.
     */
    public long update(FriendItem friend) {
        ContentValues cv = new ContentValues();
        cv.put(FriendItem.KEY_URL, friend.imageurl);
        String whereClause = FriendItem.KEY_USERID + " = ? and " + FriendItem.KEY_USERNAME + " = ?";
        String[] whereArgs = {friend.uid,friend.username};
        return mHelper.update(FriendItem.TABLE_NAME, cv, whereClause, whereArgs);
    }

    public ArrayList<FriendItem> findAll(String userid) {
        String whereClause = FriendItem.KEY_USERID + " = ? ";
        String[] whereArgs = {userid,};
        Cursor cursor = mHelper.query(FriendItem.TABLE_NAME, null, whereClause, whereArgs);
        FriendItem friend = null;
        ArrayList<FriendItem> result = new ArrayList<FriendItem>();
        // With no cursor or no rows the result is an empty list, never null. Each row becomes a
        // new FriendItem that includes its table id.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                friend = new FriendItem();
                friend.id = cursor.getInt(cursor.getColumnIndex(FriendItem.KEY_ID));
                friend.uid = cursor.getString(cursor.getColumnIndex(FriendItem.KEY_USERID));
                friend.imageurl = cursor.getString(cursor.getColumnIndex(FriendItem.KEY_URL));
                friend.username = cursor.getString(cursor.getColumnIndex(FriendItem.KEY_USERNAME));
                result.add(friend);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

}
