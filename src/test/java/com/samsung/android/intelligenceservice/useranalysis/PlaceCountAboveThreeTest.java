/*
 * Checks the default rows the Place provider creates when the default place count is 5. Home, Work
 * and Car keep categories 1 to 3, and School and Gym are added with category 0, so in _ID order
 * the ids run 0 to 4.
 */
package com.samsung.android.intelligenceservice.useranalysis;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.samsung.android.intelligenceservice.useranalysis.PlaceContract.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs in its own JVM (see pom.xml), with the default place count set to 5 before any database is
 * created there: PlaceDbHelper caches the count in a static field.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceCountAboveThreeTest {

    @Test
    public void aCountAboveThreeAddsSchoolAndGym() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Place.CONTENT_URI,
                new String[] {Place._ID, Place.NAME, Place.CATEGORY}, null, null, Place._ID);
        // rows() is borrowed from PlaceProviderTest. It reads columns 0 to 2 as int, string and
        // int, and it closes the cursor.
        assertEquals("0 Home 1;1 Work 2;2 Car 3;3 School 0;4 Gym 0;", PlaceProviderTest.rows(cursor));
    }
}
