/*
 * Content provider for the "place" table that serves queries and deletes through
 * DbOpenHelperWrapper and rejects insert and update. sUriMatcher splits URIs into whole-table and
 * single-row forms; mergeUriAndSelection turns a row URI into an _id condition added to the
 * caller's selection. call only checks the caller's read permission. dump prints every row with
 * identifying text shortened. onCreate must run first, because it sets the context and database
 * helper that every other method uses.
 */
package com.samsung.android.intelligenceservice.useranalysis;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.samsung.android.intelligenceservice.useranalysis.db.DbOpenHelperWrapper;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;

public class PlaceProvider extends ContentProvider {

    private static final String TAG = "UserAnalysis.old";

    /**
     * Same permission string as Manifest.permission.READ_DATA; call checks it against the calling
     * package.
     */
    static final String PERMISSION_READ_DATA = "com.samsung.android.internal.intelligence.useranalysis.permission.READ_DATA";
    static final String PACKAGE_NAME_INTELLIGENCE_SERVICE = "com.samsung.android.intelligenceservice";

    /**
     * ".../place" maps to PLACE and ".../place/<number>" to PLACE_ID; UriMatcher's "#" only
     * matches a numeric segment, and anything else gives NO_MATCH.
     */
    static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static final int PLACE = 1;
    static final int PLACE_ID = 2;

    static {
        sUriMatcher.addURI(PlaceContract.AUTHORITY, PlaceContract.PLACE_TABLE_NAME, PLACE);
        sUriMatcher.addURI(PlaceContract.AUTHORITY, PlaceContract.PLACE_TABLE_NAME + "/#", PLACE_ID);
    }

    private Context mContext = null;
    private DbOpenHelperWrapper mDbOpenHelperWrapper = null;
    /**
     * When set, it replaces the real calling package in the permission check.
     */
    private String mCallingPackageForTest = null;

    @Override
    public boolean onCreate() {
        Log.d(TAG, "PlaceProvider onCreate()");
        mContext = getContext();
        // The helper is only created here; the database is opened later, when a query, delete or
        // dump first asks for it.
        mDbOpenHelperWrapper = new DbOpenHelperWrapper(mContext);
        return true;
    }

    /**
     * One row of the place table, read by fixed column index for dump output.
     */
    private static class PlaceInfo {
        public int id;
        public int type;
        public String name;
        public int category;

        // location detail info
        public int locationType;
        public String address;
        public double latitude;
        public double longitude;
        public int radius;
        public String wifiName;
        public String wifiBssId;
        public String btName;
        public String btMacAddress;
        public int monitoringStatus;
        public String provider;

        /**
         * The order here defines the indexes that the PlaceInfo constructor reads, so both must
         * change together.
         */
        static String[] COLUMNS = new String[] {
                PlaceContract.Place._ID,    //0
                PlaceContract.Place.TYPE,   //1
                PlaceContract.Place.NAME,   //2

                PlaceContract.Place.CATEGORY,       //3
                PlaceContract.Place.LOCATION_TYPE,  //4
                PlaceContract.Place.ADDRESS,        //5
                PlaceContract.Place.LATITUDE,       //6
                PlaceContract.Place.LONGITUDE,      //7
                PlaceContract.Place.RADIUS,         //8

                PlaceContract.Place.WIFI_NAME,          //9
                PlaceContract.Place.WIFI_BSSID,         //10
                PlaceContract.Place.BLUETOOTH_NAME,     //11
                PlaceContract.Place.BLUETOOTH_MAC_ADDRESS,  //12

                PlaceContract.Place.MONITORING_STATUS,  //13
                PlaceContract.Place.PROVIDER,           //14
        };

