/*
 * Bridges a React Native image component to native image views: prop setters store the source,
 * placeholder, tint and scale on the view and mark it dirty, and after each prop batch
 * maybeUpdateView applies them in one pass. A load first shows the placeholder, if any, then the
 * main image. Each image comes from RCTImageCache or is fetched and decoded through the Fresco
 * pipeline, whose callbacks run on the UI thread. The view's mSourceStr and mLoaded are shared
 * between the update and those callbacks, so results for a replaced source, or a placeholder
 * arriving after the main image, are dropped. Load start, load, error, load end and progress reach
 * JavaScript as direct events keyed by the view id.
 */
package sh.lilith.lilithchat.react.views.fastimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import sh.lilith.lilithchat.providers.SDKFileProvider;
import sh.lilith.lilithchat.react.views.RCTImageCache;

/**
 * React Native view manager for FastImageView. Props are collected into fields of their view and
 * applied together in onAfterUpdateTransaction.
 */
public class FastImageViewManager extends SimpleViewManager<FastImageViewWithUrl> implements FastImageProgressListener {

    /**
     * Name under which JavaScript finds this component; getName returns it.
     */
    private static final String REACT_CLASS = "FastImageView";
    private static final String REACT_ON_LOAD_START_EVENT = "onFastImageLoadStart";
    private static final String REACT_ON_PROGRESS_EVENT = "onFastImageProgress";
    /**
     * Lists of views keyed by url, read by onProgress to route download progress; weak keys let an
     * entry go once nothing else holds its url string.
     */
    private static final Map<String, List<FastImageViewWithUrl>> VIEWS_FOR_URLS = new WeakHashMap<>();

    @Override
    protected FastImageViewWithUrl createViewInstance(ThemedReactContext reactContext) {
        // Nothing loads here; loading waits for the source prop and the end of the prop batch.
        return new FastImageViewWithUrl(reactContext);
    }

    /**
     * Set this to load the image data. Otherwise it wouldn't load it at all.
     * <p>
     * Example: {uri: 'http://...'}
     *
     * @param view   The given view used to set this source so that we won't mess up with others.
     * @param source The URI source map.
     */
    @ReactProp(name = "source")
    public void setSrc(final FastImageViewWithUrl view, @Nullable ReadableMap source) {
        // A missing, null or blank uri clears the source and marks the view dirty, so it is blanked.
        if (source == null || !source.hasKey("uri") || isNullOrEmpty(source.getString("uri"))) {
            view.mImageSource = null;
            view.mIsDirty = true;
        } else {
            view.mImageSource = FastImageViewConverter.getImageSource(view.getContext(), source);
            // Priority and cache control are only set for a usable source, so clearing the source
            // leaves the previous values on the view.
            view.mPriority = FastImageViewConverter.getPriority(source);
            view.mCacheControl = FastImageViewConverter.getCacheControl(source);
            view.mIsDirty = true;
        }
    }

    /**
     * Set this to display the default image before loading the main image.
     * This is very useful as a placeholder image.
     * <p>
     * Example: {uri: 'http://...'}
     *
     * @param view          The given view used to set this source so that we won't mess up with others.
     * @param defaultSource The URI source map.
     */
    @ReactProp(name = "defaultSource")
    public void setDefaultSrc(final FastImageViewWithUrl view, @Nullable ReadableMap defaultSource) {
        // A null map returns without marking the view dirty, so an earlier placeholder stays in
        // place for the next load.
        if (defaultSource == null) {
            return;
        }

        view.mDefaultUriStr = defaultSource.getString("uri");
        view.mIsDirty = true;
    }

    /**
     * A null color clears the view's color filter on the next update; any other color is applied
     * with SRC_IN, tinting every non-transparent pixel.
     */
    @ReactProp(name = "tintColor", customType = "Color")
    public void setTintColor(final FastImageViewWithUrl view, @Nullable Integer color) {
        view.mColor = color;
        view.mIsDirty = true;
    }

    @ReactProp(name = "resizeMode")
    public void setResizeMode(final FastImageViewWithUrl view, final String resizeMode) {
        // The converted scale type is only applied to the view in maybeUpdateView.
        view.mScaleType = FastImageViewConverter.getScaleType(resizeMode);
        view.mIsDirty = true;
    }

    @Override
    public void onDropViewInstance(final FastImageViewWithUrl view) {
        super.onDropViewInstance(view);
    }

