/*
 * Callback contract with three outcomes: a result carrying an integer error code, a cancel, or a
 * quit.
 */
package com.galnotra.development.avatarlibrary;

public interface AppUpdateListener {
    void onResult(int errorCode);

    void onCancel();
    
    void onQuit();
}
