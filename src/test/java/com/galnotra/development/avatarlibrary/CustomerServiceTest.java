/*
 * Tests the customer-service screens the way the game reaches them. Each test calls a native entry
 * point through GameHost.callNative, then builds the activity that call started by way of
 * screen(). It reads what the player sees through shown() and text(), and checks the server's side
 * through SupportDesk, keyed by the logged-in uid. launchAndLogIn runs before every test and
 * leaves a launched game, a running server, a finished login, the native "start" entry called, and
 * nativeMark at the end of the native lines so far. stop() clears auto-login, uninitialises the
 * SDK and stops the server.
 */
package com.galnotra.development.avatarlibrary;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.base.customerservice.altenor.ArticleActivity;
import com.galnotra.sdk.base.customerservice.altenor.ConversationActivity;
import com.galnotra.sdk.base.customerservice.altenor.FaqActivity;
import stand.in.llhsdk.NativeCalls;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import stand.in.server.StandInServer;
import stand.in.server.SupportDesk;

/**
 * Customer service through the altenor plug-in, as the game's native code drives it (JniBridge's
 * private static entry points, called by reflection as JNI calls them) and as the player sees it
 * on the plug-in's screens; native code's side is what the llhsdk stand-in got (NativeCalls). A
 * logged-in player; the stand-in server holds the FAQ catalog and the player's ticket.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    /**
     * The launched activity, used as the context and as the activity whose started intents
     * screen() reads.
     */
    private AvatarUnityPlayerActivity game;
    private StandInServer server;
    /**
     * The appuid from OnLoginFinish; SupportDesk.reply and SupportDesk.events take it to pick the
     * player's ticket.
     */
    private long uid;

    @Before
    public void launchAndLogIn() throws Exception {
        // launch() starts the SDK host, then the launcher activity, and idles the main looper.
        game = GameHost.launch().get();
        // Listens on the port taken from SdkConstants.Server.
        server = StandInServer.start(SdkConstants.Server.getPort());
        // The device id is set before startLogin, so the login runs with a known Android id.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "c5d6e7f8a9b0c1d2");
        LoginHost.setUnityObject("LoginManager");
        // The count of Unity messages before the login, handed to awaitMessage as where to start
        // looking for OnLoginFinish.
        int before = UnityPlayer.sentMessages().size();
        LoginHost.startLogin();
        // OnLoginFinish carries a JSON account; only its appuid is kept.
        uid = new JSONObject(LoginHost.awaitMessage("OnLoginFinish", before)).getLong("appuid");
        GameHost.callNative("start");
        // Taken after "start", so nativeGot in a test ignores the native lines written during
        // launch and login.
        nativeMark = NativeCalls.calls().length();
    }

    /** The player logs out and the process ends: the SDK's main side stops (with the plug-in). */
    @After
    public void stop() {
        LilithSDK.getInstance().clearAutoLogin();
        LilithSDK.getInstance().unInit();
        server.stop();
    }

    @Test
    public void faqShowsTheServersCatalogArticlesAndSearch() throws Exception {
        // The language is set before openFaq, so the catalog is read for en-US.
        GameHost.callNative("setLanguage", "en-US");
        Activity faq = openFaq();
        ListView list = faq.findViewById(R.id.lilith_sdk_cs_faq_list);
        // The categories come from the server after the screen is built, so this polls until the
        // adapter holds exactly these two.
        LoginHost.await("the categories", () -> shown(list).equals(asList("Account", "Payments")));
        // Position 1 is "Payments". Clicking it replaces the categories with that category's
        // articles in the same ListView.
        list.performItemClick(null, 1, 1);
        assertEquals(asList("Missing purchase"), shown(list));
        // Position 0 is the only article. Clicking it starts ArticleActivity, which screen()
        // checks and builds.
        list.performItemClick(null, 0, 0);
        Activity article = screen(faq, ArticleActivity.class);
        assertEquals("Missing purchase", text(article, R.id.lilith_sdk_cs_article_title));
        assertEquals("Write to us with the order and we will deliver it.", text(article, R.id.lilith_sdk_cs_article_content));

        // Back steps the list back to the categories.
        faq.onBackPressed();
        assertEquals(asList("Account", "Payments"), shown(list));
        ((EditText) faq.findViewById(R.id.lilith_sdk_cs_faq_search)).setText("reset");
        faq.findViewById(R.id.lilith_sdk_cs_faq_search_button).performClick();
        // The hit's title does not contain "reset", so the search matches more than titles.
        assertEquals(asList("Forgot password"), shown(list));
    }

    @Test
    public void storedFaqShowsWhenTheCatalogCannotBeFetched() throws Exception {
        GameHost.callNative("setLanguage", "en-US");
        ListView list = openFaq().findViewById(R.id.lilith_sdk_cs_faq_list);
        // Waiting for both categories means the fetch has finished before the server goes down.
        LoginHost.await("the categories", () -> shown(list).size() == 2);
        server.stop();
        // The second openFaq cannot reach the server, so the list it shows is the copy kept from
        // the first fetch.
        Activity faq = openFaq();
        ListView stored = faq.findViewById(R.id.lilith_sdk_cs_faq_list);
        assertEquals(asList("Account", "Payments"), shown(stored));
        // The first click opens category 0 ("Account"). The second click opens that category's
        // first article.
        stored.performItemClick(null, 0, 0);
        stored.performItemClick(null, 0, 0);
        assertEquals("Open the login screen and tap Reset password.",
                text(screen(faq, ArticleActivity.class), R.id.lilith_sdk_cs_article_content));
        // Restarted so that the field holds a live server again for stop()'s server.stop().
        server = StandInServer.start(SdkConstants.Server.getPort());
    }

    @Test
    public void faqFallsBackToTheNearestStoredLocale() throws Exception {
        // Traditional Chinese is not stored: the Simplified Chinese articles are the nearest
        GameHost.callNative("setLanguage", "zh-TW");
        Activity faq = openFaq();
        ListView list = faq.findViewById(R.id.lilith_sdk_cs_faq_list);
        LoginHost.await("the categories", () -> shown(list).equals(asList("账号", "支付")));
        list.performItemClick(null, 0, 0);
        // Category 0, then article 0, as in the stored-FAQ test.
        list.performItemClick(null, 0, 0);
        assertEquals("在登录界面点击重置密码。", text(screen(faq, ArticleActivity.class), R.id.lilith_sdk_cs_article_content));
        // no French: English
        GameHost.callNative("setLanguage", "fr-FR");
        // Asserted without waiting, so the English list must already be in the adapter once
        // screen() has set up and idled.
        assertEquals(asList("Account", "Payments"), shown(openFaq().findViewById(R.id.lilith_sdk_cs_faq_list)));
    }

    @Test
    public void playerWritesAndSendsAnImageAndSeesSupportsReply() throws Exception {
        Activity chat = openConversation();
        ListView list = chat.findViewById(R.id.lilith_sdk_cs_conversation_list);
        write(chat, "My chest did not open");
        // Items read as "Me: " plus the text for the player's own messages.
        LoginHost.await("the sent message", () -> shown(list).equals(asList("Me: My chest did not open")));

        chat.findViewById(R.id.lilith_sdk_cs_conversation_attach).performClick();
        // The attach button starts a picker for a result; its intent is taken so the result can be
        // answered to it.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Three bytes are served at the image Uri. Check 149 looks for this count as "size":3.
        shadowOf(chat.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // An image item reads "Me: [image]" after the text message.
        LoginHost.await("the sent image", () -> shown(list).equals(asList("Me: My chest did not open", "Me: [image]")));
        // The reply is made on the server's side for this player's ticket.
        SupportDesk.reply(server, uid, "We are on it");
        LoginHost.await("the reply", () -> shown(list).equals(
                asList("Me: My chest did not open", "Me: [image]", "Support: We are on it")));
        assertEquals("Ticket: ongoing", text(chat, R.id.lilith_sdk_cs_conversation_status));
        // Event 0 is the text message and event 1 is the image.
        assertTrue(SupportDesk.events(server, uid).get(1).contains("\"size\":3"));
    }

    @Test
    public void unreadRepliesReachNativeCodeUntilTheConversationIsShown() throws Exception {
        SupportDesk.reply(server, uid, "Your gems have arrived");
        // The reply reaches native code as callCSUnreadMsg with sum=1, written after nativeMark.
        LoginHost.await("callCSUnreadMsg 1", () -> nativeGot("callCSUnreadMsg sum=1"));
        assertEquals(1, GameHost.callNative("getUnreadMsgCount"));
        // The mark is moved past the sum=1 line, so check 161 only sees lines written after it.
        nativeMark = NativeCalls.calls().length();

        Activity chat = openConversation();
        assertEquals(asList("Support: Your gems have arrived"), shown(chat.findViewById(R.id.lilith_sdk_cs_conversation_list)));
        // Asserted without waiting: showing the conversation writes sum=0 by the time screen()
        // returns.
        assertTrue(nativeGot("callCSUnreadMsg sum=0"));
        assertEquals(0, GameHost.callNative("getUnreadMsgCount"));
    }

    @Test
    public void abnormalOrderDialogOpensTheConversationAboutTheOrder() throws Exception {
        // the SDK side's pay error (-43) tells the main side so
        game.sendBroadcast(new Intent(SdkConstants.Broadcast.getAction(game)).putExtra("type", 18));
        // Running the looper delivers the broadcast, and an alert dialog is shown.
        GameHost.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's click starts ConversationActivity, which this idle lets run.
        GameHost.idle();
        Activity chat = screen(game, ConversationActivity.class);
        write(chat, "Paid but got nothing");
        LoginHost.await("the message on the ticket", () -> SupportDesk.events(server, uid).size() == 1);
        // The first event on the ticket carries "order_abnormity".
        assertTrue(SupportDesk.events(server, uid).get(0).contains("order_abnormity"));
    }

    @Test
    public void extraInfoTravelsWithThePlayersMessages() throws Exception {
        Bundle info = new Bundle();
        info.putString("role_name", "Aria");
        // The saved Bundle, the conversation's extra JSON and its tags all end up in one "extra"
        // object.
        LilithSDK.getInstance().saveExtraInfo(info);
        Activity chat = openConversation("{\"server_id\":\"s7\"}", new String[]{"vip"});
        write(chat, "Hello");
        LoginHost.await("the message on the ticket", () -> SupportDesk.events(server, uid).size() == 1);
        // "extra" is a JSON string inside the event's JSON, so it is parsed twice.
        JSONObject extra = new JSONObject(new JSONObject(SupportDesk.events(server, uid).get(0)).getString("extra"));
        assertEquals("Aria", extra.getString("role_name"));
        assertEquals("s7", extra.getString("server_id"));
        assertEquals("vip", extra.getJSONArray("tags").getString(0));
    }

    @Test
    public void messageWrittenOfflineIsSentWhenTheNetworkIsBack() throws Exception {
        ConnectivityManager network = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored at check 207.
        NetworkInfo online = network.getActiveNetworkInfo();
        Activity chat = openConversation();
        ListView list = chat.findViewById(R.id.lilith_sdk_cs_conversation_list);
        // the ticket is read first (events stored for an earlier ticket go)
        LoginHost.await("the ticket read", () -> shown(list).isEmpty());
        // With no active network the device counts as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        write(chat, "Anyone there?");
        // The sleep gives a send attempt time to run before the looper is idled. The message is
        // still "(sending)" and the server has no event.
        Thread.sleep(500);
        GameHost.idle();
        assertEquals(asList("Me: Anyone there? (sending)"), shown(list));
        assertEquals(0, SupportDesk.events(server, uid).size());

        shadowOf(network).setActiveNetworkInfo(online);
        // Restoring the network alone is not announced, so CONNECTIVITY_ACTION is broadcast to
        // make the pending message go out.
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        LoginHost.await("the sent message", () -> shown(list).equals(asList("Me: Anyone there?")));
        assertEquals(1, SupportDesk.events(server, uid).size());
    }

    /** Where the native lines of the current step start. */
    private static int nativeMark;

    /**
     * This searches from nativeMark for the whole line, prefix and newline included. For example,
     * "callCSUnreadMsg sum=1" matches "llhsdk: callCSUnreadMsg sum=1\n" but not a "sum=10" line.
     */
    private static boolean nativeGot(String line) {
        return NativeCalls.calls().indexOf("llhsdk: " + line + "\n", nativeMark) >= 0;
    }

    private Activity openFaq() throws Exception {
        // callNative picks the entry by name and argument count, so the two nulls select the
        // two-parameter customerServiceFAQ.
        GameHost.callNative("customerServiceFAQ", null, null);
        return screen(game, FaqActivity.class);
    }

    private Activity openConversation() throws Exception {
        // No extra JSON and no tags.
        return openConversation(null, null);
    }

    private Activity openConversation(String extra, String[] tags) throws Exception {
        GameHost.callNative("customerServiceConversation", extra, tags);
        return screen(game, ConversationActivity.class);
    }

    /** The OS starts the screen the call asked for. */
    private static Activity screen(Activity from, Class<? extends Activity> screen) {
        // getNextStartedActivity takes the started intents one by one in order, so each screen()
        // call consumes the next launch.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Robolectric does not start the activity by itself. It is built from the same intent and
        // run through create, start and resume.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        GameHost.idle();
        return activity;
    }

    private static void write(Activity chat, String message) {
        ((EditText) chat.findViewById(R.id.lilith_sdk_cs_conversation_input)).setText(message);
        // Sends what was set in the input field.
        chat.findViewById(R.id.lilith_sdk_cs_conversation_send).performClick();
    }

    /**
     * The item texts in adapter order.
     */
    private static List<String> shown(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // String.valueOf means the adapter items' toString is what the tests compare; a null
            // item becomes "null".
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    private static String text(Activity screen, int id) {
        // Trimmed, so whitespace around the shown text does not affect the assertions.
        return ((TextView) screen.findViewById(id)).getText().toString().trim();
    }
}
