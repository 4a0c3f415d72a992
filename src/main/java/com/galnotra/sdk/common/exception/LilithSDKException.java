/*
 * Unchecked, so code that throws it needs no throws clause.
 */
package com.galnotra.sdk.common.exception;

/**
 * SDK 使用错误（未创建就取用组件、配置缺失、不支持的调用等）
 */
public class LilithSDKException extends RuntimeException {

    public LilithSDKException(String message) {
        super(message);
    }
}
