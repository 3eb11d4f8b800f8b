/*
 * Robolectric tests that run the app's login and home flows against a local Backend seeded from a
 * JSON file per test. start() writes the seed (the users in MER, twelve messages, two banners and
 * an app object), starts the backend, can point the app's stored server address at it, and clears
 * any earlier key and session. Most tests then log in through LoginActivity2, follow each started
 * activity with TestSupport.next, and wait on the UI or on SharedPreferences with
 * TestSupport.idleUntil. Expected figures are often fetched from the backend through call() and
 * post(), which send the stored token and merchant number, so the screens are compared with what
 * the server reports. tearDown stops the backend after every test.
 */
package com.albeza.albeza_shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.activity.ClerkActivity;
import com.albeza.albeza_shop.activity.ClerkManageActivity;
import com.albeza.albeza_shop.activity.HomeActivity;
import com.albeza.albeza_shop.activity.LoginActivity2;
import com.albeza.albeza_shop.activity.MessageActivity;
import com.albeza.albeza_shop.activity.MoreActivity;
import com.albeza.albeza_shop.activity.SetupActivity;
import com.albeza.albeza_shop.activity.TestUpdateIPAct;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.fragment.LifeHtmlFragment;
import com.albeza.albeza_shop.fragment.ShopFragment;
import com.albeza.albeza_shop.fragment.ShopFragment2;
import com.albeza.albeza_shop.model.MerMessage;
import com.albeza.albeza_shop.model.ShopInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.view.ScrollGridView;
import com.albeza.shop_library.view.LabelEditText;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import backend.Backend;
import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J2 log in, J5 server switch, J14 home, J13 log out, J26 messages, J27 help, J33 life tab, J36 chat, J37 grid pages, staff management, user agreement. */
@RunWith(RobolectricTestRunner.class)
public class LoginHomeTest {
    /**
     * The one password that every seeded user has.
     */
    private static final String PWD = "abc12345";
    /**
     * Three user objects spliced into the seed's users array. The first two share one merchant
     * entity and only the second carries manage, which the tests show logs in to ClerkActivity.
     * The third is its own merchant with showMyCard 1 and showSuperPush 0, which the tests show
     * gets ShopFragment2 and no super-push tab.
     */
    private static final String MER = "{\"user_id\":\"100001\",\"mobilephone\":\"13800138000\",\"password\":\"abc12345\",\"user_name\":\"张三\","
            + "\"merchantName\":\"演示便利店\",\"entity_id\":\"M100000000001\",\"merStatus\":\"4\",\"showMyCard\":\"0\"},"
            + "{\"user_id\":\"100002\",\"mobilephone\":\"13800138001\",\"password\":\"abc12345\",\"user_name\":\"李四\",\"manage\":\"2\","
            + "\"merchantName\":\"演示便利店\",\"entity_id\":\"M100000000001\",\"merStatus\":\"4\",\"showMyCard\":\"0\"},"
            + "{\"user_id\":\"100003\",\"mobilephone\":\"13900139000\",\"password\":\"abc12345\",\"merchantName\":\"卡片商户\","
            + "\"entity_id\":\"M100000000003\",\"merStatus\":\"4\",\"showMyCard\":\"1\",\"showSuperPush\":\"0\"}";
    private Backend backend;

