/*
 * Checks that PlaceDbHelper.upgradeTables from version 1 to 2 discards stored places and leaves
 * only the defaults. DbOpenHelperWrapper opens the database, which already holds Home, Work and
 * Car, and a row "Park" with id 9 is added. After the upgrade, the names are read back in _id
 * order and Park is gone.
 */
package com.samsung.android.intelligenceservice.useranalysis.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaceDbHelperTest {

    @Test
    public void upgradeDropsStoredPlacesAndLeavesTheDefaults() {
        DbOpenHelperWrapper wrapper = new DbOpenHelperWrapper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = wrapper.getWritableDb();
        db.execSQL("INSERT INTO place (_id, name, category) VALUES (9, 'Park', 0)");

        PlaceDbHelper.upgradeTables(db, 1, 2);

        Cursor cursor = wrapper.getReadableDb().query("place", new String[] {"name"}, null, null, null, null, "_id");
        StringBuilder names = new StringBuilder();
        while (cursor.moveToNext()) {
            names.append(cursor.getString(0)).append(';');
        }
        cursor.close();
        wrapper.close();
        assertEquals("Home;Work;Car;", names.toString());
    }
}
