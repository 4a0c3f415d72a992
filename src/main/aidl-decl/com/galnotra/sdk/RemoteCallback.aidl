package com.galnotra.sdk;
import android.os.Bundle;
// Hand-written in src/main/java/com/galnotra/sdk/RemoteCallback.java; this file only declares the type for aidl.
interface RemoteCallback { void onResult(boolean success, int errorCode, in Bundle data); }