    /** A backend with two merchants, a clerk, 12 notices (the first linked) and two banners; app = the "app" seed object. */
    private void start(String app, boolean pointAppAtIt) throws Exception {
        StringBuilder msgs = new StringBuilder("{\"title\":\"消息1\",\"content\":\"<p>内容1</p>\",\"link\":\"explanation\"}");
        // Messages 2 to 12 carry no link, so only the first is linked;
        // messagesPageThroughAndOpenLinkedOne relies on this when it looks for an unlinked item.
        for (int i = 2; i <= 12; i++) msgs.append(",{\"title\":\"消息").append(i).append("\",\"content\":\"<p>内容").append(i).append("</p>\"}");
        // Each start() call writes a new temp file, so each test gets its own seed.
        File seed = File.createTempFile("seed", ".json");
        Files.write(seed.toPath(), ("{\"users\":[" + MER + "],\"messages\":[" + msgs + "],\"banners\":["
                + "{\"banner_name\":\"A\",\"banner_attachment\":\"\",\"banner_link\":\"explanation\"},"
                + "{\"banner_name\":\"B\",\"banner_attachment\":\"\",\"banner_link\":\"explanation\"}],\"app\":" + app + "}").getBytes("UTF-8"));
        backend = new Backend(0, seed.getPath());
        backend.start();
        if (pointAppAtIt) {
            // change_key 1 together with core_url makes the app call this backend; commit writes
            // synchronously, so the screens built next already see it.
            prefs().edit().putInt("change_key", 1).putString("core_url", backend.baseUrl()).commit();
        }
        // Cleared so that neither a login key from an earlier test nor a stored session reaches
        // this one.
        MyApplication.publicKey = null;
        UserData.removeUserInfo();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("albeza_shop", Context.MODE_PRIVATE);
    }

    /** The login screen, with the permissions it asks for already granted. */
    private static LoginActivity2 loginScreen() throws InterruptedException {
        return loginController().get();
    }

    private static ActivityController<LoginActivity2> loginController() throws InterruptedException {
        // Granted before the activity is built, so the screen's permission checks pass and it goes
        // straight on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH);
        ActivityController<LoginActivity2> screen = Robolectric.buildActivity(LoginActivity2.class).setup().visible();
        // Waits through TestSupport.awaitLoginKey before handing the screen over, so callers can
        // type and log in straight away.
        TestSupport.awaitLoginKey();
        return screen;
    }

