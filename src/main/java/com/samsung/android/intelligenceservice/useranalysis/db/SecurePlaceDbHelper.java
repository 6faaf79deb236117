/*
 * Opens the same database name and version as PlaceDbHelper, but through SQLiteSecureOpenHelper,
 * whose database getters take a password. Creation and upgrade are delegated to PlaceDbHelper's
 * static methods, so the encrypted database gets exactly the same table and default rows.
 */
package com.samsung.android.intelligenceservice.useranalysis.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteSecureOpenHelper;
import android.util.Log;

public class SecurePlaceDbHelper extends SQLiteSecureOpenHelper {
    private static final String TAG = "UserAnalysis.old";

    public SecurePlaceDbHelper(Context context) {
        super(context, PlaceDbHelper.DATABASE_NAME, null, PlaceDbHelper.DATABASE_VERSION);
        Log.d(TAG, "SecurePlaceDbHelper() ");
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.d(TAG, "onCreate() ");
        PlaceDbHelper.createTables(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade() ");
        PlaceDbHelper.upgradeTables(database, oldVersion, newVersion);
    }
}
