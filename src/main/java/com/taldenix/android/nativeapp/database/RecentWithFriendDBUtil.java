/*
 * Stores and reloads the list of recent "with" friends, and turns such a list into a JSON array.
 * saveRecentWithFriends inserts one row per friend without removing existing rows. The
 * autoincrement WITH_NUM key records the insert order, and getRecentWithFriends reads rows back in
 * ascending key order, so the list comes out in the order it was saved. Rows are split by target:
 * "taldenix" rows carry the in-app identity, and other rows carry the SNS source, id and nick.
 * open must succeed before any instance method touches mDb, and close releases the helper that
 * open created.
 */
package com.taldenix.android.nativeapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.model.RecentWithFriends;
import com.taldenix.android.nativeapp.model.RecentWithFriends.RecentWithFriend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentWithFriendDBUtil {
    private final Logger logger = Logger.getInstance(getClass());

    private TaldenixDBHelper mDbHelper;
    private SQLiteDatabase mDb;
    private Context mContext;

    public RecentWithFriendDBUtil(Context mCtx) {
        this.mContext = mCtx;
    }

    public void close() {
        this.mDbHelper.close();
    }

    /**
     * Returns false instead of rethrowing when getWritableDatabase throws, leaving mDb unset.
     */
    public boolean open() throws SQLException {
        boolean openSucc = false;
        this.mDbHelper = new TaldenixDBHelper(this.mContext);
        try {
            this.mDb = this.mDbHelper.getWritableDatabase();
            openSucc = true;
        } catch (Exception ex) {
        }
        return openSucc;
    }

    /**
     * Saving only adds rows, so this is the one method here that removes any.
     */
    public void cleanAll() {
        this.mDb.delete(TaldenixDBHelper.RECENT_WITH_FRIEND_TABLE_NAME, null, null);
    }

    public void saveRecentWithFriends(RecentWithFriends recentWithFriends) {
        // An empty list inserts nothing. Each friend's add time comes from its own
        // System.currentTimeMillis call, so friends saved in one call can get slightly different
        // times.
        List<RecentWithFriend> recentFriends = recentWithFriends.getRecentWithFriendList();
        for (RecentWithFriend recentFriend : recentFriends) {
            ContentValues contentValues = new ContentValues();
            // A friend with an empty target, or a non-"taldenix" target with no source, still gets
            // a row inserted, but with only the WITH_NUM key set, so WITH_TARGET is NULL.
            if (!TextUtils.isEmpty(recentFriend.getTarget())) {
                // The "taldenix" branch stores the in-app identity, plus SNS data only when a
                // source is present. Any other target stores only the SNS data.
                if (recentFriend.getTarget().equals("taldenix")) {
                    contentValues.put(TaldenixDBHelper.WITH_TALDENIX_ID,
                            recentFriend.getTaldenix_user_id());
                    contentValues.put(TaldenixDBHelper.WITH_TALDENIX_AVATAR,
                            recentFriend.getTaldenix_avatar());
                    contentValues.put(TaldenixDBHelper.WITH_TALDENIX_NAME,
                            recentFriend.getTaldenix_nick());
                    contentValues.put(TaldenixDBHelper.WITH_TARGET, recentFriend.getTarget());
                    contentValues.put(TaldenixDBHelper.WITH_ADD_TIME, System.currentTimeMillis());
                    if (!TextUtils.isEmpty(recentFriend.getSource())) {
                        contentValues.put(TaldenixDBHelper.WITH_SNS_SOURCE,
                                recentFriend.getSource());
                        contentValues.put(TaldenixDBHelper.WITH_SNS_ID,
                                recentFriend.getSource_id());
                        contentValues.put(TaldenixDBHelper.WITH_SNS_NAME,
                                recentFriend.getSource_nick());
                    }
                } else {
                    if (!TextUtils.isEmpty(recentFriend.getSource())) {
                        contentValues.put(TaldenixDBHelper.WITH_SNS_SOURCE,
                                recentFriend.getSource());
                        contentValues.put(TaldenixDBHelper.WITH_SNS_ID,
                                recentFriend.getSource_id());
                        contentValues.put(TaldenixDBHelper.WITH_SNS_NAME,
                                recentFriend.getSource_nick());
                        contentValues.put(TaldenixDBHelper.WITH_TARGET, recentFriend.getTarget());
                        contentValues.put(TaldenixDBHelper.WITH_ADD_TIME,
                                System.currentTimeMillis());
                    }
                }
            }

            this.mDb.insert(TaldenixDBHelper.RECENT_WITH_FRIEND_TABLE_NAME, null, contentValues);
            // Both ids are logged whichever branch ran, so one of them may print as null.
            logger.d("insert recent friend" + "-taldenixId:"
                    + recentFriend.getTaldenix_user_id() + ", snsId:"
                    + recentFriend.getSource_id());
        }
    }

    public RecentWithFriends getRecentWithFriends() {
        RecentWithFriends recentWithFriends = new RecentWithFriends();
        List<RecentWithFriend> recentWithFriendList = new ArrayList<RecentWithFriend>();
        // Ascending WITH_NUM gives insert order: friends saved as A then B get keys 1 and 2 and
        // come back as A, B. An empty table makes moveToFirst fail and isAfterLast true, so the
        // result holds an empty list.
        Cursor cs = this.mDb.query(TaldenixDBHelper.RECENT_WITH_FRIEND_TABLE_NAME, null, null, null,
                null, null, TaldenixDBHelper.WITH_NUM + " ASC");
        logger.d("RecentWithFriends count:" + String.valueOf(cs.getCount()));
        cs.moveToFirst();
        while (!cs.isAfterLast()) {
            RecentWithFriend rfriend = new RecentWithFriend();
            // The target is read once at the top because it both picks the branch below and
            // decides whether the row is kept.
            String target = cs.getString(cs
                    .getColumnIndex(TaldenixDBHelper.WITH_TARGET));
            // The empty rows that saveRecentWithFriends inserts when the target is missing have
            // a NULL WITH_TARGET and hold no friend, so they are left out of the list.
            if ("taldenix".equals(target)) {
                rfriend.setTaldenix_avatar(cs.getString(cs
                        .getColumnIndex(TaldenixDBHelper.WITH_TALDENIX_AVATAR)));
                rfriend.setTaldenix_nick(cs.getString(cs
                        .getColumnIndex(TaldenixDBHelper.WITH_TALDENIX_NAME)));
                rfriend.setTaldenix_user_id(cs.getString(cs
                        .getColumnIndex(TaldenixDBHelper.WITH_TALDENIX_ID)));
                rfriend.setTarget(cs.getString(cs
                        .getColumnIndex(TaldenixDBHelper.WITH_TARGET)));
                // Source fields are copied only when WITH_SNS_SOURCE is non-empty, which matches
                // how saveRecentWithFriends wrote them for this target.
                if (!TextUtils
                        .isEmpty(cs.getString(cs
                                .getColumnIndex(TaldenixDBHelper.WITH_SNS_SOURCE)))) {
                    rfriend.setSource(cs.getString(cs
                            .getColumnIndex(TaldenixDBHelper.WITH_SNS_SOURCE)));
                    rfriend.setSource_id(cs.getString(cs
                            .getColumnIndex(TaldenixDBHelper.WITH_SNS_ID)));
                    rfriend.setSource_nick(cs.getString(cs
                            .getColumnIndex(TaldenixDBHelper.WITH_SNS_NAME)));
                }
            } else {
                // saveRecentWithFriends writes a non-"taldenix" target only together with a
                // source. Setting the target inside this check rebuilds the friend with the same
                // fields it was saved with.
                if (!TextUtils
                        .isEmpty(cs.getString(cs
                                .getColumnIndex(TaldenixDBHelper.WITH_SNS_SOURCE)))) {
                    rfriend.setSource(cs.getString(cs
                            .getColumnIndex(TaldenixDBHelper.WITH_SNS_SOURCE)));
                    rfriend.setSource_id(cs.getString(cs
                            .getColumnIndex(TaldenixDBHelper.WITH_SNS_ID)));
                    rfriend.setSource_nick(cs.getString(cs
                            .getColumnIndex(TaldenixDBHelper.WITH_SNS_NAME)));
                    rfriend.setTarget(cs.getString(cs
                            .getColumnIndex(TaldenixDBHelper.WITH_TARGET)));
                }

            }
            if (target != null) {
                recentWithFriendList.add(rfriend);
            }
            cs.moveToNext();
        }
        cs.close();
        recentWithFriends.setRecentWithFriendList(recentWithFriendList);
        return recentWithFriends;
    }

    /**
     * Builds a JSON array of {"id","target"} objects. For in-app friends, target is "taldenix" and
     * id is the user id; for others, target is the source name and id is the source id. A null
     * target here throws.
     */
    public static String recentWithFriends2JsonString(RecentWithFriends recentWithFriends) {
        JSONArray wthTxt = new JSONArray();
        List<RecentWithFriend> recentFriends = recentWithFriends.getRecentWithFriendList();
        // Each friend becomes one object. For example, target "taldenix" with user id "42" gives
        // {"id":"42","target":"taldenix"}, while source "s" with source id "7" gives
        // {"id":"7","target":"s"}. Key order follows HashMap iteration and is not fixed. An empty
        // list yields "[]".
        for (RecentWithFriend rft : recentFriends) {
            Map<String, String> tmpMap = new HashMap<String, String>();
            if (rft.getTarget().equals("taldenix")) {
                tmpMap.put("id", rft.getTaldenix_user_id());
                tmpMap.put("target", "taldenix");
            } else {
                tmpMap.put("id", rft.getSource_id());
                tmpMap.put("target", rft.getSource());
            }
            JSONObject jsObj = new JSONObject(tmpMap);
            wthTxt.put(jsObj);
        }
        return wthTxt.toString();
    }

}