    private static void typeAndLogin(LoginActivity2 login, String phone, String pwd) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        // Returns at once; callers wait for the outcome with TestSupport.next or toast().
        login.findViewById(R.id.btn_login).performClick();
    }

    private HomeActivity home() throws Exception {
        LoginActivity2 login = loginScreen();
        typeAndLogin(login, "13800138000", PWD);
        // The first seeded merchant's login must start the next activity, which TestSupport.next
        // returns as HomeActivity.
        return TestSupport.next(login);
    }

    /** The first TextView under root whose text is (exact) or contains the given text. */
    private static View find(View root, String text, boolean exact) {
        // Unlike withText in DeviceTest, visibility is not checked and a substring match can be
        // asked for; the search is depth-first in child order.
        if (root instanceof TextView) {
            String t = ((TextView) root).getText().toString();
            if (exact ? t.equals(text) : t.contains(text)) return root;
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text, exact);
                if (v != null) return v;
            }
        return null;
    }

    private static String toast(String want) throws InterruptedException {
        // Waits for exactly that text to be the latest toast, then returns it for the caller's
        // assertEquals.
        TestSupport.idleUntil(() -> want.equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }

    /** Posts a form to the backend as the logged-in app user. */
    private JsonObject call(String path, String... kv) throws Exception {
        return new JsonParser().parse(post(path, kv)).getAsJsonObject();
    }

    private String post(String path, String... kv) throws Exception {
        // Every form starts with the stored token and merchant number, so call() and post() only
        // work after a login has saved them.
        StringBuilder form = new StringBuilder("token=" + UserData.getUserDataInSP().getToken()
                + "&merchantNo=" + UserData.getUserDataInSP().getMerchantNo());
        // The arguments come as key, value pairs and only the values are URL-encoded, so
        // ("source", "2") adds &source=2.
        for (int i = 0; i < kv.length; i += 2) form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStreamWriter w = new OutputStreamWriter(c.getOutputStream(), "UTF-8")) {
            w.write(form.toString());
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            StringBuilder out = new StringBuilder();
            char[] buf = new char[4096];
            // read returns -1 at the end of the stream, which ends the loop; each chunk of up to
            // 4096 chars is appended as it is read.
            for (int n; (n = in.read(buf)) > 0; ) out.append(buf, 0, n);
            return out.toString();
        }
    }

    /** With every message seen, the title's message entry shows the "no new messages" icon. */
    private static void assertMessageEntry(HomeActivity home, String phone) throws InterruptedException {
        TextView entry = home.findViewById(R.id.title_bar).findViewById(R.id.tv_right);
        // The last-seen count reaches 12 once the app has counted all twelve seeded messages; only
        // then is the icon checked.
        TestSupport.idleUntil(() -> prefs().getInt("key_totalelenments_last" + phone, 0) == 12);
        // The icon is the left compound drawable, identified by the resource it was made from.
        assertEquals(R.drawable.news_img, shadowOf(entry.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void serverSwitchFromLoginPasswordThenLogIn() throws Exception {
        start("{}", false);
        // change_key 0 and an address other than the backend's, so the later login can reach the
        // backend only if the switch below takes effect.
        prefs().edit().putInt("change_key", 0).putString("core_url", "http://127.0.0.1:1/core2/").commit();
        LoginActivity2 login = loginScreen();
        ((EditText) login.findViewById(R.id.et_pwd)).setText("#*apptype*#");
        // Typing that text into the password field opens the server switch screen with no click,
        // and the field is cleared, as the next line asserts.
        TestUpdateIPAct sw = TestSupport.next(login);
        assertEquals("", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
        sw.findViewById(R.id.rb_test).performClick();
        ((EditText) sw.findViewById(R.id.et_core_url)).setText(backend.baseUrl());
        sw.findViewById(R.id.btn_save).performClick();
        assertTrue(sw.isFinishing());
        assertEquals(1, prefs().getInt("change_key", -1));
        assertEquals(backend.baseUrl(), prefs().getString("core_url", ""));
        // The constant keeps its https address; the switch changes only the stored preferences.
        assertTrue(ApiUtil.API_HOST_URL.startsWith("https://"));

        typeAndLogin(login, "13800138000", PWD);
        assertTrue(TestSupport.next(login) instanceof HomeActivity);
    }

    @Test
    public void logInRefusedWithWrongPasswordThenAccepted() throws Exception {
        start("{}", true);
        LoginActivity2 login = loginScreen();
        typeAndLogin(login, "13800138000", "wrong123");
        assertEquals("账号或密码错误", toast("账号或密码错误"));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A missing token counts as empty, so either null or "" passes.
        assertEquals("", UserData.getUserDataInSP().getToken() == null ? "" : UserData.getUserDataInSP().getToken());
        // the common parameters name this client's platform: 1 is android
        assertEquals("1", ApiUtil.getParams().get("mbsc_phoneOS"));

        typeAndLogin(login, "13800138000", PWD);
        HomeActivity home = TestSupport.next(login);
        assertTrue(login.isFinishing());
        assertEquals("M100000000001", UserData.getUserDataInSP().getMerchantNo());
        assertFalse(UserData.getUserDataInSP().getToken().isEmpty());
        // The customerkey flag must be set after a successful login;
        // leavingTheLoginScreenBeforeTheServiceEntryAnswersIsQuiet waits on the same flag.
        assertTrue(prefs().getBoolean("customerkey", false));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(ShopFragment.class.getName()));
    }

    @Test
    public void clerkGoesToClerkHomeAndCardMerchantToShopPage2() throws Exception {
        start("{}", true);
        LoginActivity2 login = loginScreen();
        typeAndLogin(login, "13800138001", PWD);
        assertTrue(TestSupport.next(login) instanceof ClerkActivity);

        // Presets the third user's stored message count to the 12 seeded, so after login every
        // message counts as seen and assertMessageEntry expects the no-new-messages icon.
        prefs().edit().putInt("key_totalelenments13900139000", 12).commit();
        login = loginScreen();
        typeAndLogin(login, "13900139000", PWD);
        HomeActivity home = TestSupport.next(login);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(ShopFragment2.class.getName()));
        assertEquals(View.GONE, home.findViewById(R.id.rb_super_push).getVisibility());
        assertMessageEntry(home, "13900139000");
        // The online-service entry in the title bar opens the chat screen with the logged-in
        // merchant's entity as custId.
        find(home.findViewById(R.id.title_bar), "在线客服", true).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(SessionDetailsActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("M100000000003", chat.getStringExtra("custId"));
    }

    @Test
    public void newerVersionShowsUpdateDialogOnLoginScreen() throws Exception {
        // Version 99.0 in the app seed object makes the login screen show the update dialog with
        // the seeded description.
        start("{\"version\":\"99.0\",\"verDesc\":\"新版本说明\"}", true);
        loginScreen();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(find(d.getWindow().getDecorView(), "新版本说明", false));
        // the forced update's download loses the network: its progress closes
        backend.stop();
        d.findViewById(R.id.submit).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestSupport.idleUntil(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
    }

    @Test
    public void leavingTheLoginScreenBeforeTheServiceEntryAnswersIsQuiet() throws Exception {
        start("{}", true);
        // Set directly from the backend before the screen is built.
        MyApplication.publicKey = backend.loginPubkey();
        ActivityController<LoginActivity2> screen = loginController();
        typeAndLogin(screen.get(), "13800138000", PWD);
        // the login answer arrives, then the user leaves while the service-entry request is out
        for (int i = 0; i < 1000 && TextUtils.isEmpty(UserData.getUserDataInSP().getToken()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(10);
        }
        screen.get().finish();
        // The activity is taken all the way to destroyed; the test passes only if customerkey
        // still gets set and the dead screen starts no activity.
        screen.pause().stop().destroy();
        TestSupport.idleUntil(() -> prefs().getBoolean("customerkey", false));
        assertTrue(prefs().getBoolean("customerkey", false));
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void homeShowsServerFiguresInItsTabs() throws Exception {
        start("{}", true);
        HomeActivity first = home();
        // A gather code for source 2, a 50.00 payment with it and a coupon sign-in are all sent
        // straight to the backend, so the next home screen has figures to show.
        String code = call("gather/getGatherCode", "source", "2").getAsJsonObject("body").get("gatherCode").getAsString();
        post("gather/gatherPay", "gatherCode", code, "amount", "50.00", "payType", "3");
        call("coupon/sign");
        // The first home screen is finished and a second login builds a new one, which loads the
        // figures after the payment.
        first.finish();
        HomeActivity home = home();
        JsonObject index = call("store/queryIndexInfo").getAsJsonObject("body");
        TextView today = home.findViewById(R.id.tv_today_receive);
        TestSupport.idleUntil(() -> "50.00".equals(today.getText().toString()));
        assertEquals("50.00", today.getText().toString());
        // The expected figure is whatever the backend's index call returns, not a fixed number.
        assertEquals(index.get("serviceNum").getAsString(), ((TextView) home.findViewById(R.id.tv_no_settle)).getText().toString());
        TextView bonus = home.findViewById(R.id.tv_super_rebate_amount);
        // After the 50.00 payment the bonus figure must read 0.50.
        TestSupport.idleUntil(() -> "0.50".equals(bonus.getText().toString()));
        assertEquals("0.50", bonus.getText().toString());
        assertNotNull(find(home.findViewById(R.id.title_bar), "演示便利店", true));
        ViewGroup banner = home.findViewById(R.id.shop_rl_banner);
        TestSupport.idleUntil(() -> banner.getChildCount() > 0);
        // Two pages, one for each seeded banner; the ViewPager is the first child of the banner's
        // first child.
        assertEquals(2, ((ViewPager) ((ViewGroup) banner.getChildAt(0)).getChildAt(0)).getAdapter().getCount());
        assertEquals(View.GONE, home.findViewById(R.id.shop_super_collection_tv).getVisibility());

        home.findViewById(R.id.rb_my).performClick();
        String balance = call("collectionRecord/selectAccountBalance").getAsJsonObject("body").get("balance").getAsString();
        // The balance row must show the backend's balance followed by the yuan character.
        TestSupport.idleUntil(() -> find(home.findViewById(R.id.hv_balance), balance + "元", true) != null);
        assertNotNull(find(home.findViewById(R.id.hv_balance), balance + "元", true));

        home.findViewById(R.id.rb_life).performClick();
        TestSupport.idleUntil(() -> home.findViewById(R.id.webView) != null
                && shadowOf((WebView) home.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        // The life tab's page URL carries the amount taken, here amount=50.00.
        assertTrue(shadowOf((WebView) home.findViewById(R.id.webView)).getLastLoadedUrl().contains("amount=50.00"));
    }

    /** J26: a load-more of messages that fails on the network ends its loading and is asked for again by the next one. */
    @Test
    public void messagesLoadMoreAfterNetworkFailure() throws Exception {
        start("{}", true);
        home();
        MessageActivity msg = Robolectric.buildActivity(MessageActivity.class).setup().visible().get();
        ListView list = msg.findViewById(R.id.listView);
        SwipeRefreshLayout swipe = msg.findViewById(R.id.id_swipe_ly);
        // The first page holds 10 of the 12 messages.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 10);
        // Puts the layout into its loading state, as a pull-up would, so the test can see whether
        // the failed load clears it.
        swipe.setLoading(true);
        // TestSupport.failOnNetwork runs onLoad while network calls to the backend fail;
        // afterwards loading must be off, so the next call is not held up.
        TestSupport.failOnNetwork(backend, msg::onLoad);
        assertFalse(swipe.isLoading());
        // A second load, with the network back, must bring in the other two messages.
        msg.onLoad();
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals(12, list.getAdapter().getCount());
    }

    /** J14: returning to the shop page keeps one banner; scan-to-pay on both shop pages carries the server's settlement type. */
    @Test
    public void shopBannerStaysSingleAndScanPayCarriesSettlement() throws Exception {
        start("{}", true);
        LoginActivity2 login = loginScreen();
        typeAndLogin(login, "13800138000", PWD);
        TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Built from the intent that the login started, not through TestSupport.next, so the
        // controller is kept for pause and resume.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().visible();
        HomeActivity home = c.get();
        ViewGroup banner = home.findViewById(R.id.shop_rl_banner);
        TestSupport.idleUntil(() -> banner.getChildCount() > 0);
        // Keeps the banner view shown first, so the wait below can tell when resume has put in a
        // new one.
        View shown = banner.getChildAt(0);
        c.pause().resume();
        // Waits until the last child is no longer the first banner; exactly one child must then
        // remain, so resume replaces the banner rather than adding a second.
        TestSupport.idleUntil(() -> banner.getChildAt(banner.getChildCount() - 1) != shown);
        assertEquals(1, banner.getChildCount());

        home.findViewById(R.id.shop_sweep_collection_tv).performClick();
        assertScanPaySettlement(home);

        LoginActivity2 card = loginScreen();
        typeAndLogin(card, "13900139000", PWD);
        // Position 1 of the card merchant's shop grid, clicked next, is taken as its scan-to-pay
        // item.
        HomeActivity home2 = TestSupport.next(card);
        ((GridView) home2.findViewById(R.id.gv_shop)).performItemClick(null, 1, 1);
        assertScanPaySettlement(home2);
    }

    private void assertScanPaySettlement(HomeActivity home) throws Exception {
        // The expected settlement type comes from the backend's gather code call with source 3.
        String settle = call("gather/getGatherCode", "source", "3").getAsJsonObject("body").get("settleMent").getAsString();
        Intent[] scan = new Intent[1];
        // Waits for the screen to start its next activity and keeps that intent in the array the
        // lambda writes.
        TestSupport.idleUntil(() -> (scan[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(WebViewActivity.class.getName(), scan[0].getComponent().getClassName());
        // The & on both sides forces a whole-parameter match, so a settle of 1 would not match
        // &settleMent=12&; the URL itself serves as the failure message.
        assertTrue(scan[0].getStringExtra("url"), scan[0].getStringExtra("url").contains("&settleMent=" + settle + "&"));
    }

    /** J33: an empty answer to the life tab's service request leaves the page up and closes its progress dialog. */
    @Test
    public void lifeTabSurvivesAnEmptyServiceReply() throws Exception {
        // The stored server address is left as it is; the empty answers come from the server that
        // TestSupport.emptyReplies returns.
        start("{}", false);
        HttpServer empty = TestSupport.emptyReplies();
        try {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
            // A plain FragmentActivity hosts the fragment alone; commitNow attaches it at once, so
            // its progress dialog is the latest one shown.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LifeHtmlFragment()).commitNow();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            TestSupport.idleUntil(() -> !progress.isShowing());
            assertFalse(progress.isShowing());
        } finally {
            // Stopped with no delay in finally, so a failing assertion does not leave the server
            // running.
            empty.stop(0);
        }
    }

    @Test
    public void messagesPageThroughAndOpenLinkedOne() throws Exception {
        start("{}", true);
        HomeActivity home = home();
        String phone = "13800138000";
        // Waits until the home screen has stored all 12 messages as the last total before the list
        // is opened.
        TestSupport.idleUntil(() -> prefs().getInt("key_totalelenments_last" + phone, 0) == 12);
        assertEquals(12, prefs().getInt("key_totalelenments_last" + phone, 0));
        ShopFragment shop = (ShopFragment) home.getSupportFragmentManager().findFragmentByTag(ShopFragment.class.getName());
        // The right-hand view in the shop fragment's title opens the messages screen.
        shop.getView().findViewById(R.id.tv_right).performClick();
        MessageActivity msg = TestSupport.next(home);
        ListView list = msg.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 10);
        assertEquals(10, list.getAdapter().getCount());
        msg.onLoadMore();
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals(12, list.getAdapter().getCount());
        // Loading the second page stores 12 as this user's count.
        assertEquals(12, prefs().getInt("key_totalelenments" + phone, 0));
        msg.onLoadMore();
        // Checked without waiting, so the last-page toast must come at once.
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());

        // Finds the first message with a link; the seed links the first one, so the loop ends.
        int linked = 0;
        while (((MerMessage.Content) list.getAdapter().getItem(linked)).getLink().isEmpty()) linked++;
        // If the linked message is at 0 then item 1 is unlinked, otherwise item 0 is; clicking an
        // unlinked message must start nothing.
        list.performItemClick(null, linked == 0 ? 1 : 0, 0);
        assertNull(shadowOf(msg).getNextStartedActivity());
        list.performItemClick(null, linked, 0);
        Intent web = shadowOf(msg).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The link "explanation" is resolved against the backend's base URL.
        assertEquals(backend.baseUrl() + "explanation", web.getStringExtra("url"));
    }

    @Test
    public void helpCenterChatAndGridPagesOpen() throws Exception {
        start("{}", true);
        // Presets the stored count to the 12 seeded messages, so the entry checked next shows no
        // new messages.
        prefs().edit().putInt("key_totalelenments13800138000", 12).commit();
        HomeActivity home = home();
        assertMessageEntry(home, "13800138000");
        // It is the parent container of the online-service text that gets clicked, not the text
        // itself.
        View title = home.findViewById(R.id.title_bar);
        ((View) find(title, "在线客服", true).getParent()).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(SessionDetailsActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("M100000000001", chat.getStringExtra("custId"));

        GridView grid = (ScrollGridView) home.findViewById(R.id.gv_shop);
        // Scans every grid item by name and clicks each one that matches.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if ("成为盟主".equals(((ShopInfo) grid.getAdapter().getItem(i)).getName()))
                grid.performItemClick(null, i, 0);
        Intent ally = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), ally.getComponent().getClassName());
        assertTrue(ally.getStringExtra("url").contains("merchant/toMyAlly?merchantNo=M100000000001"));

        home.findViewById(R.id.rb_my).performClick();
        // The views of the my tab appear only after the click is handled, so the test waits for
        // them.
        TestSupport.idleUntil(() -> home.findViewById(R.id.hv_help_center) != null);
        home.findViewById(R.id.hv_help_center).performClick();
        WebViewActivity help = TestSupport.next(home);
        assertEquals(backend.baseUrl() + "explanation", shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
        assertNotNull(find(help.findViewById(R.id.title_bar), "帮助中心", true));
    }

    @Test
    public void staffManagementListsAddsAndDeletesClerks() throws Exception {
        start("{}", true);
        HomeActivity home = home();
        home.findViewById(R.id.rb_my).performClick();
        TestSupport.idleUntil(() -> home.findViewById(R.id.hv_clerk_manage) != null);
        home.findViewById(R.id.hv_clerk_manage).performClick();
        ClerkManageActivity staff = TestSupport.next(home);
        ListView list = staff.findViewById(R.id.lv_clerk);
        // At first only the seeded clerk is listed; each entry is the name and phone joined by
        // four spaces.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("李四    13800138001", list.getAdapter().getItem(0));
        ((LabelEditText) staff.findViewById(R.id.et_name)).setEditContent("王五");
        ((LabelEditText) staff.findViewById(R.id.et_phone)).setEditContent("13700137000");
        ((LabelEditText) staff.findViewById(R.id.et_pwd)).setEditContent("wang1234");
        staff.findViewById(R.id.btn_add).performClick();
        // The new clerk is appended after the existing one.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("王五    13700137000", list.getAdapter().getItem(1));
        // Long-clicking position 0 asks for confirmation; confirming deletes the seeded clerk and
        // leaves the new one at 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定", true).performClick();
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("王五    13700137000", list.getAdapter().getItem(0));
        // the new clerk logs in to the clerk's home
        LoginActivity2 login = loginScreen();
        typeAndLogin(login, "13700137000", "wang1234");
        assertTrue(TestSupport.next(login) instanceof ClerkActivity);
    }

    @Test
    public void agreementFromLoginAndMoreShowsTheServedPage() throws Exception {
        start("{}", true);
        LoginActivity2 login = loginScreen();
        login.findViewById(R.id.tv_xy).performClick();
        // The agreement link on the login screen and the one under More must both open the same
        // served page.
        assertAgreement(TestSupport.next(login));
        HomeActivity home = home();
        home.findViewById(R.id.rb_my).performClick();
        TestSupport.idleUntil(() -> home.findViewById(R.id.hv_more) != null);
        home.findViewById(R.id.hv_more).performClick();
        MoreActivity more = TestSupport.next(home);
        more.findViewById(R.id.hv_agreement).performClick();
        assertAgreement(TestSupport.next(more));
    }

    private void assertAgreement(WebViewActivity web) throws Exception {
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(backend.baseUrl() + "html/agreement.html", url);
        // Fetches the loaded URL directly and reads the whole page, so the check covers what the
        // backend serves, not what the WebView renders.
        try (java.util.Scanner page = new java.util.Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("<h3>用户协议</h3>"));
        }
    }

    @Test
    public void logOutFromSetupReturnsToLogin() throws Exception {
        start("{}", true);
        HomeActivity home = home();
        home.findViewById(R.id.rb_my).performClick();
        TestSupport.idleUntil(() -> home.findViewById(R.id.hv_set) != null);
        home.findViewById(R.id.hv_set).performClick();
        SetupActivity setup = TestSupport.next(home);
        setup.findViewById(R.id.btn_exit).performClick();
        // Confirming the exit dialog starts the login screen.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定", true).performClick();
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(LoginActivity2.class.getName(), next.getComponent().getClassName());
        // Home finishes later than setup, so the test waits for it.
        TestSupport.idleUntil(home::isFinishing);
        assertTrue(home.isFinishing());
        assertTrue(setup.isFinishing());
        // The stored token must be cleared, either null or empty.
        assertTrue(UserData.getUserDataInSP().getToken() == null || UserData.getUserDataInSP().getToken().isEmpty());
    }
}
