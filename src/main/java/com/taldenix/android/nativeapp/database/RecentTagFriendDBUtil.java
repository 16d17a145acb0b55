/*
 * Keeps a table of recently tagged friends, with at most one row per in-app friend id, each
 * stamped with the time of the tag. open builds the helper and the writable database that every
 * other method uses, so it must succeed first, and close releases that helper. saveRecentTagFriend
 * replaces any earlier row for the same friend. getRecentTagFriends rebuilds FriendSearch objects
 * newest first, and cleanAll empties the table.
 */
package com.taldenix.android.nativeapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.taldenix.android.nativeapp.model.FriendSearch;

import java.util.ArrayList;
import java.util.List;

public class RecentTagFriendDBUtil {


    private TaldenixDBHelper mDbHelper;
    private SQLiteDatabase  mDb;
    private Context         mCtx;

    public RecentTagFriendDBUtil(Context ctx) {
        this.mCtx = ctx;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Returns false instead of rethrowing when getWritableDatabase throws. mDb is then left unset,
     * so callers should check the result before calling the query and save methods.
     */
    public boolean open() throws SQLException {
        boolean openSucc = false;
        mDbHelper = new TaldenixDBHelper(mCtx);
        try {
            mDb = mDbHelper.getWritableDatabase();
            openSucc = true;
        } catch (Exception ex) {
        }
        return openSucc;
    }

    public void saveRecentTagFriend(FriendSearch fs, long t) {
        // The friend id is the table's primary key, so an insert for an id already stored would be
        // refused. Finding and deleting the old row first lets the new tag time replace it, along
        // with the new SNS data or the lack of it.
        Cursor cs = mDb.query(TaldenixDBHelper.RECENT_TAG_FRIEND_TABLE_NAME, null,
                TaldenixDBHelper.FRIEND_TALDENIX_ID + "=?",
                new String[] { fs.getTaldenixFriend().getId() }, null, null, null);
        if (cs.moveToFirst()) {
            String taldenix_id = cs.getString(cs
                    .getColumnIndex(TaldenixDBHelper.FRIEND_TALDENIX_ID));
            mDb.delete(TaldenixDBHelper.RECENT_TAG_FRIEND_TABLE_NAME,
                    TaldenixDBHelper.FRIEND_TALDENIX_ID + "=?",
                    new String[] { taldenix_id });
            Log.i("delete", "taldenix_id = " + taldenix_id);
        }
        cs.close();

        // The SNS columns are filled only when the search result has an SNS friend. Otherwise they
        // stay NULL, which getRecentTagFriends reads as meaning there is no SNS friend.
        ContentValues initialValuesForInsert = new ContentValues();
        initialValuesForInsert.put(TaldenixDBHelper.TAG_TIME, t);
        initialValuesForInsert.put(TaldenixDBHelper.FRIEND_TALDENIX_ID, fs
                .getTaldenixFriend().getId());
        initialValuesForInsert.put(TaldenixDBHelper.FRIEND_TALDENIX_NAME, fs
                .getTaldenixFriend().getName());
        initialValuesForInsert.put(TaldenixDBHelper.FRIEND_TALDENIX_AVATAR, fs
                .getTaldenixFriend().getAvatar());
        if (fs.getSnsFriend() != null) {
            initialValuesForInsert.put(TaldenixDBHelper.FRIEND_SNS_ID, fs
                    .getSnsFriend().getId());
            initialValuesForInsert.put(TaldenixDBHelper.FRIEND_SNS_NAME, fs
                    .getSnsFriend().getName());
            initialValuesForInsert.put(TaldenixDBHelper.FRIEND_SNS_TYPE, fs
                    .getSnsFriend().getType());
        }
        mDb.insert(TaldenixDBHelper.RECENT_TAG_FRIEND_TABLE_NAME, null,
                initialValuesForInsert);
        Log.i("insert", "taldenix_id " + fs.getTaldenixFriend().getId());
    }

    public List<FriendSearch> getRecentTagFriends() {
        List<FriendSearch> recentTagFriends = new ArrayList<FriendSearch>();
        Cursor cs = mDb.query(TaldenixDBHelper.RECENT_TAG_FRIEND_TABLE_NAME,
                null, null, null, null, null, TaldenixDBHelper.TAG_TIME + " DESC");
        Log.i("count", String.valueOf(cs.getCount()));
        cs.moveToFirst();
        while (!cs.isAfterLast()) {
            FriendSearch fs = new FriendSearch();
            FriendSearch.SnsData taldenixFriend = new FriendSearch.SnsData();
            taldenixFriend.setId(cs.getString(cs
                    .getColumnIndex(TaldenixDBHelper.FRIEND_TALDENIX_ID)));
            taldenixFriend.setName(cs.getString(cs
                    .getColumnIndex(TaldenixDBHelper.FRIEND_TALDENIX_NAME)));
            taldenixFriend.setAvatar(cs.getString(cs
                    .getColumnIndex(TaldenixDBHelper.FRIEND_TALDENIX_AVATAR)));
            fs.setTaldenixFriend(taldenixFriend);

            // An SnsData is attached only when the stored SNS id is non-empty. NULL and "" both
            // leave the SNS friend unset on the result.
            if (!TextUtils
                    .isEmpty(cs.getString(cs
                            .getColumnIndex(TaldenixDBHelper.FRIEND_SNS_ID)))) {
                FriendSearch.SnsData snsFriend = new FriendSearch.SnsData();
                snsFriend.setId(cs.getString(cs
                        .getColumnIndex(TaldenixDBHelper.FRIEND_SNS_ID)));
                snsFriend.setName(cs.getString(cs
                        .getColumnIndex(TaldenixDBHelper.FRIEND_SNS_NAME)));
                snsFriend.setType(cs.getString(cs
                        .getColumnIndex(TaldenixDBHelper.FRIEND_SNS_TYPE)));
                fs.setSnsFriend(snsFriend);
            }

            recentTagFriends.add(fs);
            cs.moveToNext();
        }
        cs.close();
        return recentTagFriends;
    }

    public void cleanAll() {
        // Removes every stored tag regardless of its time.
        mDb.delete(TaldenixDBHelper.RECENT_TAG_FRIEND_TABLE_NAME, null, null);
    }
}