        public PlaceInfo(Cursor cursor) {
            id = cursor.getInt(0);
            type = cursor.getInt(1);
            name = cursor.getString(2);
            category = cursor.getInt(3);
            locationType = cursor.getInt(4);
            address = cursor.getString(5);
            latitude = cursor.getDouble(6);
            longitude = cursor.getDouble(7);
            radius =  cursor.getInt(8);
            wifiName = cursor.getString(9);
            wifiBssId = cursor.getString(10);
            btName = cursor.getString(11);
            btMacAddress = cursor.getString(12);
            monitoringStatus = cursor.getInt(13);
            provider =  cursor.getString(14);
        }
    }

    @Override
    public Bundle call(@NonNull String method, String arg, Bundle extras) {
        // Uses the test override when set, otherwise the package of the current Binder caller.
        String requester = getCallingPackageInternal();
        PackageManager pm = mContext.getPackageManager();

        Log.d(TAG, "call: method=" + method + " requester=" + requester);

        // verification
        if(pm == null) {
            Log.e(TAG, "It failed to get package manager");
        } else if(pm.checkPermission(PERMISSION_READ_DATA, requester) == PackageManager.PERMISSION_DENIED) {
            Log.e(TAG, "no permission");
            throw new SecurityException(PlaceProvider.PERMISSION_READ_DATA + " is required");
        }
        // Once the permission check passes, every method name gets a null Bundle back, which the
        // consent helpers in PlaceContract treat as failure.
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        // merge selection and uri
        selection = mergeUriAndSelection(uri, selection);

        Cursor cursor = queryInternal(mDbOpenHelperWrapper, PlaceContract.PLACE_TABLE_NAME, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            // Registers the URI so that notifyChange from delete reaches observers of this cursor;
            // it is skipped when the query failed and returned null.
            cursor.setNotificationUri(mContext.getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * Returns null instead of throwing when opening or querying fails. The corrupt-database catch
     * must come before SQLiteException because it is a subclass, and reversing them would not
     * compile.
     */
    public static Cursor queryInternal(DbOpenHelperWrapper dbHelper, String dbTableName, String[] projection, String query, String[] queryArgs, String sortOrder) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDb();
            cursor = db.query(dbTableName, projection, query, queryArgs, null, null, sortOrder, null);
        } catch (SQLiteDatabaseCorruptException sqlex) {
            Log.d(TAG, "query - query()", sqlex);
        } catch (SQLiteException sqlex) {
            Log.e(TAG, "query - query() SQLiteException!!!", sqlex);
        }
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        Log.i(TAG, "getType(Uri) - uri: " + uri);

        String type;
        // A whole-table URI gives the directory MIME type and a numeric row URI the single-item
        // type; any other URI throws.
        switch (sUriMatcher.match(uri)) {
            case PLACE:
                type = PlaceContract.Place.CONTENT_TYPE;
                break;
            case PLACE_ID:
                type = PlaceContract.Place.CONTENT_ITEM_TYPE;
                break;
            default:
                throw new UnsupportedOperationException("Operation not supported for uri:"
                        + uri.toString());
        }
        return type;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // The provider offers no insert; rows can only be read or deleted through it.
        throw new UnsupportedOperationException("insert operation is not supported");
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        Log.d(TAG, "delete(Uri, String, String[]) - uri: " + uri + ", selection: " + selection
                + ", args: " + Arrays.toString(selectionArgs));
        int deletedCount = 0;

        // merge selection and uri
        selection = mergeUriAndSelection(uri, selection);

        // Opening the database happens outside the try, so only failures of the delete itself are
        // caught.
        SQLiteDatabase db = mDbOpenHelperWrapper.getWritableDb();

        // delete
        final String dbTableName = PlaceContract.PLACE_TABLE_NAME;
        try {
            // With a null selection on the whole-table URI this removes every row, and the return
            // value is the number of rows removed.
            deletedCount = db.delete(dbTableName, selection, selectionArgs);
        } catch (SQLiteException sqlex) {
            Log.e(TAG, "delete - delete() SQLiteException!!!", sqlex);
        }
        if (deletedCount > 0) {
            // Observers are notified only when at least one row was removed, so deleting nothing
            // sends no change event.
            mContext.getContentResolver().notifyChange(uri, null);
        }
        Log.i(TAG, "delete(), dbTableName: " + dbTableName + ", affectedRows: " + deletedCount + " deleted");
        return deletedCount;
    }

    private String mergeUriAndSelection(Uri uri, String selection) {
        final String mergedSelection;
        String filterUri;

        switch (sUriMatcher.match(uri)) {
            case PLACE:
                mergedSelection = selection;
                break;
            case PLACE_ID:
                // The last segment is always numeric here because the "#" pattern matched, so
                // "place/7" adds "_id=7".
                filterUri = PlaceContract.Place._ID + "=" + uri.getLastPathSegment();
                if (selection == null) {
                    mergedSelection = filterUri;
                } else {
                    // The caller's selection is wrapped in parentheses so that an OR inside it
                    // cannot escape the _id condition.
                    mergedSelection = "(" + selection + ") AND " + filterUri;
                }
                break;

            default:
                throw new UnsupportedOperationException("Operation not supported for uri:"
                        + uri.toString());
        }
        return mergedSelection;
    }


    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // The provider offers no update; rows can only be read or deleted through it.
        throw new UnsupportedOperationException("update operation is not supported");
    }

