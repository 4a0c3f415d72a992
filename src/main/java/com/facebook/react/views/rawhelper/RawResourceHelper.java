package com.facebook.react.views.rawhelper;

import android.content.Context;
import android.net.Uri;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * RawResourceHelper
 */
@ThreadSafe
public class RawResourceHelper {

    /** Instance */
    private static volatile RawResourceHelper sRawResourceHelper;

    /** Resource id map */
    private final Map<String, Integer> mRawResourceIdMap = new HashMap<>();

    /** Assets resource map */
    private final Map<String, List<String>> mAssetsResourceMap = new HashMap<>();

    /**
     * Constructor
     */
    private RawResourceHelper() {
        /* Empty constructor */
    }

    /**
     * Get instance
     * @return instance
     */
    public static RawResourceHelper getInstance() {
        // Double-checked locking. The volatile field makes an instance built inside the lock
        // visible to threads that skip the lock.
        if (sRawResourceHelper == null) {
            synchronized (RawResourceHelper.class) {
                if (sRawResourceHelper == null) {
                    sRawResourceHelper = new RawResourceHelper();
                }
            }
        }
        return sRawResourceHelper;
    }

    /**
     * Get raw resource id by name
     * @param resourceName resource name or numeric resource id
     * @return resource id, 0 if the name is empty
     */
    public int getRawResourceId(final Context context, @Nullable String resourceName) {
        if (resourceName == null || resourceName.isEmpty()) {
            return 0;
        }
        // Names are normalized before lookup and caching, so "Click-Sound" and "click_sound" share
        // one cache entry.
        resourceName = resourceName.toLowerCase().replace("-", "_");
        // try to parse int
        try {
            // A numeric string is returned as the id without lookup or caching. A negative number
            // such as "-5" has already become "_5" here, so it is looked up by name instead.
            return Integer.parseInt(resourceName);
        } catch (final NumberFormatException ignored) {
        }
        // try to parse file name
        synchronized (this) {
            // Misses are cached too. getIdentifier gives 0 for an unknown name, and that 0 is
            // stored, so the same name is never asked of the resources again.
            if (mRawResourceIdMap.containsKey(resourceName)) {
                return mRawResourceIdMap.get(resourceName);
            }
            final int resourceId = context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
            mRawResourceIdMap.put(resourceName, resourceId);
            return resourceId;
        }
    }

    /**
     * Get resource uri
     * @param resourceName resource name or numeric resource id
     * @return resource uri
     */
    public Uri getRawResourceUri(final Context context, @Nullable final String resourceName) {
        final int resourceId = getRawResourceId(context, resourceName);
        // Only a positive id gives a res URI. Zero, from an empty or unknown name, gives
        // Uri.EMPTY.
        return resourceId > 0 ? new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(resourceId))
                .build() : Uri.EMPTY;
    }

    /**
     * Get child file
     */
    private static File getChildFile(final File file, final String... names) {
        // A null or empty list of names returns the starting file unchanged.
        if (names == null || names.length <= 0) {
            return file;
        }
        File finalFile = file;
        for (final String name : names) {
            finalFile = new File(finalFile, name);
        }
        return finalFile;
    }

    /**
     * Remove extension
     */
    private String removeExtension(final String text) {
        // Only the last dot is cut, so "intro.v2.mp3" matches "intro.v2". A name with no dot is
        // compared whole.
        final int dotIndex = text.lastIndexOf('.');
        if (dotIndex < 0) {
            return text;
        }
        return text.substring(0, dotIndex);
    }

    /**
     * Select resource uri from assets
     */
    private synchronized Uri selectResourceUriFromAssets(final Context context, final String bundleName, final String resourceName) {
        // This locks the same monitor as getRawResourceId, so both caches are only touched under
        // one lock.
        List<String> rawList;
        // try find in cache map
        if (mAssetsResourceMap.containsKey(bundleName)) {
            rawList = mAssetsResourceMap.get(bundleName);
        } else {
            // build cache map
            rawList = new ArrayList<>();
            // list all file under the raw dir of the bundle
            try {
                // A bundle "bundles/home" lists "bundles/home/raw". A null bundle name lists "raw"
                // at the assets root.
                final String rawDirPath = (new File(bundleName, "raw")).getPath();
                final String[] rawFiles = context.getAssets().list(rawDirPath);
                if (rawFiles != null && rawFiles.length > 0) {
                    for (final String rawFile : rawFiles) {
                        rawList.add(rawFile);
                    }
                }
            } catch (final Exception ignored) {
            }

            // A failed or empty listing is cached as an empty list, so that directory is never
            // listed again for this bundle.
            mAssetsResourceMap.put(bundleName, rawList);
        }
        // find the file whose name without extension matches
        for (final String rawFile : rawList) {
            // find target
            if (resourceName.equals(removeExtension(rawFile))) {
                // a bundle at the assets root has no parent directory
                final File childFile = bundleName != null
                        ? getChildFile(new File(bundleName), "raw", rawFile)
                        : getChildFile(new File("raw"), rawFile);
                return Uri.parse("file:///android_asset/" + childFile.getPath());
            }
        }
        // Returned when no file name matches, including when the directory was empty or could not
        // be listed.
        return Uri.EMPTY;
    }


    /**
     * Get resource uri
     * 如果JS bundle是从assets://加载的，则在assets中bundle所在目录的raw目录下查找资源文件
     * 否则统一走res://的scheme
     * @param resourceName resource name or numeric resource id
     * @return resource uri
     */
    public Uri getResourceUri(final Context context, @Nullable final String resourceName) {
        if (resourceName == null || resourceName.length() == 0) {
            return Uri.EMPTY;
        }

        if (context instanceof ReactContext) {
            final ReactContext reactContext = (ReactContext) context;
            final CatalystInstance catalystInstance = reactContext.getCatalystInstance();
            if (catalystInstance != null) {
                final String assetsUri = catalystInstance.getSourceURL();
                // execute from package
                if (assetsUri != null && assetsUri.startsWith("assets://")) {
                    final String assetsPath = assetsUri.substring("assets://".length());
                    final String bundlePath = new File(assetsPath).getParent();
                    // Here the name is matched as given, without the lowercasing and dash
                    // replacement used for raw resources.
                    return selectResourceUriFromAssets(context, bundlePath, resourceName);
                }
            }
        }
        // No ReactContext, no CatalystInstance, or a source not loaded from assets all fall back
        // to the app's raw resources.
        return getRawResourceUri(context, resourceName);
    }
}
