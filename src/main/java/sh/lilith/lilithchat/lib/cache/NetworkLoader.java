package sh.lilith.lilithchat.lib.cache;

/**
 * Fetches one API result for the cache; called on the cache's worker thread (or the caller's,
 * when a load is not async).
 */
public interface NetworkLoader {

    /**
     * @param url the cache's base url followed by the request's name
     * @param jsonBody the request's parameters as a JSON object
     * @return the result, or null when the request failed
     */
    LoadResult load(String url, String jsonBody);
}
