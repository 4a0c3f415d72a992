package com.galnotra.sdk.base.activity;

/**
 * The same browser, declared in the main process.
 */
public class SDKBrowserInProcessActivity extends SDKBrowserActivity {
}
