package com.misarel.everisk.transport.storage.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.misarel.everisk.Agent;

/**
 * Opens the database of messages kept until they are sent: table events with a = message id,
 * b = controller name, c = checker name, d = message and e = header (b to e encrypted).
 */
public class CheckerDBHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    private final Context context;

    public CheckerDBHelper(Context context) {
        // Like the preferences file, each multi-SDK id gets its own database.
        super(context, "everisk_events" + Agent.getAgent().getMultiSdkID() + ".db", null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS events (a TEXT PRIMARY KEY, b TEXT, c TEXT, d TEXT, e TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS events");
        onCreate(db);
    }

    /**
     * Size in bytes of the database file, 0 before it exists.
     */
    public long currentDBSize() {
        return context.getDatabasePath(getDatabaseName()).length();
    }
}
