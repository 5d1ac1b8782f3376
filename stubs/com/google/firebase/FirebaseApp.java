package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app registry. Firebase's services are Google servers that can't be
 * reached here; this keeps the default app that FirebaseInstanceId needs.
 */
public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null)
            defaultApp = new FirebaseApp(context);
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null)
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        return defaultApp;
    }
}
