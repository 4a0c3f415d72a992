/*
 * Tests that the chat loads its JS bundle from a local server and shows images through
 * FastImageView. setUp starts a fresh server and tearDown stops it, so no test sees another's
 * server. The start helper makes a new loader, waits for its callback, builds a React instance
 * from the builder it got and waits for that instance's context. It returns the bundle's version,
 * its stage and the instance's source URL. The last test launches the whole game host instead,
 * then creates and updates views through the chat's CatalystInstance and reads the JS calls it
 * recorded.
 */
package sh.lilith.lilithchat.react.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.WritableMap;
import com.galnotra.development.avatarlibrary.AvatarUnityPlayerActivity;
import com.galnotra.development.avatarlibrary.ChatTest;
import com.galnotra.development.avatarlibrary.GameHost;
import com.galnotra.sdk.SdkConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import sh.lilith.lilithchat.open.ReactViewManager;
import stand.in.server.ChatDesk;
import stand.in.server.StandInServer;

/**
 * The chat's JS bundle: from the assets, then the update server's newer one at the next start
 * (each new loader is a new process of the chat); a cached bundle whose hash is wrong is not used;
 * a failed update check is tried again. FastImageView shows a file through Fresco, whose decoding
 * needs Robolectric's native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatBundleTest {

    private StandInServer server;
    private Application app;
    /**
     * This one DeviceInfo is shared by every start() call in a test, and setUp sets its env before
     * any load runs.
     */
    private final JsBundleLoader.DeviceInfo device = new JsBundleLoader.DeviceInfo();

    @Before
    public void setUp() {
        server = StandInServer.start(SdkConstants.Server.getPort());
        app = RuntimeEnvironment.getApplication();
        device.env = "production";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new process of the chat loads its bundle: the state and the instance's source url. */
    private String[] start() throws Throwable {
        // The anonymous callback can only write through a final reference, so slot 0 holds the
        // builder and slot 1 the bundle state.
        final Object[] loaded = new Object[2];
        ProductionJsBundleLoader loader = new ProductionJsBundleLoader();
        loader.attach(app);
        // The fresh flag is ignored; the tests judge the bundle only by its state and the source
        // URL the instance reports.
        loader.load(device, new JsBundleLoader.LoadCallback() {
            @Override
            public void onLoaded(ReactInstanceManagerBuilder builder, JsBundleLoader.BundleState state, boolean fresh) {
                loaded[0] = builder;
                loaded[1] = state;
            }
        });
        // The wait is on slot 1, which the callback writes after slot 0, so the cast to the
        // builder below does not meet null.
        ChatTest.await("the bundle", () -> loaded[1] != null);
        // Each call builds a new ReactInstanceManager from the builder, so a second start() reads
        // whatever bundle the loader picked at that point.
        final ReactInstanceManager rn = ((ReactInstanceManagerBuilder) loaded[0]).setApplication(app).build();
        rn.createReactContextInBackground();
        ChatTest.await("the React context", () -> rn.getCurrentReactContext() != null);
        JsBundleLoader.BundleState state = (JsBundleLoader.BundleState) loaded[1];
        // optString gives "" for a missing key, which is why the bundle from the assets reports an
        // empty stage.
        return new String[]{state.meta.optString("version"), state.meta.optString("stage"),
                rn.getCurrentReactContext().getCatalystInstance().getSourceURL()};
    }

    @Test
    public void bundleFromTheAssetsThenTheUpdateAtTheNextStart() throws Throwable {
        // The first start has no cached bundle, so it uses the assets one (1.0.0); the update is
        // fetched afterwards into the download zip.
        assertEquals(Arrays.asList("1.0.0", "", "assets://llh_chat_js/lilithchat.android.jsbundle"), Arrays.asList(start()));
        final File zip = new File(app.getFilesDir(), "llh_chat_js_download/lilithchat.android.zip");
        ChatTest.await("the update download", zip::exists);

        String cached = new File(app.getFilesDir(), "llh_chat_js/lilithchat.android.jsbundle").getPath();
        // At the second start the downloaded 1.0.1 release has been unpacked under files, and the
        // zip is gone, as the next line checks.
        assertEquals(Arrays.asList("1.0.1", "release", cached), Arrays.asList(start()));
        assertFalse(zip.exists());
    }

    @Test
    public void cachedBundleWithABadHashLeavesTheAssets() throws Throwable {
        File dir = new File(app.getFilesDir(), "llh_chat_js");
        dir.mkdirs();
        // A cached bundle and a meta.json claiming 9.0.0 are written by hand; the test expects the
        // given bundle_hash not to match these bytes, so the loader falls back to the 1.0.0 assets
        // bundle.
        FileOutputStream out = new FileOutputStream(new File(dir, "lilithchat.android.jsbundle"));
        out.write("/* 9.0.0 */".getBytes("UTF-8"));
        out.close();
        MetaFileUtils.writeJson(new org.json.JSONObject("{\"version\":\"9.0.0\",\"bundle_hash\":\"0123456789abcdef0123456789abcdef\"}"),
                new File(dir, "meta.json"));
        assertEquals(Arrays.asList("1.0.0", "", "assets://llh_chat_js/lilithchat.android.jsbundle"), Arrays.asList(start()));
    }

    @Test
    public void updateCheckThatFailsIsTriedAgainOnWifi() throws Throwable {
        // A connected Wi-Fi network is made the active one before loading, matching the condition
        // this test's name retries on.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final ChatDesk desk = ChatDesk.current();
        // Only the first update request is made to fail; later ones succeed, so the retry can lead
        // to a download.
        desk.failUpdates(1);
        start();
        ChatTest.await("the failed update check", () -> desk.updateRequests() == 1);
        // the next check is due 20 s later
        ChatTest.await("the second update check", () -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            return desk.updateRequests() >= 2;
        });
        ChatTest.await("the update download", new File(app.getFilesDir(), "llh_chat_js_download/lilithchat.android.zip")::exists);
    }

    @Test
    public void fastImageViewShowsAFileThroughFresco() throws Throwable {
        // The full game host is launched, so the chat's ReactInstanceManager is the one
        // ReactViewManager holds, not one built by start().
        AvatarUnityPlayerActivity activity = GameHost.launch().get();
        ChatTest.await("the chat's React context", () -> ReactViewManager.getInstance().getReactInstanceManager() != null
                && ReactViewManager.getInstance().getReactInstanceManager().getCurrentReactContext() != null);
        final CatalystInstance chat = ReactViewManager.getInstance().getReactInstanceManager().getCurrentReactContext().getCatalystInstance();
        File png = new File(activity.getFilesDir(), "avatar.png");
        FileOutputStream out = new FileOutputStream(png);
        // The image is 6 by 4, so the load event must report width=6, height=4 and the drawable
        // must be 6 wide.
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // a path without a scheme goes through the chat's FileProvider
        WritableMap source = Arguments.createMap();
        source.putString("uri", png.getPath());
        WritableMap props = Arguments.createMap();
        props.putMap("source", source);
        props.putString("resizeMode", "contain");
        props.putInt("tintColor", 0xFF336699);
        // Tag 41 identifies this view; its events are picked out below by that tag.
        ImageView view = (ImageView) chat.createView(activity, 41, "FastImageView", props);
        ChatTest.await("the image", () -> chat.jsCalls().contains("RCTEventEmitter.receiveEvent(41, onFastImageLoadEnd, {})"));

        List<String> events = new ArrayList<String>();
        // Only calls for tag 41 are kept, in the order they were made, so the assertion checks
        // start, load and end in that order.
        for (String call : chat.jsCalls()) {
            if (call.startsWith("RCTEventEmitter.receiveEvent(41,")) {
                events.add(call);
            }
        }
        assertEquals(Arrays.asList("RCTEventEmitter.receiveEvent(41, onFastImageLoadStart, {})",
                "RCTEventEmitter.receiveEvent(41, onFastImageLoad, {width=6, height=4})",
                "RCTEventEmitter.receiveEvent(41, onFastImageLoadEnd, {})"), events);
        // resizeMode "contain" gives FIT_CENTER, and the tintColor prop gives a non-null color
        // filter.
        assertEquals(ImageView.ScaleType.FIT_CENTER, view.getScaleType());
        assertNotNull(view.getColorFilter());
        assertEquals(6, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        // JS clears the source: the picture goes
        WritableMap blank = Arguments.createMap();
        blank.putString("uri", "");
        WritableMap cleared = Arguments.createMap();
        cleared.putMap("source", blank);
        // An empty uri counts as no source, so the view's drawable is set to null.
        chat.updateView(41, cleared);
        assertNull(view.getDrawable());

        // a second view keeps its own props, and the first view the ones JS gave it
        WritableMap cover = Arguments.createMap();
        cover.putMap("source", source);
        cover.putString("resizeMode", "cover");
        ImageView second = (ImageView) chat.createView(activity, 42, "FastImageView", cover);
        // The second view got no tintColor, so it has no filter even though it shares the first
        // view's source.
        assertNull(second.getColorFilter());
        // the first view asks for a new image, then for the shown one with the new one as placeholder:
        // the new image, come late, replaces neither
        File late = new File(activity.getFilesDir(), "late.png");
        out = new FileOutputStream(late);
        // The late image is 8 wide, so a width of 6 afterwards shows the first image is still
        // displayed.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        final Uri lateUri = Uri.fromFile(late);
        WritableMap lateSource = Arguments.createMap();
        lateSource.putString("uri", lateUri.toString());
        WritableMap older = Arguments.createMap();
        older.putMap("source", lateSource);
        // Two updates in a row: first the late file as source, then the original file as source
        // with the late one as defaultSource.
        chat.updateView(41, older);
        WritableMap newer = Arguments.createMap();
        newer.putMap("source", source);
        newer.putMap("defaultSource", lateSource);
        chat.updateView(41, newer);
        // The late image being in Fresco's memory cache shows its fetch has completed.
        ChatTest.await("the late image", () -> Fresco.getImagePipeline().isInBitmapMemoryCache(lateUri));
        // The sleep and the main-looper idle let any result posted to the main thread reach the
        // view before the assertions.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        // Neither update passed resizeMode, so the view keeps the FIT_CENTER it got from
        // "contain".
        assertEquals(ImageView.ScaleType.FIT_CENTER, view.getScaleType());
    }
}