    @Override
    public void shutdown() {
        super.shutdown();

        if (mDbOpenHelperWrapper != null) {
            // Null only if onCreate never ran.
            mDbOpenHelperWrapper.close();
        }
    }

    @Override
    public void dump(FileDescriptor fd, @NonNull PrintWriter writer, String[] args) {
        dumpPlaces(writer);
        writer.println();
    }

    private void dumpPlaces(PrintWriter writer) {
        // Section header; if the query fails, "null" is printed under it and nothing else.
        writer.println("[P]");
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbOpenHelperWrapper.getReadableDb();
            cursor = db.query(PlaceContract.PLACE_TABLE_NAME,
                    PlaceInfo.COLUMNS, null, null, null, null, null, null);
        } catch (SQLiteException se) {
            se.printStackTrace();
            Log.d(TAG, "query() SQLiteException!!!");
        }

        if (cursor == null) {
            writer.println("null");
            return;
        }

        while (cursor.moveToNext()) {
            PlaceInfo place = new PlaceInfo(cursor);

            // Prints twelve fields; name, latitude and longitude are left out, and address, Wi-Fi
            // and Bluetooth values are cut to their first 4, 2 or 5 characters.
            writer.printf("%d, %d, %d, %d, %s, %d, %s, %s, %s, %s, %d, %s%n",
                    place.id, place.type, place.category, place.locationType, getSafeSubstring(place.address, 4),
                    place.radius, getSafeSubstring(place.wifiName, 2), getSafeSubstring(place.wifiBssId, 5),
                    getSafeSubstring(place.btName, 2), getSafeSubstring(place.btMacAddress, 5),
                    place.monitoringStatus, (place.provider == null)? "(null)" : place.provider);
        }

        cursor.close();
    }

    private static String getSafeSubstring(String in, int count) {
        // Returns at most count leading characters, or "(null)" for null. For example, "Main St"
        // with 4 gives "Main", and "AB" with 5 stays "AB".
        return ((in == null)? "(null)" : in.substring(0, (in.length() < count)? in.length() : count));
    }

    SQLiteDatabase getSQLiteDatabaseForTest() {
        return mDbOpenHelperWrapper.getWritableDb();
    }

    void setCallingPackageForTest(String packageName) {
        mCallingPackageForTest = packageName;
    }

    private String getCallingPackageInternal() {
        // The test override wins whenever it is non-null, so tests can run the permission check as
        // any package.
        return (mCallingPackageForTest != null) ? mCallingPackageForTest : getCallingPackage();
    }
}
