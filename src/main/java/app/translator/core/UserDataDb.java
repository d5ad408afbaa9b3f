/*
 * Holds one process-wide writable database opened through UserDataOpenHelper; only the first
 * call's context is used to open it, and later contexts are ignored.
 */
package app.translator.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class UserDataDb {
    public SQLiteDatabase database;
    public static UserDataDb instance;

    public UserDataDb(Context context) {
        database = (new UserDataOpenHelper(context)).getWritableDatabase();
    }

    public static UserDataDb getInstance(Context context) {
        if (instance == null) {
            instance = new UserDataDb(context);
        }
        return instance;
    }
}
