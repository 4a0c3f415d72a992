/*
 * Exercises the chat library under Robolectric with native graphics. It covers cropping through
 * ImageCropperActivity, several custom widgets placed in one layout, and NetworkCache with a
 * counting loader. It also covers model round trips through React Native bridge maps,
 * ConversationSync parsing, ImageUploader, and NetworkUtils. Tests that need the chat initialized
 * share one Activity created by startChat, which also brings up the servers the uploader talks to.
 * Background work is awaited with idleUntil, which keeps running the main looper until a condition
 * holds or ten seconds pass.
 */
package sh.lilith.lilithchat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import sh.lilith.lilithchat.activities.ImageCropperActivity;
import sh.lilith.lilithchat.lib.cache.ApiRequest;
import sh.lilith.lilithchat.lib.cache.DataCallback;
import sh.lilith.lilithchat.lib.cache.LoadResult;
import sh.lilith.lilithchat.lib.cache.NetworkCache;
import sh.lilith.lilithchat.lib.cache.NetworkLoader;
import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.lib.adapter.HeaderAdapter;
import sh.lilith.lilithchat.lib.adapter.HeaderAdapterManager;
import sh.lilith.lilithchat.lib.adapter.ViewPagerAdapter;
import sh.lilith.lilithchat.lib.model.image.ImageSize;
import sh.lilith.lilithchat.lib.network.NetworkUtils;
import sh.lilith.lilithchat.lib.ui.ClickSpan;
import sh.lilith.lilithchat.lib.ui.ExpandableTextView;
import sh.lilith.lilithchat.lib.ui.KeyboardAwareLayout;
import sh.lilith.lilithchat.lib.ui.MultiImageChooser;
import sh.lilith.lilithchat.lib.ui.NumberPicker;
import sh.lilith.lilithchat.lib.upload.ImageUploader;
import sh.lilith.lilithchat.lib.upload.UploadCallback;
import sh.lilith.lilithchat.lib.util.StorageUtils;
import sh.lilith.lilithchat.open.LilithChat;
import sh.lilith.lilithchat.pojo.ConversationMessage;
import sh.lilith.lilithchat.pojo.ConversationSync;
import sh.lilith.lilithchat.pojo.UserBasicInfo;
import sh.lilith.lilithchat.react.bridge.ReactBridgeUtil;
import sh.lilith.lilithchat.sdk.SDKSettings;
import stand.in.server.ChatLibDesk;
import stand.in.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat library's parts as the chat calls them: crop, widgets, cached fetch, upload, models.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatLibTest {

    /** A 300x200 PNG: red top half, blue bottom half. */
    private static File photo(Activity activity) throws Exception {
        // ARGB_8888 under native graphics mode draws real pixels. The crop test later decodes the
        // output and reads the colors back.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 300, 100, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(0, 100, 300, 200, paint);
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pure red and blue survive the round trip. The quality value
            // is ignored for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static ImageCropperActivity openCropper(Activity host, String path) {
        // 7 is the request code and 100 the largest output side. The cropper is not started here,
        // only asked for.
        ImageCropperActivity.startCropWithSize(host, 7, path, 100);
        // Robolectric records the start instead of running it, so the cropper is built from that
        // recorded intent.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ImageCropperActivity.class, started).setup().get();
    }

    @Test
    public void cropTurnsThePictureAndWritesTheSquareAtMostTheGivenSize() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageCropperActivity cropper = openCropper(host, photo(host).getPath());

        // The rotation is applied before cropping, so the written square shows the turned picture.
        cropper.findViewById(R.id.iv_anticlockwise_rotate).performClick();
        cropper.findViewById(R.id.menu_crop).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent result = shadowOf(cropper).getResultIntent();
        String path = ImageCropperActivity.getOutputPath(result);
        // The output always goes to the fixed crop path from StorageUtils, not to a path derived
        // from the input file.
        assertEquals(StorageUtils.getCropOutputPath(host), path);
        // The source is 300x200. The result is a square with sides capped at the requested 100, so
        // width and height are both 100.
        assertEquals(100, ImageCropperActivity.getOutputWidth(result));
        assertEquals(100, ImageCropperActivity.getOutputHeight(result));
        Bitmap square = BitmapFactory.decodeFile(path);
        assertEquals(100, square.getWidth());
        // turned anticlockwise, the red top half is now on the left
        assertTrue(Color.red(square.getPixel(10, 50)) > 200 && Color.blue(square.getPixel(10, 50)) < 50);
        assertTrue(Color.blue(square.getPixel(90, 50)) > 200 && Color.red(square.getPixel(90, 50)) < 50);
    }

    @Test
    public void cancelledCropHasNoOutput() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageCropperActivity cropper = openCropper(host, photo(host).getPath());

        cropper.onBackPressed();

        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
        // A cancelled crop still returns an intent, and its output path reads as an empty string,
        // not null.
        assertEquals("", ImageCropperActivity.getOutputPath(shadowOf(cropper).getResultIntent()));
    }

    private static void idleUntil(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // A wall-clock deadline of ten seconds. Each round runs the queued main-looper tasks, then
        // sleeps 10 ms so background threads get time to post more.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Background work delivers its results by posting to the main looper, so nothing
            // arrives unless it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void widgetsWorkInALayout() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);

        // image grid: the provider's pictures (with the camera cell first), multi-select, loading
        final String picture = photo(activity).getPath();
        // Null attributes, since the view is built in code and sized through its layout params.
        final MultiImageChooser chooser = new MultiImageChooser(activity, null);
        root.addView(chooser, new FrameLayout.LayoutParams(600, 600));
        final List<String> checked = new ArrayList<>();
        chooser.setMultiChoiceListener(new MultiImageChooser.OnMultiChoiceListener() {
            @Override
            public void onCheckChanged(int position, boolean isChecked) {
                checked.add(position + ":" + isChecked);
            }
        });
        chooser.setup(new MultiImageChooser.ImageProvider() {
            @Override
            public List<String> getImages() {
                // One picture from the provider. The adapter puts the camera cell in front of it,
                // so the count waited for below is 2.
                return new ArrayList<>(Arrays.asList(picture));
            }

            @Override
            public String getCameraPath() {
                // Even with no camera path, item 0 is still the "TAKE_PHOTO" cell, as the
                // assertion below shows.
                return null;
            }
        });
        idleUntil("pictures", () -> chooser.getAdapter().getCount() == 2);
        assertEquals("TAKE_PHOTO", chooser.getAdapter().getItem(0));
        View cell = chooser.getAdapter().getView(1, null, chooser);
        // Clicking the checkbox view of cell 1 reports position 1 as checked and adds its path to
        // the selected list.
        cell.findViewById(R.id.lilithchat_sdk_iv_checkbox_event).performClick();
        assertEquals(Arrays.asList("1:true"), checked);
        assertEquals(Arrays.asList(picture), chooser.getSelectedList());
        final ImageView image = cell.findViewById(R.id.lilithchat_sdk_image);
        // Thumbnails load in the background. The wait ends once the cell's image holds a
        // BitmapDrawable.
        idleUntil("the picture", () -> image.getDrawable() instanceof BitmapDrawable);
        chooser.setOnItemClickListener((parent, view, position, id) -> checked.add("tap " + position));
        // An item click goes to the item click listener, separate from the checkbox, so it appends
        // "tap 1" and leaves the selection alone.
        chooser.performItemClick(cell, 1, 1);
        assertEquals(Arrays.asList("1:true", "tap 1"), checked);

        // number wheel: a tap on the lower arrow counts up and wraps
        NumberPicker picker = new NumberPicker(activity, null);
        // The range is 1 to 12 with 12 picked. A tap near the bottom edge (y=395 of 400) counts up
        // past 12 and wraps to 1.
        picker.setRange(1, 12);
        picker.setPickedNumber(12);
        picker.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 100, 400);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time count as a tap, not a fling.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 395, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 395, 0));
        assertEquals(1, picker.getPickedNumber());

        // expandable text: collapses to its line limit, expands and collapses again
        ExpandableTextView text = new ExpandableTextView(activity, null);
        root.addView(text, new FrameLayout.LayoutParams(300, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Six lines of text with a limit of two, so the collapsed height covers two lines.
        text.setMostLines(2);
        text.setText("one\ntwo\nthree\nfour\nfive\nsix");
        // Runs the layout work posted after setText, so the height read next has been set.
        shadowOf(Looper.getMainLooper()).idle();
        int collapsed = text.getLayoutParams().height;
        text.setExpanded(true);
        int expanded = text.getLayoutParams().height;
        // Six lines against two should give about three times the collapsed height. The check only
        // requires more than twice, and the message shows both values if it fails.
        assertTrue(collapsed + " < " + expanded, collapsed > 0 && expanded > collapsed * 2);
        text.setExpanded(false);
        assertEquals(collapsed, text.getLayoutParams().height);
        // set expanded before its first measure, it shows every line
        ExpandableTextView early = new ExpandableTextView(activity, null);
        early.setMostLines(2);
        // Expanded before any measure. The first layout then drops the line limit and shows all
        // six lines, at the same height as the expanded view above with the same width and text.
        early.setExpanded(true);
        early.setText("one\ntwo\nthree\nfour\nfive\nsix");
        root.addView(early, new FrameLayout.LayoutParams(300, FrameLayout.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.MAX_VALUE, early.getMaxLines());
        assertEquals(expanded, early.getHeight());

        // header adapters: the headers show once every adapter has loaded
        final View header = new View(activity);
        header.setVisibility(View.GONE);
        HeaderAdapter headerAdapter = new HeaderAdapter() {
            @Override
            public boolean hasHeaderView() {
                return true;
            }

            @Override
            public View getHeaderView() {
                return header;
            }
        };
        final List<Boolean> headersDone = new ArrayList<>();
        // The same adapter is listed twice, so two completion calls are needed before the manager
        // considers every adapter loaded.
        HeaderAdapterManager headers = new HeaderAdapterManager(Arrays.asList(headerAdapter, headerAdapter), headersDone::add);
        // After one of two completions, the header stays hidden.
        headers.onFinishLoading(headerAdapter, true);
        assertEquals(View.GONE, header.getVisibility());
        headers.onFinishLoading(headerAdapter, true);
        assertEquals(View.VISIBLE, header.getVisibility());
        // The manager's callback fired exactly once, with false, when the last adapter finished.
        assertEquals(Arrays.asList(false), headersDone);

        // pager pages from their provider; a tapped span hands over its text
        ViewPager pager = new ViewPager(activity);
        root.addView(pager, new FrameLayout.LayoutParams(300, 300));
        // Three pages, each built on demand by the provider from its position.
        pager.setAdapter(new ViewPagerAdapter(3, position -> {
            TextView page = new TextView(activity);
            page.setText("page " + position);
            return page;
        }));
        // The pager creates its pages during layout, so the looper is idled before its first child
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("page 0", ((TextView) pager.getChildAt(0)).getText().toString());
        final List<String> tapped = new ArrayList<>();
        // A span over the text "Alice". With these flags it draws underlined, as the paint check
        // below shows.
        ClickSpan span = new ClickSpan("Alice", tapped::add, true, false);
        // onClick hands the span's own text to the consumer, whatever view is passed.
        span.onClick(early);
        assertEquals(Arrays.asList("Alice"), tapped);
        TextPaint spanPaint = new TextPaint();
        span.updateDrawState(spanPaint);
        assertTrue(spanPaint.isUnderlineText());

        // keyboard-aware layout: less height at the same width is the keyboard
        KeyboardAwareLayout layout = new KeyboardAwareLayout(activity, null);
        final List<String> keyboard = new ArrayList<>();
        layout.setOnKeyboardStateChangeListener(new KeyboardAwareLayout.OnKeyboardStateChangeListener() {
            @Override
            public void onKeyboardShown(int height) {
                keyboard.add("shown " + height);
            }

            @Override
            public void onKeyboardHidden() {
                keyboard.add("hidden");
            }
        });
        // The width stays 500 in every pass. Only the height changes, which is what the layout
        // reads as the keyboard.
        int width = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY);
        // The first measure and layout at 1000 set the full height the later passes are compared
        // with.
        layout.measure(width, View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 500, 1000);
        // Forces the next measure to run onMeasure even if the view would otherwise skip it.
        layout.requestLayout();
        layout.measure(width, View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.requestLayout();
        layout.measure(width, View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        // Shrinking from 1000 to 600 reports a keyboard of 1000 - 600 = 400. Growing back to 1000
        // reports it hidden.
        assertEquals(Arrays.asList("shown 400", "hidden"), keyboard);
    }

    /** The chat's API as the cache's caller loads it: counts calls, answers {"n": call} or fails. */
    private static class Loader implements NetworkLoader {
        final AtomicInteger calls = new AtomicInteger();
        /**
         * Counted down on the first call, so the test knows a load is running before it adds a
         * second caller.
         */
        final CountDownLatch entered = new CountDownLatch(1);
        /**
         * When set, each load blocks on it for up to ten seconds. Null means loads return at once.
         */
        volatile CountDownLatch gate;
        volatile boolean fail;
        volatile String url;
        volatile String body;

        @Override
        public LoadResult load(String url, String jsonBody) {
            // n is the running call count, so each result shows which call served it: the first
            // load answers {"n":1}.
            int n = calls.incrementAndGet();
            this.url = url;
            this.body = jsonBody;
            entered.countDown();
            try {
                if (gate != null) {
                    gate.await(10, TimeUnit.SECONDS);
                }
                if (fail) {
                    // A null result is how this loader fails. The cache then reports it to
                    // callbacks with error code 551 and null data.
                    return null;
                }
                LoadResult result = new LoadResult();
                result.data = new JSONObject().put("n", n);
                return result;
            } catch (Exception e) {
                // Wraps InterruptedException and JSONException so the test fails loudly instead of
                // returning a result.
                throw new AssertionError(e);
            }
        }
    }

    private static DataCallback<JSONObject> recorder(final List<String> results) {
        return new DataCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean cached, int expiresAt, int errorCode, String msg) {
                // Every expected entry has no thread suffix, so each assertion also checks that
                // callbacks arrive on the main looper.
                boolean main = Looper.myLooper() == Looper.getMainLooper();
                // Entries read like "{\"n\":1} loaded 0" or "null loaded 551".
                results.add(data + (cached ? " cached " : " loaded ") + errorCode + (main ? "" : " off the main thread"));
            }
        };
    }

    /** Lazy values of a request with the keys uid and page. */
    private static ApiRequest.LazyParams page(final int page) {
        // Two values in key order: index 0 is the uid 42L and every other index is the page.
        return new ApiRequest.LazyParams(2) {
            @Override
            public Object valueAt(int i) {
                return i == 0 ? 42L : page;
            }
        };
    }

    @Test
    public void cachedFetchLoadsOnceForCallersOfOneKeyThenAnswersFromMemoryAndDisk() throws Exception {
        // The activity is only built, not started, which is enough for its cache directory.
        File dir = new File(Robolectric.buildActivity(Activity.class).get().getCacheDir(), "api");
        Loader loader = new Loader();
        loader.gate = new CountDownLatch(1);
        NetworkCache cache = new NetworkCache(dir, loader, 0, 0);
        cache.setBaseUrl("https://biz.example");
        ApiRequest profile = new ApiRequest("/whmp/user.getProfile", 60, "uid");
        final List<String> results = new CopyOnWriteArrayList<>();

        cache.loadAsync(profile, false, false, true, recorder(results), 42L);
        // Waiting here ensures the second call arrives while the first load is still blocked on
        // the gate.
        assertTrue(loader.entered.await(10, TimeUnit.SECONDS));
        // a second caller while the load runs joins it
        cache.loadAsync(profile, false, false, false, recorder(results), 42L);
        // Releasing the gate lets the single load finish. Both callers then get {"n":1}, and the
        // loader was called only once.
        loader.gate.countDown();
        idleUntil("both results", () -> results.size() == 2);

        assertEquals(1, loader.calls.get());
        assertEquals("https://biz.example/whmp/user.getProfile", loader.url);
        // The body is built from the request's key names paired with the passed values: "uid" with
        // 42 gives {"uid":42}.
        assertEquals("{\"uid\":42}", loader.body);
        assertEquals(Arrays.asList("{\"n\":1} loaded 0", "{\"n\":1} loaded 0"), results);
        // fetchJson answers from what the load stored, without calling the loader again.
        assertEquals(1, cache.fetchJson(profile, 42L).getInt("n"));

        // a load on the caller's thread is on disk when it returns; a new cache (a restart) finds it
        loader.gate = null;
        ApiRequest config = new ApiRequest("/whmp/misc.getConfig", 60);
        cache.loadAsync(config, false, false, false, recorder(results));
        // A second NetworkCache on the same directory starts with nothing in memory, so reading
        // n=2 shows the entry was on disk once loadAsync returned.
        assertEquals(2, new NetworkCache(dir, loader, 0, 0).fetchJson(config).getInt("n"));
        assertEquals(2, loader.calls.get());

        // lazy values: each page of a request with several keys is loaded and kept on its own
        ApiRequest friends = new ApiRequest("/whmp/friend.page", 60, "uid", "page");
        // These are loader calls 3 and 4. The body left in the loader is the last one, for page 2.
        cache.loadAsync(friends, false, false, false, recorder(results), page(1));
        cache.loadAsync(friends, false, false, false, recorder(results), page(2));
        assertEquals(2, new JSONObject(loader.body).getInt("page"));
        // Each page is cached under its own key: page 1 keeps the answer from call 3, page 2 the
        // one from call 4.
        assertEquals(3, cache.fetchJson(friends, page(1)).getInt("n"));
        assertEquals(4, cache.fetchJson(friends, page(2)).getInt("n"));
    }

    @Test
    public void expiredEntryIsShownThenReloadedAndAFailedLoadGives551() throws Exception {
        Loader loader = new Loader();
        NetworkCache cache = new NetworkCache(new File(Robolectric.buildActivity(Activity.class).get().getCacheDir(), "api"),
                loader, 0, 0);
        ApiRequest friends = new ApiRequest("/whmp/friend.list", 60);
        final List<String> results = new CopyOnWriteArrayList<>();

        // ran out 10 seconds ago
        cache.putCache(friends.buildKey(), new JSONObject().put("n", 0), -10, false);
        // The expired copy is delivered first, marked cached, and then the reload result, so two
        // callbacks are awaited.
        cache.loadAsync(friends, false, true, true, recorder(results));
        idleUntil("the reload", () -> results.size() == 2);
        assertEquals(Arrays.asList("{\"n\":0} cached 0", "{\"n\":1} loaded 0"), results);

        loader.fail = true;
        results.clear();
        // A request with nothing cached and a failing loader gives a single "null loaded 551".
        cache.loadAsync(new ApiRequest("/whmp/group.list", 60), false, false, true, recorder(results));
        idleUntil("the failure", () -> results.size() == 1);
        // Expires the friends entry again, so the next call shows the stale copy before its reload
        // fails.
        cache.putCache(friends.buildKey(), new JSONObject().put("n", 0), -10, false);
        cache.loadAsync(friends, false, true, true, recorder(results));
        idleUntil("the cached copy and the failure", () -> results.size() == 3);
        assertEquals(Arrays.asList("null loaded 551", "{\"n\":0} cached 0", "null loaded 551"), results);
    }

    /**
     * Null until the first startChat. Every later test that calls startChat reuses this Activity,
     * so the chat is initialized only once.
     */
    private static Activity chat;

    /** The host starts the chat (once a JVM) as the game's activity does, with its servers up. */
    private static Activity startChat() {
        if (chat == null) {
            StandInServer.start();
            chat = Robolectric.buildActivity(Activity.class).setup().get();
            // preInit runs before init, on the same activity.
            LilithChat.preInit(chat, 1);
            LilithChat.init(chat);
        }
        return chat;
    }

    @Test
    public void modelsKeep64BitIdsThroughTheBridgeAndTheirColumns() throws Exception {
        startChat();
        // 2^40 + 7 = 1099511627783, well past the int range. It is still below 2^53, so a double
        // holds it exactly.
        long id = (1L << 40) + 7;
        WritableMap map = Arguments.createMap();
        // Bridge maps carry numbers as doubles, which is why the id goes in through putDouble.
        map.putDouble("userId", id);
        map.putString("title", "[guild]");
        WritableMap bubble = Arguments.createMap();
        WritableMap leftNormal = Arguments.createMap();
        leftNormal.putString("url", "left.png");
        WritableMap insets = Arguments.createMap();
        insets.putInt("left", 3);
        leftNormal.putMap("edgeInsets", insets);
        bubble.putMap("leftNormal", leftNormal);
        map.putMap("bubbleConfigs", bubble);
        WritableMap subTitles = Arguments.createMap();
        WritableMap vip = Arguments.createMap();
        vip.putString("key", "vip");
        vip.putString("content", "VIP 3");
        vip.putString("bgUrl", "vip.png");
        subTitles.putMap("vip", vip);
        map.putMap("subTitleList", subTitles);
        WritableMap guild = Arguments.createMap();
        guild.putString("name", "Knights");
        map.putMap("guild", guild);
        UserBasicInfo info = new UserBasicInfo();
        info.fromReadableMap(map);

        // to JS and back, copied on the way as the bridge helpers do
        UserBasicInfo back = new UserBasicInfo();
        // The written map is copied and then read back, the same way it would travel to JS and
        // return.
        back.fromReadableMap(ReactBridgeUtil.copyMap(info.toWritableMap()));
        assertEquals(id, back.userId);
        assertEquals("vip.png", back.getSubTitles().get("vip").bgUrl);

        // read back from its columns
        UserBasicInfo stored = new UserBasicInfo();
        // Only the stored string columns are copied. parseConfigJson rebuilds the objects from
        // them, and the "[guild]" title comes back as the guild's name.
        stored.title = info.title;
        stored.bubbleConfigsJSON = info.bubbleConfigsJSON;
        stored.subTitleList = info.subTitleList;
        stored.guildJSON = info.guildJSON;
        stored.parseConfigJson();
        assertEquals("Knights", stored.title);
        assertEquals("left.png", stored.bubbleConfigs.leftNormal.url);
        assertEquals(3, stored.bubbleConfigs.leftNormal.edgeInsets.left);
        assertEquals("vip.png", stored.getSubTitles().get("vip").bgUrl);

        ConversationMessage message = new ConversationMessage();
        message.senderId = id;
        // Five minutes before now, which toWritableMap labels "5 min ago".
        message.timestamp = System.currentTimeMillis() - 5 * 60 * 1000;
        WritableMap messageMap = message.toWritableMap();
        assertEquals("5 min ago", messageMap.getString("timesAgo"));
        ConversationMessage messageBack = new ConversationMessage();
        messageBack.fromReadableMap(ReactBridgeUtil.copyMap(messageMap));
        assertEquals(id, messageBack.senderId);
    }

    @Test
    public void conversationSyncListsTheFeedNewestFirstWithLabels() throws Exception {
        startChat();
        // Both ids exceed the int maximum of 2147483647, so they must be read as longs. The
        // picture item was created 60 seconds after the text item.
        JSONObject feed = new JSONObject("{\"channel_id\": 3, \"hash\": \"h1\", \"refresh_interval\": 60, \"list\": ["
                + "{\"id\": 3000000001, \"content_type\": \"text\", \"content\": \"{\\\"body\\\": \\\"hi\\\"}\", \"create_time\": 1700000000},"
                + "{\"id\": 3000000002, \"content_type\": \"picture\", \"content\": \"{}\", \"create_time\": 1700000060}]}");

        ConversationSync sync = new ConversationSync(feed);

        assertEquals(60, sync.getRefreshInterval());
        List<ConversationSync.SyncItem> items = sync.getList();
        // Newest first: the picture, created at 1700000060, comes before the text.
        assertEquals(3000000002L, items.get(0).getId());
        assertEquals("[Photo]", items.get(0).getSummary());
        // A picture item is summarized as "[Photo]" and has message type 3.
        assertEquals(3, items.get(0).getMessageType());
        assertEquals(3000000001L, items.get(1).getId());
        assertEquals("hi", items.get(1).getSummary());
        // create_time is in seconds and is converted to milliseconds by multiplying by 1000.
        assertEquals(1700000000000L, items.get(1).getCreateTimeMillis());
    }

    private static void upload(final String key, final File file, final List<Boolean> results) {
        // Each upload runs on its own thread. Its callback appends from that thread, which is why
        // the result lists are CopyOnWriteArrayList.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageUploader.uploadFile(key, file, new UploadCallback() {
                    @Override
                    public void onResult(boolean ok) {
                        results.add(ok);
                    }
                });
            }
        }).start();
    }

    @Test
    public void uploadKeepsTheFileUnderItsKeyAndARefusedTokenFails() throws Exception {
        Activity activity = startChat();
        // The API host is set some time after init, so the test waits until SDKSettings reports
        // one.
        idleUntil("the chat's API host", () -> SDKSettings.getInstance().getHost() != null);
        File file = photo(activity);
        String key = ImageUploader.buildImagePath(42, new ImageSize(240, 320), false);
        // Expected key form: "production/", eight digits, "/42/", sixteen lowercase hex digits,
        // then "_240x320.jpg".
        assertTrue(key, key.matches("production/\\d{8}/42/[0-9a-f]{16}_240x320\\.jpg"));
        final List<Boolean> results = new CopyOnWriteArrayList<>();

        upload(key, file, results);
        idleUntil("the upload", () -> results.size() == 1);
        assertEquals(true, results.get(0));
        // The server holds exactly the bytes of the local file under that key.
        assertArrayEquals(Files.readAllBytes(file.toPath()), ChatLibDesk.current().file(key));

        // the storage refuses a token that has run out
        ChatLibDesk.current().tokenLifetime(0);
        String avatar = ImageUploader.buildAvatarPath(42, new ImageSize(120, 120));
        upload(avatar, file, results);
        idleUntil("the refused upload", () -> results.size() == 2);
        assertEquals(false, results.get(1));
        assertNull(ChatLibDesk.current().file(avatar));
    }

    @Test
    public void networkIsAvailableWhileTheChatsContextHasAConnectedNetwork() {
        startChat();
        assertTrue(NetworkUtils.isNetworkAvailable());
        // With no active network in the chat's context, isNetworkAvailable reports false.
        shadowOf(LilithChatInternal.getContext().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkAvailable());
    }
}
