package sh.lilith.lilithchat.lib.diskcache;

import android.util.LruCache;

/**
 * The platform's LruCache under the names the caches use: entrySize is the cost of one entry
 * counted against maxSize, and onEntryRemoved hears of each entry evicted, removed or replaced.
 */
public abstract class MemoryLruCache<K, V> extends LruCache<K, V> {

    public MemoryLruCache(int maxSize) {
        super(maxSize);
    }

    protected abstract int entrySize(K key, V value);

    protected void onEntryRemoved(boolean evicted, K key, V oldValue, V newValue) {
    }

    @Override
    protected final int sizeOf(K key, V value) {
        return entrySize(key, value);
    }

    @Override
    protected final void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
        onEntryRemoved(evicted, key, oldValue, newValue);
    }
}
