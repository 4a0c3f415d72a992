package com.galnotra.sdk;

/**
 * An object that LilithSDKWebApi adds to the SDK's web views as a JavaScript interface.
 */
public class WebApiEntry {
}
