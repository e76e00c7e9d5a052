// Stand-in for the analytics SDK, which no registry here serves: it records and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        // Returns a new object on every call, while Firebase's getInstance returns one shared
        // instance.
        return new FirebaseAnalytics();
    }
}
