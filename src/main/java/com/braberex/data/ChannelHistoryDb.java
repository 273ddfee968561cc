/*
 * Keeps a small SQLite table of recently played channels, one row per channel code with its tag id
 * and last play time. Callers go through the lazily created singleton. saveChannel upserts a row,
 * getChannelHistory reads the newest valid rows, and deleteInvalidData trims the table to the same
 * limit. Each of these calls closes the helper's database in its finally block, so every call
 * reopens it.
 */
package com.braberex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braberex.model.PlayingRecord;
import com.braberex.net.Logger;

import java.util.LinkedList;

public class ChannelHistoryDb extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "eagle_data";
    private static final int DATABASE_VERSION = 2;
    /**
     * Caps both the rows returned by getChannelHistory and the rows kept by deleteInvalidData.
     */
    private static final int SELECT_MAX_CNT = 20;
    private static ChannelHistoryDb instance = null;

    private ChannelHistoryDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Keeps the first Context it is given; later calls return the same instance whatever context
     * they pass.
     */
    public static ChannelHistoryDb getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelHistoryDb(context);
        }
        return instance;
    }

    private void createTable(SQLiteDatabase db) {
        db
                .execSQL("CREATE TABLE channelHistory (channelCode TEXT PRIMARY KEY, tagId INTEGER,lastTime INTEGER);");
    }

    private void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS liveRecord;");
    }

    /**
     * Rows come newest first by lastTime. Rows whose isValid() is false are skipped and do not
     * count toward the cap, so up to 20 valid records are returned. On a query error the list
     * built so far is returned.
     */
    public LinkedList<PlayingRecord> getChannelHistory() {
        LinkedList records = new LinkedList();
        try {
            Cursor cursor = getReadableDatabase().query("channelHistory", new String[]{"channelCode",
                            "tagId", "lastTime"}, null, null, null, null, "lastTime DESC");
            while (true) {
                if (!cursor.moveToNext())
                    break;
                PlayingRecord record = new PlayingRecord();
                record.channelCode = cursor.getString(0);
                record.tagId = cursor.getInt(1);
                record.lastTime = cursor.getInt(2);
                if (record.isValid())
                    records.add(record);
                if (records.size() >= SELECT_MAX_CNT)
                    break;
            }
            cursor.close();
            return records;
        } catch (Exception e) {
            Logger.error("DBHelper", "数据库查询异常：" + "Exception" + e.toString());
            return records;
        } finally {
            // Closes the open database after each read; the next call reopens it.
            close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info("DBHelper", "db create");
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info("DBHelper", "db Upgrade from version" + oldVersion);
        // Upgrading from version 1 drops liveRecord and creates channelHistory. Any other old
        // version leaves the schema as it is.
        switch (oldVersion) {
            default:
                return;
            case 1:
                dropTable(db);
                createTable(db);
                break;
        }
    }

    /**
     * Checks for an existing row with this channel code, then updates it or inserts a new one. The
     * table's primary key is the code, so each code stays to one row.
     */
    public void saveChannel(String channelCode, int tagid, int lastTime) {
        ContentValues values = new ContentValues();
        values.put("channelCode", channelCode);
        values.put("lastTime", Integer.valueOf(lastTime));
        // When tagid is 999 the tagId column is left out. An update keeps the stored tag, and an
        // insert leaves the column empty.
        if (tagid != 999)
            values.put("tagId", Integer.valueOf(tagid));
        try {
            Cursor cursor = getReadableDatabase().query("channelHistory", new String[]{"channelCode"},
                    "channelCode = ?", new String[]{channelCode}, null, null, null);
            if (cursor.moveToFirst()) {
                getWritableDatabase().update("channelHistory", values, "channelCode = ?",
                        new String[]{channelCode});
            } else {
                getWritableDatabase().insert("channelHistory", null, values);
            }
            cursor.close();
            return;
        } catch (Exception e) {
            Logger.error("DBHelper", "数据库查询异常：" + "Exception" + e.toString());
            return;
        } finally {
            close();
        }
    }

    /**
     * Deletes every row outside the 20 newest by lastTime. For example, with 25 rows, the 5 oldest
     * are removed.
     */
    public synchronized void deleteInvalidData() {
        try {
            getWritableDatabase()
                    .execSQL(
                            "DELETE FROM channelHistory WHERE channelCode NOT IN (SELECT channelCode FROM channelHistory ORDER BY lastTime DESC LIMIT "
                                    + SELECT_MAX_CNT + ")");
            return;
        } catch (Exception e) {
            Logger.debug("DBHelper", "exception in deleteInvalideData");
        } finally {
            close();
        }
    }

    /**
     * Both overrides only add the instance lock, so these opens share one monitor with
     * deleteInvalidData.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }
}
