package com.galnotra.sdk;

/**
 * Base of the request handlers held by HandlerCenter (SdkRuntime.getHandler).
 */
public abstract class WorkerHandler {
}
