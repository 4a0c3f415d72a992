/*
 * Serves JSON API responses through two cache tiers, a byte-weighted in-memory LRU and a disk
 * cache, in front of a NetworkLoader. loadAsync looks in memory first, then on disk, then goes to
 * the network; an expired hit is delivered at once and then refreshed. pendingLoads merges
 * concurrent network loads for one key into a single request whose result reaches every waiting
 * callback. loadingKeys lets only one thread read a given key from disk at a time. The disk cache
 * is built on the executor, and every disk access waits on diskLock until it exists.
 */
package sh.lilith.lilithchat.lib.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import sh.lilith.lilithchat.lib.diskcache.DiskCache;
import sh.lilith.lilithchat.lib.diskcache.MemoryLruCache;
import sh.lilith.lilithchat.lib.log.Logger;
import sh.lilith.lilithchat.lib.util.ExposedByteArrayOutputStream;
import sh.lilith.lilithchat.lib.util.StreamUtil;

public class NetworkCache {
	/**
	 * Holds a response and its expiry in epoch seconds; bytes is the UTF-8 form, kept only until
	 * written to disk, and size is its length in bytes.
	 */
	public static class CacheEntry implements DiskCache.Reader, DiskCache.Writer {
		protected JSONObject json;
		protected int expireTime;
		private byte[] bytes;
		private int size;

		public CacheEntry() { }

