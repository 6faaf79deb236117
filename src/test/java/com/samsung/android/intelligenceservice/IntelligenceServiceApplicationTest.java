/*
 * Checks that starting the application deletes two old databases and two old shared-preference
 * files. The test makes all four files, confirms they exist, calls onCreate, and then polls,
 * because the removal may still be running after onCreate returns.
 */
package com.samsung.android.intelligenceservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IntelligenceServiceApplicationTest {

    @Test
    public void startRemovesTheOldServicesDatabasesAndPreferences() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class named in the manifest, so this fails if the
        // manifest names another class.
        assertTrue(app instanceof IntelligenceServiceApplication);

        app.openOrCreateDatabase("PlacePrediction.db", Context.MODE_PRIVATE, null).close();
        app.openOrCreateDatabase("privacy", Context.MODE_PRIVATE, null).close();
        // commit writes the preference XML at once, unlike apply, so the files checked below
        // already exist on disk.
        app.getSharedPreferences("Pref_Foothold", Context.MODE_PRIVATE).edit().putInt("x", 1).commit();
        app.getSharedPreferences("myplace_pref", Context.MODE_PRIVATE).edit().putInt("y", 2).commit();
        // Shared preferences are stored as <name>.xml in a shared_prefs folder next to the files
        // directory.
        File prefs = new File(app.getFilesDir().getParent(), "shared_prefs");
        File[] leftovers = {app.getDatabasePath("PlacePrediction.db"), app.getDatabasePath("privacy"),
                new File(prefs, "Pref_Foothold.xml"), new File(prefs, "myplace_pref.xml")};
        for (File file : leftovers) {
            assertTrue(file + " is there before the start", file.exists());
        }

        // Robolectric already ran onCreate during setup, before these files were made, so it is
        // called again here by hand.
        app.onCreate();

        // Checks every 100 ms for at most 10 seconds and stops as soon as all four files are gone.
        // The asserts below then name any file still left.
        long deadline = System.currentTimeMillis() + 10_000;
        boolean anyLeft = true;
        while (anyLeft && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            anyLeft = false;
            for (File file : leftovers) {
                anyLeft |= file.exists();
            }
        }
        for (File file : leftovers) {
            assertFalse(file + " is removed", file.exists());
        }
    }
}
