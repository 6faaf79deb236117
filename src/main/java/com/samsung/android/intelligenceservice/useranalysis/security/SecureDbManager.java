package com.samsung.android.intelligenceservice.useranalysis.security;

import android.util.Log;

import javax.crypto.SecretKey;

public class SecureDbManager {
    private static final String TAG = "UserAnalysis.old";

    private static final String mDbKey = "ua.secure.db.key";
    private static byte[] mPassword = null;

    /**
     * Derives the password once per process and caches it. Synchronization gives concurrent first
     * callers a single value. A null result is not cached, so the next call derives again.
     */
    public synchronized static byte[] getPassword() {
        if (mPassword == null) {
            mPassword = createNewKey();
        }
        return mPassword;
    }

    /**
     * Returns null when derivation fails. Otherwise the bytes are the same on every run, so the
     * existing database opens again with them.
     */
    private static byte[] createNewKey() {
        byte[] pwd = null;
        AesEncryption encryption = new AesEncryption();
        SecretKey secretKey = encryption.getSecretKey(mDbKey);

        if (secretKey == null) {
            Log.e(TAG, "secretKey == null");
        } else {
            Log.d(TAG, "Key for secure DB is newly created");
            pwd = secretKey.getEncoded();
        }

        return pwd;
    }
}