    /**
     * Registers the five event names as direct events whose registration name equals the event
     * name, so each reaches the JavaScript prop of the same name on the one view that sent it.
     */
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Object>builder()
                .put(REACT_ON_LOAD_START_EVENT, MapBuilder.of("registrationName", REACT_ON_LOAD_START_EVENT))
                .put(REACT_ON_PROGRESS_EVENT, MapBuilder.of("registrationName", REACT_ON_PROGRESS_EVENT))
                .put("onFastImageLoad", MapBuilder.of("registrationName", "onFastImageLoad"))
                .put("onFastImageError", MapBuilder.of("registrationName", "onFastImageError"))
                .put("onFastImageLoadEnd", MapBuilder.of("registrationName", "onFastImageLoadEnd"))
                .build();
    }

    @Override
    public float getGranularityPercentage() {
        return 0.5f;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Sends a progress event to every view listed under the url in VIEWS_FOR_URLS; a url with no
     * entry sends nothing.
     */
    @Override
    public void onProgress(String url, long bytesRead, long totalBytes) {
        List<FastImageViewWithUrl> views = VIEWS_FOR_URLS.get(url);
        if (views != null) {
            for (FastImageViewWithUrl view : views) {
                WritableMap event = new WritableNativeMap();
                // Both counts are cast to int, so sizes above Integer.MAX_VALUE bytes wrap to
                // wrong values.
                event.putInt("loaded", (int) bytesRead);
                event.putInt("total", (int) totalBytes);

                ThemedReactContext context = (ThemedReactContext) view.getContext();
                RCTEventEmitter emitter = context.getJSModule(RCTEventEmitter.class);
                emitter.receiveEvent(view.getId(), REACT_ON_PROGRESS_EVENT, event);
            }
        }
    }

    /**
     * Whitespace-only strings count as empty, e.g. "  " returns true.
     */
    private boolean isNullOrEmpty(final String url) {
        return url == null || url.trim().isEmpty();
    }

    private static boolean isValidContextForGlide(final Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            if (isActivityDestroyed((Activity) context)) {
                return false;
            }
        }
        if (context instanceof ThemedReactContext) {
            Context baseContext = ((ThemedReactContext) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return !isActivityDestroyed((Activity) baseContext);
            }
        }
        return true;
    }

    private static boolean isActivityDestroyed(final Activity activity) {
        if (Build.VERSION.SDK_INT >= 17) {
            return activity.isDestroyed() || activity.isFinishing();
        } else {
            return activity.isFinishing() || activity.isChangingConfigurations();
        }
    }

    /**
     * Runs once per prop batch and does nothing unless a setter marked the view dirty, so a batch
     * that changes nothing triggers no reload.
     */
    private void maybeUpdateView(final FastImageViewWithUrl view) {
        if (!view.mIsDirty) {
            return;
        }

        // With no source the view is blanked and returns early; mIsDirty stays true here, so the
        // next batch blanks it again until a source is set.
        if (view.mImageSource == null) {
            view.mSourceStr = null;
            view.setImageDrawable(null);
            return;
        }

        final ThemedReactContext context = (ThemedReactContext) view.getContext();
        final RCTEventEmitter eventEmitter = context.getJSModule(RCTEventEmitter.class);

        // Send ON_LOAD_START event
        eventEmitter.receiveEvent(view.getId(), REACT_ON_LOAD_START_EVENT, new WritableNativeMap());

        // Tint and scale are reapplied on every reload, whichever prop changed.
        if (view.mColor == null) {
            view.clearColorFilter();
        } else {
            view.setColorFilter(view.mColor, PorterDuff.Mode.SRC_IN);
        }

        view.setScaleType(view.mScaleType);

        // mSourceStr must be set before either loadSource call, because each call captures it as
        // the request string its callbacks compare against in isStale.
        view.mSourceStr = view.mImageSource.getSource();
        // Reset before the placeholder load so placeholder results are not taken as stale;
        // onResourceReady sets it again once the main image is shown.
        view.mLoaded = false;
        // The placeholder is requested first; when both are cached, both bitmaps are set
        // synchronously and the main one, set last, remains.
        if (view.mDefaultUriStr != null && view.mDefaultUriStr.length() > 0) {
            loadSource(view, view.mDefaultUriStr, true);
        }
        loadSource(view, view.mSourceStr, false);


        // Cleared only after both loads were started; callbacks arriving later do not touch this
        // flag.
        view.mIsDirty = false;
    }

    /**
     * Shows sourceStr on the view, from the cache at once or from Fresco later; for the main
     * source it also reports load or error, while placeholder failures stay silent.
     */
    private void loadSource(final FastImageViewWithUrl view, final String sourceStr, final boolean isDefaultSource) {
        ThemedReactContext context = (ThemedReactContext) view.getContext();
        // The main source of this request, for both the placeholder and the main image.
        final String requestStr = view.mSourceStr;
        // Computed up front but only used on a cache miss.
        Uri uri = computeUri(context, sourceStr);

        // On a hit, the main image fires load and load end before its bitmap is set, all on the
        // calling thread.
        if (RCTImageCache.getInstance().hasBitmap(sourceStr)) {
            Bitmap bitmap = RCTImageCache.getInstance().getBitmap(sourceStr);
            if (!isDefaultSource) {
                onResourceReady(view, bitmap.getWidth(), bitmap.getHeight());
            }
            view.setImageBitmap(RCTImageCache.getInstance().getBitmap(sourceStr));
        } else {
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
            ImagePipeline pipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource = pipeline.fetchDecodedImage(requestBuilder.build(), context);
            // UiThreadImmediateExecutorService runs these callbacks on the UI thread, inline when
            // already there, so they may touch the view directly.
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    // Dropped when the view has moved on; e.g. a result for "a.png" arriving after
                    // the source became "b.png" fails the equals check in isStale and is ignored.
                    if (isStale(view, requestStr, isDefaultSource)) {
                        return;
                    }
                    if (dataSource.isFinished()) {
                        // The cache is checked again because another load of the same string may
                        // have stored a bitmap since this request started.
                        if (RCTImageCache.getInstance().hasBitmap(sourceStr)) {
                            Bitmap bitmap = RCTImageCache.getInstance().getBitmap(sourceStr);
                            if (!isDefaultSource) {
                                onResourceReady(view, bitmap.getWidth(), bitmap.getHeight());
                            }
                            view.setImageBitmap(bitmap);
                            return;
                        }

                        CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                        if (imageReference != null) {
                            try {
                                CloseableImage image = imageReference.get();
                                if (image instanceof CloseableBitmap) {
                                    Bitmap bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        // The createBitmap result is cached under sourceStr, so
                                        // later loads of this string take the hit path, and is
                                        // shown before the reference is released.
                                        Bitmap bitmapCopy = Bitmap.createBitmap(bitmap);
                                        RCTImageCache.getInstance().putBitmap(sourceStr, bitmapCopy);
                                        view.setImageBitmap(bitmapCopy);
                                        if (!isDefaultSource) {
                                            onResourceReady(view, image.getWidth(), image.getHeight());
                                        }
                                        return;
                                    }
                                }
                            } finally {
                                // The Fresco reference is closed on every path through the try
                                // block, including the early return.
                                imageReference.close();
                            }
                        }

                    }
                    // Every path that did not return above ends here, e.g. a null result, a
                    // non-bitmap image or a recycled bitmap; only the main source reports it as an
                    // error.
                    if (!isDefaultSource) {
                        onLoadFailed(view);
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    // The cause is printed before the stale check, so failures of replaced
                    // requests are still logged.
                    Throwable throwable = dataSource.getFailureCause();
                    if (throwable != null) {
                        throwable.printStackTrace();
                    }
                    if (isStale(view, requestStr, isDefaultSource)) {
                        return;
                    }
                    if (!isDefaultSource) {
                        onLoadFailed(view);
                    }
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }
    }

    /**
     * A result is stale once the view has asked for another main source, or, for the placeholder,
     * once the main image is shown.
     */
    private static boolean isStale(final FastImageViewWithUrl view, final String requestStr, final boolean isDefaultSource) {
        // For the placeholder, mLoaded true means the main image is already shown, so a late
        // placeholder would otherwise overwrite it.
        return !requestStr.equals(view.mSourceStr) || (isDefaultSource && view.mLoaded);
    }

    @Override
    protected void onAfterUpdateTransaction(final FastImageViewWithUrl view) {
        super.onAfterUpdateTransaction(view);
        // React Native calls this after all props of one update are set, so several prop changes
        // lead to a single maybeUpdateView pass.
        maybeUpdateView(view);
    }

    private Uri computeUri(Context context, String uriStr) {
        Uri uri = null;
        try {
            uri = Uri.parse(uriStr);
            // Verify scheme is set, so that relative uri (used by static resources) are not handled.
            if (uri.getScheme() == null) {
                uri = SDKFileProvider.getUriForFile(context, uriStr);
            }
        } catch (Exception e) {
            // ignore malformed uri, then attempt to extract resource ID.
            uri = null;
        }
        if (uri == null) {
            uri = ResourceDrawableIdHelper.getInstance().getResourceUri(context, uriStr);
        }
        return uri;
    }

    /**
     * Sends error then load end, in that order, with empty maps; the return value is always false.
     */
    public boolean onLoadFailed(final FastImageViewWithUrl view) {
        final ThemedReactContext context = (ThemedReactContext) view.getContext();
        final RCTEventEmitter eventEmitter = context.getJSModule(RCTEventEmitter.class);
        final int viewId = view.getId();
        eventEmitter.receiveEvent(viewId, "onFastImageError", new WritableNativeMap());
        eventEmitter.receiveEvent(viewId, "onFastImageLoadEnd", new WritableNativeMap());
        return false;
    }

    /**
     * Payload of the load event, e.g. width 640 and height 480 become {width: 640, height: 480}.
     */
    private WritableMap mapFromResource(final int width, final int height) {
        WritableMap map = new WritableNativeMap();
        map.putInt("width", width);
        map.putInt("height", height);
        return map;
    }

    /**
     * Marks the main image shown, then sends load with the width and height, then load end.
     * Always returns false.
     */
    public boolean onResourceReady(FastImageViewWithUrl view, int width, int height) {
        // Set first so pending placeholder callbacks for this request see it and are treated as
        // stale.
        view.mLoaded = true;
        final ThemedReactContext context = (ThemedReactContext) view.getContext();
        final RCTEventEmitter eventEmitter = context.getJSModule(RCTEventEmitter.class);
        final int viewId = view.getId();
        eventEmitter.receiveEvent(viewId, "onFastImageLoad", mapFromResource(width, height));
        eventEmitter.receiveEvent(viewId, "onFastImageLoadEnd", new WritableNativeMap());
        return false;
    }
}
