/*
 * Checks the records that AliLogerInteriorManager.uploadInteriorLog hands to the logger clients,
 * read back through getSentLogs. Setup switches the default zone to Asia/Shanghai and initialises
 * AliLogerLocalParmsCenter for game 1001; teardown restores the zone. Ordinary events must reach
 * the interior client with blank ids and an event_time in UTC. Error events must reach the error
 * log client with their text kept as valid JSON, and the time must use ASCII digits even under an
 * Arabic default locale.
 */
package com.galnotra.sdk.logalihelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AliLogerInteriorManagerTest {
    private TimeZone defaultZone;

    @Before
    public void setUp() {
        defaultZone = TimeZone.getDefault();
        // A zone hours away from UTC means a stamp written in local time would fall outside the
        // range checked below.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        AliLogerLocalParmsCenter.getInstance().logerInit(RuntimeEnvironment.getApplication(), "1001");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void interiorLogsGoToTheSdkClientWithUtcTimeAndBlankIds() throws Exception {
        // Cut to whole seconds because event_time has second precision: a record made at
        // 12:00:00.700 parses back as 12:00:00.000, which must not fall before this bound.
        long before = System.currentTimeMillis() / 1000 * 1000;
        AliLogerInteriorManager.getInstance().uploadInteriorLog("init", false);
        HashMap<String, String> login = new HashMap<>();
        login.put("login_type", "3");
        // The map becomes custom_content as a JSON object, which is parsed further down.
        AliLogerInteriorManager.getInstance().uploadInteriorLog("begin_login", login, false);

        List<Log> sent = AliLogerLocalParmsCenter.logInteriorClient.getSentLogs();
        assertEquals(2, sent.size());
        Map<String, String> init = sent.get(0).getContent();
        assertEquals("init", init.get("event_name"));
        assertEquals("", init.get("custom_content"));
        assertEquals("", init.get("open_id"));
        assertEquals("", init.get("role_id"));
        assertEquals("", init.get("server_id"));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long eventTime = utc.parse(init.get("event_time")).getTime();
        assertTrue(eventTime >= before && eventTime <= System.currentTimeMillis());
        Map<String, String> beginLogin = sent.get(1).getContent();
        assertEquals("begin_login", beginLogin.get("event_name"));
        assertEquals("3", new JSONObject(beginLogin.get("custom_content")).getString("login_type"));
        // With the false flag, neither record reaches the error log client.
        assertEquals(0, AliLogerLocalParmsCenter.logInteriorErrorLogClient.getSentLogs().size());
    }

    @Test
    public void eventTimeHasAsciiDigitsUnderAnArabicLocale() {
        Locale locale = Locale.getDefault();
        // Formatting under an Arabic locale may produce Arabic-Indic digits; the pattern below
        // accepts only ASCII 0 to 9.
        Locale.setDefault(new Locale("ar"));
        try {
            AliLogerInteriorManager.getInstance().uploadInteriorLog("init", false);
        } finally {
            Locale.setDefault(locale);
        }
        String time = AliLogerLocalParmsCenter.logInteriorClient.getSentLogs().get(0).getContent().get("event_time");
        assertTrue(time, time.matches("[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}"));
    }

    @Test
    public void errorLogWithQuotesAndLineBreaksStaysReadableJson() throws Exception {
        // The trace holds quotes, a newline and a tab, which must all be escaped for
        // custom_content to parse.
        String trace = "java.lang.IllegalStateException: bad \"state\"\n\tat a.B.c(B.java:1)";
        // The true flag sends the record to the error log client, where the text sits under
        // logInfo.
        AliLogerInteriorManager.getInstance().uploadInteriorLog("report_error_log", trace, true);

        Map<String, String> content = AliLogerLocalParmsCenter.logInteriorErrorLogClient.getSentLogs().get(0).getContent();
        assertEquals("report_error_log", content.get("event_name"));
        assertEquals(trace, new JSONObject(content.get("custom_content")).getString("logInfo"));
    }
}
