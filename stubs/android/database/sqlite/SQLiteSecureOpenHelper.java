/*
 * Stand-in for the device platform's SQLiteSecureOpenHelper, which opens an encrypted database
 * with a password. No registry serves it, so this one lets the app's code run on the JVM: it does
 * not encrypt, and opens the database through the inherited SQLiteOpenHelper, so onCreate and
 * onUpgrade run as usual.
 */
package android.database.sqlite;

import android.content.Context;

public abstract class SQLiteSecureOpenHelper extends SQLiteOpenHelper {

    public SQLiteSecureOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public SQLiteDatabase getReadableDatabase(byte[] password) {
        return getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase(byte[] password) {
        return getWritableDatabase();
    }
}
