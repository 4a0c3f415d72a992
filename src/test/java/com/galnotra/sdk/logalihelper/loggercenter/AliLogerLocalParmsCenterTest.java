/*
 * Tests AliLogerLocalParmsCenter.logerInit. It builds four logger clients with fixed endpoints,
 * project, logstores and topic, sets common tags, and sends an ad_install_extra_info record
 * through the expedited client when an install must be reported. LISTENER supplies the install
 * arguments. launch counts the install reports, then polls LoggerAppUtils.isReportNeeded so that
 * the next launch sees the stored record. An install is reported again only when the version code,
 * or the channel read from assets/channel.properties, changes. A final test sends a per-game log
 * through AliLogerCenter after a security token init.
 */
package com.galnotra.sdk.logalihelper.loggercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.galnotra.sdk.logalihelper.base.LogItem;
import com.galnotra.sdk.logalihelper.base.SLSCallbackInfo;
import com.galnotra.sdk.logalihelper.logInterface.LogAliProcessListener;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AliLogerLocalParmsCenterTest {

    /** What the SDK's AliLogProcessCallback gives: the install arguments. */
    private static final LogAliProcessListener LISTENER = new LogAliProcessListener() {
        @Override
        public Map<String, String> buildingInstallArgs() {
            Map<String, String> args = new HashMap<>();
            args.put("game_id", "1001");
            args.put("sdk_version", "3.1.0");
            return args;
        }

        @Override
        public Map<String, String> buildingLogItem(LogItem.Builder logItemB) {
            return null;
        }

        @Override
        public Map<String, String> buildingLLHReportArgs() {
            return null;
        }
    };

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set before each test because the install report draws its arguments from this listener.
        AliLogerLocalParmsCenter.getInstance().setLogProcessListener(LISTENER);
    }

    @Test
    public void logerInitBuildsFourClientsAndReportsInstallOnce() throws Exception {
        // A fresh app has no install record, so the first launch sends exactly one report and the
        // repeat at the end sends none.
        assertEquals(1, launch(app));

        assertClient(AliLogerLocalParmsCenter.logInteriorClient, "log-global.aliyuncs.com", "client-sdk");
        assertClient(AliLogerLocalParmsCenter.logInteriorErrorLogClient, "log-global.aliyuncs.com", "client-sdk-errorlog");
        // The per-game and expedited logstores are both client- followed by the game id passed to
        // logerInit.
        assertClient(AliLogerLocalParmsCenter.logCPLogClient, "log-global.aliyuncs.com", "client-1001");
        assertClient(AliLogerLocalParmsCenter.logClientExpedited, "cn-shanghai.log.aliyuncs.com", "client-1001");
        Map<String, String> tags = AliLogerLocalParmsCenter.logCPLogClient.getConfig().getTags();
        assertEquals(app.getPackageName(), tags.get("package_name"));
        assertEquals("android", tags.get("os_type"));
        assertEquals("2.0.5", tags.get("logger_sdk_version"));

        Map<String, String> content = AliLogerLocalParmsCenter.logClientExpedited.getSentLogs().get(0).getContent();
        assertEquals("ad_install_extra_info", content.get("event_name"));
        assertEquals("", content.get("open_id"));
        assertEquals("reportInstall", new JSONObject(content.get("custom_content")).getString("event_name"));
        // The install record goes only to the expedited client, never to the interior one.
        assertEquals(0, AliLogerLocalParmsCenter.logInteriorClient.getSentLogs().size());

        assertEquals(0, launch(app));
    }

    @Test
    public void installReportCarriesTheHostInstallArguments() throws Exception {
        // Called directly, without launch's wait, since only the sent record is read.
        AliLogerLocalParmsCenter.getInstance().logerInit(app, "1001");

        JSONObject custom = new JSONObject(AliLogerLocalParmsCenter.logClientExpedited.getSentLogs().get(0).getContent().get("custom_content"));
        assertEquals("1001", custom.optString("game_id", null));
        assertEquals("3.1.0", custom.optString("sdk_version", null));
    }

    @Test
    public void everyCommonTagReachesTheConfigEvenWhenADeviceValueIsMissing() {
        AliLogerLocalParmsCenter.getInstance().logerInit(app, "1001");

        Map<String, String> tags = AliLogerLocalParmsCenter.logInteriorClient.getConfig().getTags();
        // Every key must be present even where a device value cannot be read, and the check after
        // the loop shows that no such value is stored as null.
        for (String key : Arrays.asList("device_brand", "device_carrier", "device_type", "app_version", "mac_address", "imei", "imsi",
                "game_id", "package_name", "idfa", "idfv", "real_idfa", "seq_id", "google_aid", "os_type", "os_version",
                "os_name", "device_model", "language", "channel_id", "logger_sdk_version", "device_name", "device_memory",
                "cpu_core_number", "cpu_max_freq", "resolution", "density_dpi")) {
            assertTrue(key, tags.containsKey(key));
        }
        assertFalse(tags.containsValue(null));
    }

    @Test
    public void installIsReportedAgainWhenVersionOrChannelChanges() throws Exception {
        assertEquals(1, launch(app));

        // Raising the version code in the package info makes the stored record stale: one report,
        // then none while the version stays the same.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        assertEquals(1, launch(app));
        assertEquals(0, launch(app));

        // A channel id read from assets counts as a change too: a1 is reported once, and then b2
        // is reported again.
        Context channelA = withChannel("channel_id=a1\n");
        assertEquals(1, launch(channelA));
        assertEquals(0, launch(channelA));
        assertEquals(1, launch(withChannel("channel_id=b2\n")));
    }

    @Test
    public void perGameLogsGoToThePerGameClient() throws Exception {
        AliLogerCenter center = AliLogerCenter.getInstance();
        center.logerInit(app, "1001");
        // The security token init comes after logerInit and before the upload; the log then
        // arrives at the per-game client.
        center.loggerSecurityTokenInit(app, "1001", SLSCallbackInfo.fromJson(new JSONObject("{\"accessKeyId\":\"k\",\"project\":\"p\",\"logstore\":\"client-1001\"}")));
        center.upLoadCPLogInfo(new Log());
        assertEquals(1, AliLogerCenter.logCPLogClient.getSentLogs().size());
    }

    /** Starts the logger, waits until the install record is written and tells how many install reports it sent. */
    private static int launch(Context context) throws Exception {
        // The count is read straight after init; the 1-then-0 results show the clients are rebuilt
        // on each init, so it covers only this launch's report.
        AliLogerLocalParmsCenter.getInstance().logerInit(context, "1001");
        int reports = AliLogerLocalParmsCenter.logClientExpedited.getSentLogs().size();
        // Waits up to 500 × 10 ms = 5 s for the install record to be written, so the next launch
        // compares against it; if the record never appears the loop simply ends.
        for (int i = 0; i < 500 && LoggerAppUtils.isReportNeeded(context); i++) {
            Thread.sleep(10);
        }
        return reports;
    }

    private static void assertClient(LogProducerClient client, String endpoint, String logstore) {
        // All four clients share the project hdp-raw-log and the topic common; only the endpoint
        // and logstore differ.
        LogProducerConfig config = client.getConfig();
        assertEquals(endpoint, config.getEndpoint());
        assertEquals("hdp-raw-log", config.getProject());
        assertEquals(logstore, config.getLogstore());
        assertEquals("common", config.getTopic());
    }

    /** The app as a channel build: assets/channel.properties with the given text. */
    private Context withChannel(String properties) throws Exception {
        // A temporary zip with a single assets/channel.properties entry is all the AssetManager
        // needs to open as an asset path.
        File apk = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/channel.properties"));
            zip.write(properties.getBytes("UTF-8"));
            zip.closeEntry();
        }
        final AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // Only getAssets is replaced, so the context keeps the app's package name, package info
        // and preferences while reading the channel file from the zip.
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
