// Stand-in for Firebase's app (com.google.firebase.FirebaseApp): the default app, which the real
// FirebaseInitProvider creates at start; here it is made on first use (getInstance or
// initializeApp). This host has no google-services project, so its options carry no project id.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp sDefault;

    private final FirebaseOptions options = new FirebaseOptions(null);

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        return getInstance();
    }

    public static synchronized FirebaseApp getInstance() {
        if (sDefault == null) {
            sDefault = new FirebaseApp();
        }
        return sDefault;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