		public CacheEntry(JSONObject json, int expireTime) {
			this.json = json;
			this.expireTime = expireTime;
			try {
				// If encoding fails, bytes stays null and size stays 0, so writeTo returns false
				// and the entry weighs nothing in memory.
				bytes = json.toString().getBytes("utf-8");
				size = bytes.length;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public int getSize() { return size; }

		@Override
		public boolean readFrom(FileInputStream fis) {
			if (fis == null) return false;
			ExposedByteArrayOutputStream baos = new ExposedByteArrayOutputStream(1024);
			StreamUtil.copy(fis, baos);
			size = baos.size();
			try {
				String jsonStr = new String(baos.getBuffer(), 0, baos.size(), "utf-8").trim();
				// Only a JSON object is parsed; any other content leaves json null, so the read
				// reports failure.
				if (jsonStr.startsWith("{"))
					json = new JSONObject(jsonStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json != null;
		}

		@Override
		public boolean writeTo(OutputStream os) {
			if (os == null || bytes == null)
				return false;
			try {
				os.write(bytes);
				// The buffer is dropped after the first successful write, so a second writeTo
				// returns false.
				bytes = null;
				return true;
			} catch(Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		public void setTimestamp(int timestamp) { this.expireTime = timestamp; }
	}

	// thread related
	private ExecutorService executor;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Key present means a network load is running; the list holds callbacks waiting for its
	 * result. Guarded by its own monitor.
	 */
	private final Map<String, List<DataCallback<?>>> pendingLoads = new HashMap<>();
	/**
	 * Keys currently being read from disk by loadCache.
	 */
	private final Map<String, Boolean> loadingKeys = new HashMap<>();
	private final Object diskLock = new Object();
	// data related
	private MemoryLruCache<String, CacheEntry> memoryCache;
	private DiskCache diskCache;
	private NetworkLoader loader;
	private String baseUrl;

	public NetworkCache(File diskCacheDir, NetworkLoader loader, int memCacheSize, int diskCacheSize,
                        int ioCorePoolSize, int ioMaxPoolSize) {
		this.loader = loader;
		executor = new ThreadPoolExecutor(ioCorePoolSize, ioMaxPoolSize,
				60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory());
		// Sizes are raised to at least 1 MiB of memory and 2 MiB of disk; for example, a
		// memCacheSize of 524288 becomes 1048576.
		initCaches(diskCacheDir,
				memCacheSize >= 1 * 1024 * 1024 ? memCacheSize : 1 * 1024 * 1024,
				diskCacheSize >= 2 * 1024 * 1024 ? diskCacheSize : 2 * 1024 * 1024);
	}

	public NetworkCache(File diskCacheDir, NetworkLoader loader, int memCacheSize, int diskCacheSize) {
		this(diskCacheDir, loader, memCacheSize, diskCacheSize, 2, 4);
	}

	private void initCaches(final File diskCacheDir, int memCacheSize, final int diskCacheSize) {
		memoryCache = new MemoryLruCache<String, CacheEntry>(memCacheSize) {
			@Override
			protected int entrySize(String key, CacheEntry value) { return value.getSize(); }

			@Override
			protected void onEntryRemoved(boolean evicted, String key, CacheEntry oldValue, CacheEntry newValue) {
				super.onEntryRemoved(evicted, key, oldValue, newValue);
				Logger.debug(">>>>> memory entry removed: " + key + ", " + evicted + ", " + size());
			}
		};
		// Disk cache creation runs off the calling thread; notifyAll wakes any task already
		// waiting for it.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (diskLock) {
					diskCache = new DiskCache(diskCacheDir, diskCacheSize);
					diskLock.notifyAll();
				}
				Logger.debug(">>>>> DiskCacheWrapper created!");
			}
		});
	}

	public void setBaseUrl(String baseUrl) { this.baseUrl = baseUrl; }

	public JSONObject fetchJson(ApiRequest request, Object... params) {
		Logger.debug(">>>>> HTTP request: %s", request.getName());
		final String key = request.buildKey(params);

		CacheEntry entry = getCache(key, false);
		// Memory is checked first and disk only on a miss; an expired memory entry is returned
		// unchanged, and the network is never contacted.
		if (entry == null || isExpired(entry)) {
			if (entry == null) entry = loadCache(key, false);
		}
		return entry != null ? entry.json : null;
	}

	public long loadCacheExpiry(ApiRequest request, Object... params) {
		Logger.debug(">>>>> loadCacheActiveTimeStamp: %s", request.getName());
		final String key = request.buildKey(params);

		CacheEntry entry = getCache(key, false);
		if (entry == null || isExpired(entry)) {
			if (entry == null) entry = loadCache(key, false);
		}
		// Expiry minus lifetime gives the second the entry was stored: stored at 1000 with a 60 s
		// lifetime gives expireTime 1060, and 1000 is returned. Returns -1 when nothing is cached.
		return entry != null ? entry.expireTime - request.getCacheDuration() : -1;
	}

	public void loadAsync(final ApiRequest request, final boolean forceNetwork, final boolean refreshCallback, final boolean async,
	                      final DataCallback callback, final Object... params) {
		Logger.debug(">>>>> HTTP request: %s", request.getName());
		final String key = request.buildKey(params);

		if (!forceNetwork) {
			CacheEntry entry = getCache(key, false);
			if (entry != null) {
				// A memory hit is reported as cached; if it has expired, a network refresh
				// follows, and it calls the callback again only when refreshCallback is set.
				deliver(entry.json, true, entry.expireTime, 0, null, callback, async);
				if (isExpired(entry))
					postTask(async, new Runnable() {
						@Override
						public void run() {
							loadData(key, request, async, refreshCallback ? callback : null, params);
						}
					});
				return;
			}
		}
		postTask(async, new Runnable() {
			@Override
			public void run() {
				if (!forceNetwork) {
					// Returns null while a network load for this key is pending; control then
					// falls through to loadData, which joins that load.
					CacheEntry entry = loadCache(key, false);
					if (entry != null) {
						deliver(entry.json, true, entry.expireTime, 0, null, callback, async);
						if (isExpired(entry))
							loadData(key, request, async, refreshCallback ? callback : null, params);
						return;
					}
				}
				loadData(key, request, async, callback, params);
			}
		});
	}

	// thread might not be main
	private void loadData(String key, ApiRequest request, boolean async,
						  DataCallback callback, Object... params) {
		// Code 551 marks local failures, not server responses.
		if (key == null || "".equals(key)) {
			if (callback != null) callback.onResult(null, false, 0, 551, "key is empty");
			return;
		}
		// The first caller registers the list and goes on to load; later callers only add their
		// callback and return, to be answered by the first load.
		synchronized (pendingLoads) {
			List<DataCallback<?>> callbacks = pendingLoads.get(key);
			if (callbacks != null) {
				if (callback != null) callbacks.add(callback);
				if (Logger.DEBUG) Logger.debug(">>>> there is already a task running for key: " + key + ", " + request.getName());
				return;
			}
			callbacks = new ArrayList<>();
			if (callback != null) callbacks.add(callback);
			pendingLoads.put(key, callbacks);
		}

		if (Logger.DEBUG) Logger.debug(">>>> load data: " + key + ", " + request.getName());
		if (loader == null) {
			// notifyListeners also removes the pending entry, so this key is not left blocked.
			notifyListeners(key, null, false, 0, 551, "NetworkDataLoader not set.", async);
			return;
		}

		LoadResult result;
		try {
			String url = baseUrl != null ? baseUrl + request.getName() : request.getName();
			result = loader.load(url, request.buildParams(params).toString());
		} catch (Throwable e) {
			// Waiters are notified and the pending entry cleared before rethrowing; otherwise
			// later loads for this key would only queue.
			notifyListeners(key, null, false, 0, 551, "requesting data failed.", async);
			throw e;
		}
		if (result != null) {
			if (result.code == 0) {
				// Only code 0 is cached; the callbacks receive the new expiry.
				CacheEntry entry = putCache(key, result.data, request.getCacheDuration(), async);
				notifyListeners(key, result.data, false, entry.expireTime, result.code, result.message, async);
			} else {
				notifyListeners(key, result.data, false, 0, result.code, result.message, async);
			}
		} else {
			notifyListeners(key, null, false, 0, 551, "requesting data failed.", async);
		}
	}

	private void notifyListeners(String key, Object data, boolean cached, int expiresAt, int errorCode, String msg, boolean async) {
		List<DataCallback<?>> list;
		synchronized (pendingLoads) {
			// Removing the list ends the merge, so a load started after this point begins a new
			// request.
			list = pendingLoads.remove(key);
		}
		if (list != null && list.size() > 0)
			for (int i = 0; i < list.size(); i++)
				deliver(data, cached, expiresAt, errorCode, msg, (DataCallback) list.get(i), async);
	}

	public <T> void deliver(final T data, final boolean cached, final int expiresAt,
                            final int errorCode, final String msg, final DataCallback<T> callback, final boolean async) {
		if (callback == null) return;
		// Posted to the main thread only in async mode when off it; otherwise the callback runs on
		// the current thread.
		if (async && Looper.getMainLooper() != Looper.myLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onResult(data, cached, expiresAt, errorCode, msg);
				}
			});
		} else {
			callback.onResult(data, cached, expiresAt, errorCode, msg);
		}
	}

	public CacheEntry putCache(final String key, JSONObject json, final int expiresIn, boolean async) {
		if (key == null || "".equals(key)) return null;
		// Expiry in epoch seconds: now 1000 with expiresIn 60 gives 1060.
		final CacheEntry entry = new CacheEntry(json, (int)(System.currentTimeMillis() / 1000) + expiresIn);
		// Memory is updated at once; the disk write follows, on the executor when async, after the
		// disk cache exists.
		memoryCache.put(key, entry);
		postTask(async, new Runnable() {
			@Override
			public void run() {
				if (diskCache == null)
					synchronized (diskLock) {
						while (diskCache == null)
							try { diskLock.wait(); } catch (InterruptedException e1) { }
					}
				diskCache.write(key, expiresIn, entry);
			}
		});
		return entry;
	}

	public CacheEntry getCache(String key, boolean clearExpired) {
		CacheEntry entry = memoryCache.get(key);
		if (Logger.DEBUG) Logger.debug(">>>>> hit cache data: " + (entry != null));
		if (entry == null) return null;
		// With clearExpired, an expired entry is removed from both tiers but still returned.
		if (clearExpired && isExpired(entry)) {
			memoryCache.remove(key);
			diskCache.remove(key);
		}
		return entry;
	}

	public CacheEntry loadCache(final String key, final boolean clearExpired) {
		// No disk read while a network load for this key is pending.
		synchronized (pendingLoads) {
			if (pendingLoads.get(key) != null) return null;
		}
		Boolean blocker;
		synchronized (loadingKeys) {
			blocker = loadingKeys.get(key);
			if (blocker == null)
				loadingKeys.put(key, true);
		}
		// The first thread for a key reads from disk; other threads poll every 5 ms until that
		// read ends, then take whatever the read put in memory.
		if (blocker == null) {
			if (Logger.DEBUG) Logger.debug(">>>>> sync1 on key: " + key);
			CacheEntry entry = readDiskCache(key, clearExpired);
			synchronized (loadingKeys) {
				loadingKeys.remove(key);
			}
			return entry;
		} else {
			if (Logger.DEBUG) Logger.debug(">>>>> sync2 on key: " + blocker);
			while (true) {
				synchronized (loadingKeys) {
					if (loadingKeys.get(key) == null) break;
				}
				SystemClock.sleep(5);
			}
			return memoryCache.get(key);
		}
	}

	private CacheEntry readDiskCache(final String key, final boolean clearExpired) {
		if (diskCache == null)
			synchronized (diskLock) {
				while (diskCache == null)
					try { diskLock.wait(); } catch (InterruptedException e) { }
			}
		// A successful parse puts this entry in memory, which the polling threads in loadCache
		// depend on. When clearExpired is set, the timestamp from the disk cache can evict it
		// again from both tiers.
		CacheEntry temp = new CacheEntry() {
			@Override
			public boolean readFrom(FileInputStream fis) {
				if (fis == null) return false;
				boolean result = super.readFrom(fis);
				if (result) memoryCache.put(key, this);
				return result;
			}

			@Override
			public void setTimestamp(int timestamp) {
				super.setTimestamp(timestamp);
				if (clearExpired && isExpired(this)) {
					memoryCache.remove(key);
					diskCache.remove(key);
				}
			}
		};
		return diskCache.read(key, temp) ? temp : null;
	}

	/**
	 * An entry is still valid during its expiry second: with expireTime 1060 it is valid at 1060
	 * and expired at 1061.
	 */
	private boolean isExpired(CacheEntry entry) { return entry.expireTime < System.currentTimeMillis() / 1000; }

	public void removeCache(final String key, boolean async) {
		// The memory copy goes at once; disk removal waits for the disk cache to exist.
		memoryCache.remove(key);
		postTask(async, new Runnable() {
			@Override
			public void run() {
				if (diskCache == null)
					synchronized (diskLock) {
						while (diskCache == null)
							try { diskLock.wait(); } catch (InterruptedException e) { }
					}
				diskCache.remove(key);
			}
		});
	}

	private void postTask(boolean async, Runnable task) {
		// Async work goes to the IO pool; otherwise it runs inline on the caller's thread.
		if (async) executor.execute(task);
		else task.run();
	}
}
