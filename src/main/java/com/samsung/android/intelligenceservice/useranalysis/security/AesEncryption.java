/*
 * Derives a key from a text passphrase using PBKDF2 with HMAC-SHA1, a constant salt and 100
 * iterations, then wraps the raw bytes as an AES key spec. If any step fails, the stack trace is
 * printed and null is returned, so callers must check for null.
 */
package com.samsung.android.intelligenceservice.useranalysis.security;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

class AesEncryption {
    private static final String SECRET_KEY_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final String KEY_ALGORITHM = "AES";

    private static final int PBE_ITERATION_COUNT = 100;  /* Number of iterations */
    /**
     * The length is in bits, so the derived key is 1024 / 8 = 128 bytes.
     */
    private static final int PBE_KEY_LENGTH = 1024; /* Key length */

    private final String salt = "_cf_salt";

    public AesEncryption() {
        // default constructor
    }

    /** Generates a Secret Key for encrytpion / decrytpion of data **/
    public SecretKey getSecretKey(String key) {
        PBEKeySpec pbeKeySpec = null;
        SecretKey secretKey = null;
        SecretKeySpec secretKeySpec = null;

        try {
            // The salt, iteration count and length are all constants, so the same passphrase
            // always yields the same key bytes.
            pbeKeySpec = new PBEKeySpec(key.toCharArray(), salt.getBytes("UTF-8"), PBE_ITERATION_COUNT, PBE_KEY_LENGTH);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(SECRET_KEY_ALGORITHM);
            secretKey = secretKeyFactory.generateSecret(pbeKeySpec);
            secretKeySpec = new SecretKeySpec(secretKey.getEncoded(), KEY_ALGORITHM);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return secretKeySpec;
    }
}
