package sh.lilith.lilithchat.lib.cache;

/**
 * Receives a cached or loaded result: cached tells which, expiresAt is the entry's expiry in epoch
 * seconds (0 when nothing was stored), errorCode 0 means success and 551 a local failure.
 */
public interface DataCallback<T> {
    /**
     * Read data only when errorCode is 0.
     */
    void onResult(T data, boolean cached, int expiresAt, int errorCode, String msg);
}
