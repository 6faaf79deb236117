/*
 * Runs once each time the application process starts and removes data left by an older service on
 * a background thread, so startup does not wait on disk work. It deletes a fixed list of
 * databases, then clears two shared preference sets through the preferences API. After a short
 * pause it deletes their XML files from the app's shared_prefs directory.
 */
package com.samsung.android.intelligenceservice;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;

public class IntelligenceServiceApplication extends Application {
    /**
     * Log tag shared by the application's cleanup messages; PlaceProvider declares its own tag
     * with the same value.
     */
    public static final String TAG = "UserAnalysis.old";

    @Override
    public void onCreate() {
        super.onCreate();

        // Remove leftover data of the old service on a background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteOldFiles();
            }
        }).start();
    }

    private void deleteOldFiles() {
        String[] dbNames = {"PlacePrediction.db", "dump.db", "predictor.db", "privacy", "PlaceDetection.db"};
        for (String dbName : dbNames) {
            // deleteDatabase returns false when a name does not exist, so names that are already
            // gone are skipped without error.
            deleteDatabase(dbName);
        }

        // clear shared preferences
        String[] prefNames = { "Pref_Foothold", "myplace_pref" };
        for (String prefName : prefNames) {
            SharedPreferences pref = getSharedPreferences(prefName, Context.MODE_PRIVATE);
            // Clearing through the editor first also empties any copy the framework has cached in
            // memory for this process, not just the file on disk.
            pref.edit().clear().apply();
        }

        // give the asynchronous apply() time to finish before deleting the files
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The shared_prefs directory is a sibling of the files directory under the app's data
        // directory, so the path is built from getFilesDir().getParent().
        File dir = new File(getFilesDir().getParent() + "/shared_prefs/");
        if (dir.exists()) {
            for (String prefName : prefNames) {
                File file = new File(dir, prefName + ".xml");
                // delete returns false when the file is already absent; the result is only logged
                // and never retried.
                boolean result = file.delete();
                Log.d(TAG, "delete file: " + file.getAbsolutePath() + " result=" + result);
            }
        } else {
            Log.d(TAG, "no dir: " + dir.getAbsolutePath());
        }
    }
}
