/*
 * Defines the place table and seeds it with default user-defined places. Both the plain helper
 * here and the encrypted helper call the static createTables and upgradeTables, so the two share
 * one schema. On creation the table is built and filled inside a single transaction. On any
 * version change the table is dropped and rebuilt, so stored places are lost and the defaults come
 * back. How many places are seeded depends on a device configuration count that is read once and
 * then cached.
 */
package com.samsung.android.intelligenceservice.useranalysis.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.samsung.android.feature.FloatingFeature;
import com.samsung.android.intelligenceservice.useranalysis.PlaceContract;

public class PlaceDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "UserAnalysis.old";

    public static final String DATABASE_NAME = "Place.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * These fragments are joined into the CREATE TABLE statement in createTables.
     */
    private static final String PLACE_DB_PRIMARY_KEY_TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";
    private static final String PLACE_DB_INTEGER_TYPE = "INTEGER";
    private static final String PLACE_DB_REAL_TYPE = "REAL";
    private static final String PLACE_DB_TEXT_TYPE = "TEXT";
    private static final String PLACE_DB_BLOB_TYPE = "BLOB";
    private static final String PLACE_DB_NOT_NULL = "NOT NULL";
    private static final String PLACE_DB_DEFAULT_EMPTY_STRING = "DEFAULT ''";
    private static final String PLACE_DB_DEFAULT_INT_ZERO = "DEFAULT 0";
    private static final String PLACE_DB_TIME_TYPE = "TIMESTAMP";
    private static final String SEC_FLOATING_FEATURE_DEFAULT_MYPLACE_COUNT =
            "SEC_FLOATING_FEATURE_CONTEXTSERVICE_CONFIG_DEF_MYPLACE_COUNT";

    /**
     * Zero means the count has not been read yet, so getDefaultPlaceCount queries the
     * configuration on first use.
     */
    private static int sDefaultPlaceCount = 0;

    public PlaceDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d(TAG, "PlaceDbHelper() ");
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.d(TAG, "onCreate() ");
        createTables(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade() ");
        upgradeTables(database, oldVersion, newVersion);
    }

    static void createTables(SQLiteDatabase db) {
        Log.d(TAG, "createTables() ");
        db.beginTransaction();
        try {
            // The NOT NULL columns name, address and extra_data default to '', and radius defaults
            // to 0. Inserts that leave them out, as insertDefaultPlace does, still satisfy the
            // constraints.
            db.execSQL("CREATE TABLE IF NOT EXISTS place ("
                    + "_id " + PLACE_DB_PRIMARY_KEY_TYPE + ","
                    + "timestamp_utc " + PLACE_DB_TIME_TYPE + ","
                    + "type " + PLACE_DB_INTEGER_TYPE + ","
                    + "name " + PLACE_DB_TEXT_TYPE + " " + PLACE_DB_NOT_NULL + " " + PLACE_DB_DEFAULT_EMPTY_STRING + ","
                    + "category " + PLACE_DB_INTEGER_TYPE + ","
                    + "location_type " + PLACE_DB_INTEGER_TYPE + ","
                    + "address " + PLACE_DB_TEXT_TYPE + " " + PLACE_DB_NOT_NULL + " " + PLACE_DB_DEFAULT_EMPTY_STRING + ","
                    + "latitude " + PLACE_DB_REAL_TYPE + ","
                    + "longitude " + PLACE_DB_REAL_TYPE + ","
                    + "radius " + PLACE_DB_INTEGER_TYPE + " " + PLACE_DB_NOT_NULL + " " + PLACE_DB_DEFAULT_INT_ZERO + ","
                    + "wifi_name " + PLACE_DB_TEXT_TYPE + ","
                    + "wifi_bssid " + PLACE_DB_TEXT_TYPE + ","
                    + "bluetooth_name " + PLACE_DB_TEXT_TYPE + ","
                    + "bluetooth_mac_address " + PLACE_DB_TEXT_TYPE + ","
                    + "monitoring_status " + PLACE_DB_INTEGER_TYPE + ","
                    + "provider " + PLACE_DB_TEXT_TYPE + ","
                    + "extra_data " + PLACE_DB_BLOB_TYPE + " " + PLACE_DB_NOT_NULL + " " + PLACE_DB_DEFAULT_EMPTY_STRING
                    + ");");

            // Ids are fixed, starting at 0. Home, Work and Car are always seeded, and School and
            // Gym are added only when the count exceeds 3. For example, a count of 3 gives three
            // rows, while a count of 4 or 5 gives five rows.
            insertDefaultPlace(db, 0 /*id*/, "Home", PlaceContract.Place.CATEGORY_HOME);
            insertDefaultPlace(db, 1 /*id*/, "Work", PlaceContract.Place.CATEGORY_WORK);
            insertDefaultPlace(db, 2 /*id*/, "Car", PlaceContract.Place.CATEGORY_CAR);
            if (getDefaultPlaceCount() > 3) {
                insertDefaultPlace(db, 3 /*id*/, "School", PlaceContract.Place.CATEGORY_OTHERS);
                insertDefaultPlace(db, 4 /*id*/, "Gym", PlaceContract.Place.CATEGORY_OTHERS);
            }
        } catch (SQLiteException e) {
            Log.d(TAG, "Error executing SQL " + e.getMessage());
            return;
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The version numbers are ignored: any upgrade drops and recreates the table. If the drop
     * fails, the method returns without recreating it.
     */
    static void upgradeTables(SQLiteDatabase database, int oldVersion, int newVersion) {
        try {
            database.execSQL("DROP TABLE IF EXISTS place");
        } catch (SQLiteException e) {
            Log.d(TAG, "Error executing SQL : " + e.getMessage());
            return;
        }
        createTables(database);
    }

    /**
     * Default places are inserted for each category
     */
    private static void insertDefaultPlace(SQLiteDatabase db, long placeId, String placeTag, int placeCategory) {
        // Builds a literal INSERT with the tag quoted inline. timestamp_utc gets the current time
        // in milliseconds, location_type gets 0 and provider gets a fixed string. Columns left out
        // take their defaults.
        db.execSQL("INSERT INTO place ("
                + "_id,"
                + "timestamp_utc,"
                + "type,"
                + "name,"
                + "category,"
                + "location_type,"
                + "monitoring_status,"
                + "provider"
                + ") VALUES ("
                + placeId + ","
                + System.currentTimeMillis() + ","
                + PlaceContract.Place.TYPE_USER_DEFINED + ","
                + "'" + placeTag + "'" + ","
                + placeCategory + ","
                + "0,"
                + PlaceContract.Place.MONITORING_STATUS_OFF + ","
                + "'com.android.settings'"
                + ")");
    }

    /**
     * The configured value falls back to 3 when the key is absent. A configured 0 is never cached,
     * so it is re-read on every call.
     */
    public static int getDefaultPlaceCount() {
        if (sDefaultPlaceCount == 0) {
            sDefaultPlaceCount = FloatingFeature.getInstance().getInteger(SEC_FLOATING_FEATURE_DEFAULT_MYPLACE_COUNT, 3);
        }
        return sDefaultPlaceCount;
    }
}
