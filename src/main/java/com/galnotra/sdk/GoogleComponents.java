package com.galnotra.sdk;

import android.app.Activity;

/**
 * Main-process components by index, each a WorkerHolder for the attached activity: 0 the Play
 * Games worker, 1 the GeeTest worker.
 */
class GoogleComponents {

    private Activity activity;
    /**
     * Empty until loadComponents runs, so every index gives null before that.
     */
    private WorkerHolder[] components = new WorkerHolder[0];

    void attach(Activity activity) {
        this.activity = activity;
    }

    void loadComponents() {
        // The workers keep the activity attached at this moment. A later attach does not reach
        // them.
        components = new WorkerHolder[]{new PlayGamesWorker(activity), new GeeTestWorker(activity)};
    }

    /**
     * Null for an index that is not loaded.
     */
    Object getComponent(int index) {
        return index >= 0 && index < components.length ? components[index] : null;
    }
}
