/*
 * Tests PlaceProvider through the ContentResolver. The checks cover the three default places,
 * single-row URIs whose id must match together with any selection, getType, delete, and the
 * refusal of insert, update and unknown URIs. The PredictionManager and PrivacyManager helpers
 * must reject empty arrays first and throw SecurityException unless the calling package has been
 * granted the read permission. Once allowed, they return false. Every test expects the three
 * default rows, relying on Robolectric's fresh application data for each test.
 */
package com.samsung.android.intelligenceservice.useranalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.intelligenceservice.useranalysis.PlaceContract.Place;
import com.samsung.android.intelligenceservice.useranalysis.PlaceContract.PredictionManager;
import com.samsung.android.intelligenceservice.useranalysis.PlaceContract.PrivacyManager;
import com.samsung.android.intelligenceservice.useranalysis.PlaceContract.PrivacyManager.PrivacyItem;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;

@RunWith(RobolectricTestRunner.class)
public class PlaceProviderTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mContext.getContentResolver();
    private static final String[] COLUMNS = {Place._ID, Place.NAME, Place.CATEGORY};
    private static final PrivacyItem[] ITEMS = {PrivacyItem.PLACE_PREDICTION};

    /**
     * Returns the provider object running in this process, so tests can reach its test-only hooks.
     */
    private PlaceProvider provider() {
        return (PlaceProvider) mResolver.acquireContentProviderClient(PlaceContract.AUTHORITY)
                .getLocalContentProvider();
    }

    /**
     * Writes each row as "id name category;", so the Home row gives "0 Home 1;". The projection
     * must list _ID, NAME and CATEGORY in that order. The cursor is closed afterwards, so it can
     * be passed in only once.
     */
    static String rows(Cursor cursor) {
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            rows.append(cursor.getInt(0)).append(' ').append(cursor.getString(1)).append(' ')
                    .append(cursor.getInt(2)).append(';');
        }
        cursor.close();
        return rows.toString();
    }

    @Test
    public void queryGivesTheDefaultPlacesWithProjectionAndSortOrder() {
        // The column count of 3 shows the projection is applied. The reversed order shows the sort
        // order reaches the query.
        Cursor cursor = mResolver.query(Place.CONTENT_URI, COLUMNS, null, null, Place._ID + " DESC");
        assertEquals(3, cursor.getColumnCount());
        assertEquals("2 Car 3;1 Work 2;0 Home 1;", rows(cursor));
    }

    @Test
    public void queryOfOnePlaceMergesTheSelection() {
        Uri work = Uri.withAppendedPath(Place.CONTENT_URI, "1");
        assertEquals("1 Work 2;", rows(mResolver.query(work, COLUMNS, null, null, null)));
        assertEquals("1 Work 2;", rows(mResolver.query(work, COLUMNS, "category=? OR category=?", new String[] {"1", "2"}, null)));
        // Work has category 2. "category=1" therefore excludes it and the result is empty, which
        // shows the id from the URI and the selection must both hold.
        assertEquals("", rows(mResolver.query(work, COLUMNS, "category=?", new String[] {"1"}, null)));
    }

    @Test
    public void getTypeAnswersDirAndItemAndRejectsUnknownUris() {
        assertEquals(Place.CONTENT_TYPE, mResolver.getType(Place.CONTENT_URI));
        assertEquals(Place.CONTENT_ITEM_TYPE, mResolver.getType(Uri.withAppendedPath(Place.CONTENT_URI, "2")));
        Uri unknown = Uri.withAppendedPath(PlaceContract.AUTHORITY_URI, "other");
        // Any path other than the place directory or a single place throws, for getType and query
        // alike.
        assertThrows(UnsupportedOperationException.class, () -> mResolver.getType(unknown));
        assertThrows(UnsupportedOperationException.class, () -> mResolver.query(unknown, null, null, null, null));
    }

    @Test
    public void deleteRemovesOnlyMatchingRowsAndInsertAndUpdateAreRefused() {
        // Only Car has category 3, so exactly one row goes. The next delete uses the item URI with
        // no selection and removes id 1.
        assertEquals(1, mResolver.delete(Place.CONTENT_URI, "category=?", new String[] {"3"}));
        assertEquals("0 Home 1;1 Work 2;", rows(mResolver.query(Place.CONTENT_URI, COLUMNS, null, null, null)));
        assertEquals(1, mResolver.delete(Uri.withAppendedPath(Place.CONTENT_URI, "1"), null, null));
        assertEquals("0 Home 1;", rows(mResolver.query(Place.CONTENT_URI, COLUMNS, null, null, null)));

        ContentValues values = new ContentValues();
        values.put(Place.NAME, "Park");
        // Insert and update throw whatever values are given.
        assertThrows(UnsupportedOperationException.class, () -> mResolver.insert(Place.CONTENT_URI, values));
        assertThrows(UnsupportedOperationException.class, () -> mResolver.update(Place.CONTENT_URI, values, null, null));
    }

    /**
     * Holds every public helper call, so the denied case and the allowed case run the same set.
     */
    private ThrowingRunnable[] callApi() {
        return new ThrowingRunnable[] {
                () -> PredictionManager.setUserFeedback(mContext, Place.CATEGORY_HOME, true),
                () -> PredictionManager.clearUserFeedback(mContext, Place.CATEGORY_HOME),
                () -> PredictionManager.addPlaceCategoryToPredict(mContext, new int[] {Place.CATEGORY_WORK}),
                () -> PredictionManager.removePlaceCategoryToPredict(mContext, new int[] {Place.CATEGORY_WORK}),
                () -> PrivacyManager.setPrivacyConsent(mContext, ITEMS),
                () -> PrivacyManager.unsetPrivacyConsent(mContext, ITEMS),
                () -> PrivacyManager.isPrivacyConsentAcquired(mContext, PrivacyItem.PLACE_DETECTION),
                () -> PlaceContract.requestLocationPermission(mContext, null),
        };
    }

    @Test
    public void callApiNeedsReadData() {
        for (ThrowingRunnable call : callApi()) {
            // No calling package is set here, and the test application has not been granted
            // PERMISSION_READ_DATA, so each call throws.
            assertThrows(SecurityException.class, call);
        }
    }

    @Test
    public void callApiPassesForAHolderOfReadDataAndGetsNoResult() throws Throwable {
        PackageInfo client = new PackageInfo();
        client.packageName = "com.example.client";
        client.requestedPermissions = new String[] {PlaceProvider.PERMISSION_READ_DATA};
        client.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        // The permission check looks at the calling package. The package is therefore installed
        // with the permission granted and then set as the caller.
        shadowOf(mContext.getPackageManager()).installPackage(client);
        provider().setCallingPackageForTest(client.packageName);

        for (ThrowingRunnable call : callApi()) {
            call.run();
        }
        // The calls are now allowed, but each privacy helper reports false.
        assertFalse(PrivacyManager.setPrivacyConsent(mContext, ITEMS));
        assertFalse(PrivacyManager.unsetPrivacyConsent(mContext, ITEMS));
        assertFalse(PrivacyManager.isPrivacyConsentAcquired(mContext, PrivacyItem.PLACE_PREDICTION));
    }

    @Test
    public void emptyCategoriesOrPrivacyItemsAreRejectedBeforeAnyCall() {
        // null and zero-length arrays give IllegalArgumentException even though no permitted
        // caller is set. This shows the argument check runs before the permission check.
        assertThrows(IllegalArgumentException.class, () -> PredictionManager.addPlaceCategoryToPredict(mContext, null));
        assertThrows(IllegalArgumentException.class, () -> PredictionManager.removePlaceCategoryToPredict(mContext, new int[0]));
        assertThrows(IllegalArgumentException.class, () -> PrivacyManager.setPrivacyConsent(mContext, null));
        assertThrows(IllegalArgumentException.class, () -> PrivacyManager.unsetPrivacyConsent(mContext, new PrivacyItem[0]));
    }

    @Test
    public void dumpPrintsEachPlaceMasked() {
        PlaceProvider provider = provider();
        ContentValues park = new ContentValues();
        park.put(Place._ID, 7);
        park.put(Place.TYPE, Place.TYPE_APP_PROVIDED);
        park.put(Place.NAME, "Park");
        park.put(Place.CATEGORY, Place.CATEGORY_OTHERS);
        park.put(Place.LOCATION_TYPE, Place.LOCATION_TYPE_WIFI_AP);
        park.put(Place.ADDRESS, "12 Long Street");
        park.put(Place.RADIUS, 150);
        park.put(Place.WIFI_NAME, "ParkNet");
        park.put(Place.WIFI_BSSID, "00:11:22:33:44:55");
        park.put(Place.BLUETOOTH_NAME, "B");
        park.put(Place.MONITORING_STATUS, Place.MONITORING_STATUS_ON);
        // Writes straight to the table through the test hook, since the provider refuses insert.
        provider.getSQLiteDatabaseForTest().insert(PlaceContract.PLACE_TABLE_NAME, null, park);

        StringWriter out = new StringWriter();
        provider.dump(null, new PrintWriter(out, true), new String[0]);

        // lines[0] is the "[P]" header, lines[1] to lines[3] are the Home, Work and Car defaults,
        // and lines[4] is the inserted row with id 7.
        String[] lines = out.toString().split("\\R");
        assertEquals("[P]", lines[0]);
        assertEquals("0, 1, 1, 0, , 0, (null), (null), (null), (null), 0, com.android.settings", lines[1]);
        // The address, Wi-Fi name and BSSID appear only as prefixes: "12 L", "Pa" and "00:11". The
        // name Park is not printed, and unset columns print as (null).
        assertEquals("7, 2, 0, 2, 12 L, 150, Pa, 00:11, B, (null), 1, (null)", lines[4]);
        assertEquals(5, lines.length);
    }
}
