/*
 * Hands out readable and writable handles to the place database, opening it through the encrypted
 * helper with a password fetched once from SecureDbManager at construction. The constructor always
 * sets the secure helper, so both getters and close() take the secure branch. The wrapper owns the
 * helper, so callers call close() once they are done with the handles.
 */
package com.samsung.android.intelligenceservice.useranalysis.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.samsung.android.intelligenceservice.useranalysis.security.SecureDbManager;

public class DbOpenHelperWrapper {
    private static final String TAG = "UserAnalysis.old";
    private final Context mContext;
    private PlaceDbHelper mDbHelper = null;
    private SecurePlaceDbHelper mSecureDbHelper = null;
    private byte[] mPwd;

    public DbOpenHelperWrapper(Context context) {
        mContext = context;

        // Both getters pass these same bytes, so the password is derived once per wrapper rather
        // than once per open.
        mPwd = SecureDbManager.getPassword();
        mSecureDbHelper = new SecurePlaceDbHelper(context);
        Log.d(TAG, "Create SecureDbHelper");
    }

    public SQLiteDatabase getReadableDb() {
        return (mSecureDbHelper != null) ?
                mSecureDbHelper.getReadableDatabase(mPwd) :
                mDbHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDb() {
        return mSecureDbHelper != null ?
                mSecureDbHelper.getWritableDatabase(mPwd) :
                mDbHelper.getWritableDatabase();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Only one helper is closed, the same one the getters used.
     */
    public void close() {
        if (mSecureDbHelper != null) {
            mSecureDbHelper.close();
        } else if (mDbHelper != null) {
            mDbHelper.close();
        }
    }
}
