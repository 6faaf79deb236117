/*
 * Supplies the database password as the encoded bytes of a key derived from a constant passphrase.
 * The key is computed on the first request and cached in a static field that every caller shares.
 */
package com.samsung.android.intelligenceservice.useranalysis.security;

import android.util.Log;

import javax.crypto.SecretKey;

public class SecureDbManager {
    private static final String TAG = "UserAnalysis.old";

    private static final String DB_KEY = "ua.secure.db.key";
    private static byte[] sPassword = null;

    /**
     * Synchronized so that concurrent first calls derive the key only once. If derivation returns
     * null, the cache stays null and the next call tries again.
     */
    public synchronized static byte[] getPassword() {
        if (sPassword == null) {
            sPassword = createNewKey();
        }
        return sPassword;
    }

    private static byte[] createNewKey() {
        byte[] pwd = null;
        AesEncryption encryption = new AesEncryption();
        SecretKey secretKey = encryption.getSecretKey(DB_KEY);

        if (secretKey == null) {
            Log.e(TAG, "secretKey == null");
        } else {
            Log.d(TAG, "Key for secure DB is newly created");
            pwd = secretKey.getEncoded();
        }

        return pwd;
    }
}
