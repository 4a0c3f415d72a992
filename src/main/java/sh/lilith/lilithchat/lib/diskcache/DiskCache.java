/*
 * Wraps DiskLruCache with one value per key and prefixes each stored value with a 4-byte expiry
 * time in seconds. write stores that prefix and then lets a Writer stream the payload, committing
 * only when the Writer reports success. read decodes the prefix, passes it to Reader.setTimestamp
 * and then hands the Reader the stream just past the prefix. Expiry is not checked here; the
 * Reader decides what to do with the timestamp. If opening fails, the cache stays null, every read
 * and write returns false and remove does nothing.
 */
package sh.lilith.lilithchat.lib.diskcache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import sh.lilith.lilithchat.lib.log.Logger;

public class DiskCache {

    private DiskLruCache cache;

    public DiskCache(File dir, int maxSize) {
        try {
            // Opens with app version 1000 and one value per entry; an exception is only printed
            // and leaves cache null.
            cache = DiskLruCache.open(dir, 1000, 1, maxSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Writer {
        boolean writeTo(OutputStream os);
    }

    public interface Reader {
        void setTimestamp(int timestamp);
        boolean readFrom(FileInputStream is);
    }

    public boolean write(String key, int lifespan, Writer writer) {
        if (cache == null) {
            Logger.error("Disk cache is not initialized.");
            return false;
        }
        OutputStream os = null;
        try {
            DiskLruCache.Editor editor = cache.edit(key);
            // edit returns null while another edit of the same key is open; the writer is still
            // called, with a null stream, and the write reports false.
            if (editor == null) {
                writer.writeTo(null);
                return false;
            }
            os = editor.newOutputStream(0);
            // Expiry is the current epoch second plus lifespan seconds, for example 1,700,000,000
            // + 3600 = 1,700,003,600.
            int timestamp = (int)(System.currentTimeMillis() / 1000);
            timestamp += lifespan;
            // Write the expiry time as a big-endian 32-bit integer.
            os.write((byte)(timestamp >>> 24));
            os.write((byte)(timestamp >>> 16));
            os.write((byte)(timestamp >>> 8));
            os.write((byte)timestamp);
            // Commits only when the writer succeeds; abort discards the partial entry.
            if (writer.writeTo(os)) {
                editor.commit();
                return true;
            } else {
                editor.abort();
                return false;
            }

        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("Writing to disk cache failed.");
        } finally {
            // The stream is closed on every path after commit, abort or an IOException.
            closeQuietly(os);
        }
        return false;
    }

    public boolean read(String key, Reader reader) {
        if (cache == null) {
            Logger.error("Disk cache is not initialized.");
            return false;
        }
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = cache.get(key);
            FileInputStream is;
            if (snapshot != null) {
                is = (FileInputStream)snapshot.getInputStream(0);
                // Rebuilds the big-endian prefix written by write; bytes 0x65 0x53 0xF1 0x00 give
                // 0x6553F100.
                int timestamp = (is.read() & 0xff) << 24;
                timestamp |= (is.read() & 0xff) << 16;
                timestamp |= (is.read() & 0xff) << 8;
                timestamp |= (is.read() & 0xff);
                reader.setTimestamp(timestamp);
            } else {
                is = null;
            }
            // A missing entry is still reported to the reader, but never counts as a hit.
            if (reader.readFrom(is) && snapshot != null) {
                return true;
            }

        } catch (Exception e) {
            Logger.error("Reading from disk cache failed.");
        } finally {
            // Closing the snapshot releases its streams after the reader is done with them.
            if (snapshot != null) snapshot.close();
        }
        return false;
    }

    public void remove(String key) {
        if (cache != null) {
            try {
                // A failed removal is only printed and not reported to the caller.
                cache.remove(key);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }
}
