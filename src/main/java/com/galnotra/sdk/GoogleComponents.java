package com.galnotra.sdk;

import android.app.Activity;

/**
 * Main-process components by index: 0 the Google sign-in / Play Games worker, 1 the GeeTest
 * worker (each a WorkerHolder). Neither worker is in the build yet, so nothing is loaded and
 * getComponent answers null.
 */
class GoogleComponents {

    void attach(Activity activity) {
    }

    void loadComponents() {
    }

    Object getComponent(int index) {
        return null;
    }
}
