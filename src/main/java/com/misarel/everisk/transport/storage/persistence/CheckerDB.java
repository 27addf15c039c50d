/*
 * Stores CheckerMsg records in the SQLite table events, in columns a (id), b (controller), c
 * (checker), d (message) and e (header). A singleton's synchronized methods share one lazily
 * created CheckerDBHelper and a cached row count. addCheckerMsg first deletes the oldest rows in
 * batches of ten until the new messages fit under the size cap, then inserts them all in one
 * transaction. loadCheckerMsg returns rows in a order and deletes any row with an empty field. The
 * count is kept current by adding inserts, subtracting deletes and recounting after batch deletes.
 */
package com.misarel.everisk.transport.storage.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.util.EveriskLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责读写实际的数据库
 * 全部函数都是线程安全的
 */
public class CheckerDB {
    private static CheckerDB _instance = null;
    /**
     * (512 * 98) << 10 is 50176 * 1024 = 51380224 bytes. ensureSize compares this cap with the
     * helper's current size plus the incoming size.
     */
    private static long MAX_DB_SIZE = ((512 * 98) << 10);   // 49M
    /**
     * Null until dbHelperCheck first builds the helper, so every public method calls dbHelperCheck
     * before it reads this count.
     */
    private Integer itemCount = null;
    private CheckerDBHelper dbHelper = null;

    private CheckerDB() {
    }

    public static synchronized CheckerDB instance() {
        if (_instance == null) {
            _instance = new CheckerDB();
        }
        return _instance;
    }

    //延迟初始化dbHelper
    private boolean dbHelperCheck() {
        // Until Agent has a context this returns false, and callers return null or false. Once
        // built, the helper is reused and the initial count is taken only once.
        if (dbHelper == null) {
            Context context = Agent.getContext();
            if (context == null) {
                EveriskLog.e("context is null, db is not ready");
                return false;
            }

            dbHelper = new CheckerDBHelper(context);
            updateItemCount();

            EveriskLog.d("initial db has " + itemCount + " items persisted");
        }
        return true;
    }

    /**
     * 按id顺序获取CheckerMsg，num大于0时最多获取num条
     * 此处注意安全检查，因为数据存储在File中，任何ROOT权限都可以找到该文件路径
     * 修改其中的内容，无效的记录会被删除
     *
     * @return List<CheckerMsg>
     */
    public synchronized List<CheckerMsg> loadCheckerMsg(final int num) {
        if (!dbHelperCheck()) {
            return null;
        }

        //no data in db
        if (itemCount <= 0)
            return null;

        List<CheckerMsg> results = null;
        String orderBy = "a";
        String limit = null;
        // A num of 0 or less means no LIMIT, so every row is read. A num of 20 reads at most the
        // 20 rows with the lowest a values.
        if (num > 0)
            limit = String.valueOf(num);

        List<CheckerMsg> invalidMsg = new ArrayList<CheckerMsg>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("events", null, null, null, null, null, orderBy, limit);
            EveriskLog.d("loadCheckerMsg load " + cursor.getCount() + " message from db, db have " + itemCount + " messages");
            // Returning here still runs the finally block below.
            if (cursor.getCount() <= 0)
                return null;

            results = new ArrayList<CheckerMsg>(cursor.getCount());
            while (cursor.moveToNext()) {
                CheckerMsg msg = getCheckResultFromCursor(cursor);

                // Rows missing any field are collected here rather than returned, and are deleted
                // after the cursor is closed.
                if (isValidDBMsg(msg)) {
                    results.add(msg);
                } else {
                    invalidMsg.add(msg);
                }
            }

        } catch (Exception e) {
            EveriskLog.e("db loadCheckerMsg error " + e);
            return null;
        } finally {
            if (db != null)
                db.close();
            if (cursor != null)
                cursor.close();

            // This runs even after an exception, so rows already found invalid are still removed.
            // deleteCheckerMsg locks the same object, and Java monitors are reentrant, so this
            // nested call does not block.
            if (invalidMsg.size() > 0) {
                for (CheckerMsg msg : invalidMsg) {
                    EveriskLog.w("found invalid checker msg in db, try to delete it from db : " + msg.toString());
                    deleteCheckerMsg(msg);
                }
            }
        }

