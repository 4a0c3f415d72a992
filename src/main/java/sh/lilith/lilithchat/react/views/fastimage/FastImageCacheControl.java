package sh.lilith.lilithchat.react.views.fastimage;

/**
 * How a source may be cached (JS "cache": immutable, web, cacheOnly).
 */
enum FastImageCacheControl {
    /**
     * Used when JS gives no cache value or an unknown one.
     */
    IMMUTABLE,
    WEB,
    CACHE_ONLY
}
