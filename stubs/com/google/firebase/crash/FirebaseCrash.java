package com.google.firebase.crash;

import android.util.Log;

/**
 * Stand-in for Firebase crash reporting, a service that is not served here: each report goes to
 * the Android log under the tag FirebaseCrash.
 */
public class FirebaseCrash {

    public static void report(Throwable error) {
        // In this stub a report only goes to the Android log, while the real FirebaseCrash sends
        // it to the Firebase service.
        Log.e("FirebaseCrash", String.valueOf(error.getMessage()), error);
    }
}