        return results;
    }

    /**
     * 在一个事务中存储多个CheckerMsg
     */
    public synchronized boolean addCheckerMsg(final Iterable<CheckerMsg> msgs) {
        if (!dbHelperCheck()) {
            return false;
        }

        boolean transactionSuccess = false;

        // The sizes of all messages are summed up front. For example, three messages of size 1000
        // ask ensureSize for room for 3000.
        int msgSize = 0;
        for (CheckerMsg msg : msgs)
            msgSize += msg.size();

        // When old rows cannot be removed to make room, nothing is written.
        if (!ensureSize(msgSize))
            return false;

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // If any insertOrThrow fails, setTransactionSuccessful is skipped and endTransaction
            // rolls back the whole batch. itemCount is then left unchanged.
            db.beginTransaction();
            int addCount = 0;
            for (CheckerMsg msg : msgs) {
                addCount++;
                // Each message is stored through ProtectedMsg, using the same column mapping that
                // getCheckResultFromCursor reads back.
                ProtectedMsg protectMsg = new ProtectedMsg(msg);

                ContentValues values = new ContentValues();
                values.put("a", protectMsg.id);
                values.put("c", protectMsg.checkerName);
                values.put("b", protectMsg.controllerName);
                values.put("d", protectMsg.message);
                values.put("e", protectMsg.header);
                db.insertOrThrow("events", null, values);
            }
            itemCount += addCount;
            db.setTransactionSuccessful();
            EveriskLog.d("addCheckerMsg write " + addCount + " msg to db. currently we have " + itemCount + " msg in db");
            transactionSuccess = true;
        } catch (Exception e) {
            EveriskLog.e("add checker msg exception : " + e);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

        return transactionSuccess;
    }

    public synchronized boolean deleteCheckerMsg(CheckerMsg msg) {
        if (!dbHelperCheck()) {
            return false;
        }

        boolean deleteSuccess = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            String whereClause = "a =?";
            // Only rows whose a column equals msg.id are removed. itemCount drops by the real
            // delete count, so an id not in the table still returns true and leaves the count
            // unchanged.
            String[] whereArgs = {msg.id};
            int delCount = db.delete("events", whereClause, whereArgs);
            db.setTransactionSuccessful();
            itemCount -= delCount;
            deleteSuccess = true;
            EveriskLog.d("delete " + msg.id + ", actual delete " + delCount + " item, currently we have " + itemCount + " db");
        } catch (Exception e) {
            EveriskLog.e("deleteCheckerMsg exception " + e);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

        return deleteSuccess;
    }

    /**
     * 从Cursor中获取一个Msg
     */
    private CheckerMsg getCheckResultFromCursor(Cursor cur) {
        String id = cur.getString(cur.getColumnIndex("a"));
        String controllerName = cur.getString(cur.getColumnIndex("b"));
        String checkerName = cur.getString(cur.getColumnIndex("c"));
        String message = cur.getString(cur.getColumnIndex("d"));
        String header = cur.getString(cur.getColumnIndex("e"));

        ProtectedMsg pMsg = new ProtectedMsg(id, controllerName, checkerName, message, header);
        CheckerMsg msg = pMsg.createCheckerMsg();
        // Flagged as persisted because it was read from the table.
        msg.setPersisted(true);
        return msg;
    }

    /**
     * 保证现在的database加上size后不超过MAX_DB_SIZE，必要时删除旧数据
     *
     * @return true: 可以容纳; false: 删除旧数据失败
     */
    private synchronized boolean ensureSize(int size) {
        // Removes the ten rows with the lowest a values, then rechecks the size, until current
        // size plus size is no more than the cap. It fails as soon as one batch delete fails.
        while (dbHelper.currentDBSize() + size > MAX_DB_SIZE) {
            if (!deleteOldCheckerMsg(10))
                return false;
            EveriskLog.d("after delete 10 items, db size : " + dbHelper.currentDBSize() + " db items : " + itemCount);
        }
        return true;
    }

    /**
     * 删除数据表中最老的num条CheckerMsg
     */
    private boolean deleteOldCheckerMsg(int num) {
        String col = "a";
        String table = "events";
        // With num 10 this builds: delete from events where a in (select a from events order by a
        // LIMIT 10);
        String delSQL = String.format("delete from %s where %s in (select %s from %s order by %s LIMIT %s);", table, col, col, table, col, String.valueOf(num));
        boolean res = exec(delSQL);
        // exec does not report how many rows it removed, so the count is read again from the
        // table.
        updateItemCount();
        return res;
    }

    /**
     * 在事务中执行一段sql
     */
    private boolean exec(final String sql) {
        boolean results = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The statement runs in its own transaction. Any exception skips
            // setTransactionSuccessful, so endTransaction rolls it back and false is returned.
            db.beginTransaction();
            db.execSQL(sql);
            db.setTransactionSuccessful();
            results = true;
        } catch (Exception e) {
            EveriskLog.e("CheckerDB exec sql exception " + e);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return results;
    }

    /**
     * 更新itemCount
     */
    private void updateItemCount() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Counts rows by selecting all of them and taking the cursor's count. There is no
            // catch here, so an exception reaches the caller.
            String sql = "select * from events";
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            itemCount = cursor.getCount();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
    }

    /**
     * All four text fields must be non-null and non-empty. The id is not checked.
     */
    private boolean isValidDBMsg(CheckerMsg msg) {
        //检查所有的字段都不为空
        if (msg.checkerName == null || msg.checkerName.length() == 0 ||
                msg.controllerName == null || msg.controllerName.length() == 0 ||
                msg.message == null || msg.message.length() == 0 ||
                msg.header == null || msg.header.length() == 0)
            return false;

        return true;
    }
}
