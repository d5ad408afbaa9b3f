/*
 * Defines the user_data database at version 1 with two tables of the same shape, history and
 * favorite, each storing two texts and their two language labels.
 */
package app.translator.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDataOpenHelper extends SQLiteOpenHelper {
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because of UNIQUE(text1, text2) ON CONFLICT REPLACE, inserting a pair already stored
        // deletes the old row and adds a new one with a new id; saving the same pair twice leaves
        // a single row.
        db.execSQL("CREATE TABLE history (id integer primary key autoincrement   NOT NULL, text1        TEXT    NOT NULL, text2       TEXT    NOT NULL, lang1       TEXT    NOT NULL, lang2       TEXT    NOT NULL, UNIQUE(text1, text2) ON CONFLICT REPLACE);");
        db.execSQL("CREATE TABLE favorite (id integer primary key autoincrement   NOT NULL, text1        TEXT    NOT NULL, text2       TEXT    NOT NULL, lang1       TEXT    NOT NULL, lang2       TEXT    NOT NULL, UNIQUE(text1, text2) ON CONFLICT REPLACE);");
        db.execSQL("CREATE INDEX IX_002 ON history (id);");
        db.execSQL("CREATE INDEX IX_003 ON favorite (id);");
        db.execSQL("CREATE INDEX IX_004 ON history (text1);");
        db.execSQL("CREATE INDEX IX_005 ON history (text2);");
        db.execSQL("CREATE INDEX IX_006 ON favorite (text1);");
        db.execSQL("CREATE INDEX IX_007 ON favorite (text2);");
    }


    public UserDataOpenHelper(Context context) {
        // Version 1 decides when SQLiteOpenHelper calls onCreate or onUpgrade; raising it would
        // call onUpgrade, which changes nothing here.
        super(context, "user_data", null, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
