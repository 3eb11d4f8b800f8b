/*
 * Drives the transaction and settlement record screens against the in-process backend. setUp logs
 * in over HTTP with an RSA-encrypted password and saves the session in UserData so the app's
 * screens act as that merchant. It then books trades through the same form-post helpers (card,
 * call, send). Each test builds RecordActivity under Robolectric, waits with TestSupport.idleUntil
 * for the list to fill, and plays each filter screen by taking the Intent the activity started,
 * building that activity from it and handing its result back by hand. texts and headers flatten
 * visible views into "|"-joined strings so one assertion can check whole rows.
 */
package com.albeza.albeza_shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.activity.RecordActivity;
import com.albeza.albeza_shop.activity.RecordDateActivity;
import com.albeza.albeza_shop.activity.RecordDetailActivity;
import com.albeza.albeza_shop.activity.RecordInsuranceDetailActivity;
import com.albeza.albeza_shop.activity.SelectOptionActivity;
import com.albeza.albeza_shop.activity.TicketActivity;
import com.albeza.albeza_shop.dialog.NewCusDialog;
import com.albeza.albeza_shop.fragment.RecordGetFragment;
import com.albeza.albeza_shop.model.UserData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J18 transaction records and J19 settlement records, over trades booked in the in-process backend. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000). It both moves the backend's
     * clock and derives the yesterday date string.
     */
    private static final long DAY = 86400000L;
    /**
     * A fresh backend per test: started in setUp and stopped in tearDown.
     */
    private Backend backend;
    /**
     * token stays null until the login answer arrives, so send adds no token or merchantNo to the
     * login request itself.
     */
    private String token, merNo, today, yesterday;

    /** Logs the seed merchant in, binds terminal SN001 and books card trades (yesterday T0 100, T1 200; today T0 300 on SN001, T1 20) and a 50.00 WeChat QR payment. */
    @Before
    public void setUp() throws Exception {
        // Must come first: it starts the backend and points the app's server setting at it, and
        // every later call goes to backend.baseUrl().
        backend = TestSupport.backend();
        // The password is encrypted with RSA/PKCS#1 under the backend's login key, which arrives
        // as Base64 of an X.509 public key.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(backend.loginPubkey()))));
        String pwd = Base64.getEncoder().encodeToString(rsa.doFinal("abc12345".getBytes("UTF-8")));
        JsonObject login = call("mer/user/merLoginMbs.do", "mobile", "13800138000", "password", pwd);
        // On a successful login the session token comes back in the header's errMsg field, not in
        // the body.
        token = login.getAsJsonObject("header").get("errMsg").getAsString();
        merNo = body(login).get("entity_id").getAsString();
        // Saved so the app's own screens send this merchant's token and number; the HTTP helpers
        // use the token and merNo fields instead.
        UserData user = new UserData();
        user.setToken(token);
        user.setMerchantNo(merNo);
        user.setPhone("13800138000");
        user.setMerStatus("4");
        user.saveUserInfo();
        // Binds terminal SN001; the terminal picker later lists it between 全部 and 其他.
        call("mer/workKey", "ksn", "SN001");
        // The clock is moved back a day only around the first two trades so that they are dated
        // yesterday, then moved forward again; the remaining bookings are dated today.
        backend.shiftClock(-DAY);
        card("100.00", false, "");
        card("200.00", true, "");
        backend.shiftClock(DAY);
        // Only this trade names a terminal; the others send an empty divNo and so count under 其他.
        card("300.00", false, "SN001");
        card("20.00", true, "");
        // A QR collection: a gather code is fetched, then paid through send, which does not assert
        // success.
        String code = body(call("gather/getGatherCode", "source", "2")).get("gatherCode").getAsString();
        send("gather/gatherPay", "gatherCode", code, "amount", "50.00", "payType", "3");
        // Same yyyy-MM-dd form as the list's date headers; yesterday is the current time minus
        // DAY.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        today = day.format(new Date());
        yesterday = day.format(new Date(System.currentTimeMillis() - DAY));
    }

    @After
    public void tearDown() {
        // Stopping the backend per test keeps one test's bookings out of the next test's data.
        backend.stop();
    }

    @Test
    public void tradesListByDayFilterAndOpenDetailAndTicket() throws Exception {
        // visible() attaches the window so the list's rows and the detail layouts get real sizes.
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().visible().get();
        ListView list = activity.findViewById(R.id.listView);
        // 7 rows: two date headers plus today's three trades (300, 20, QR 50) and yesterday's two
        // (100, 200). Today's T0 total is 300 + 50 = 350.00, so the QR payment counts as T0.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 7);
        assertEquals(today + "|T0收款￥350.00|T1收款￥20.00|" + yesterday + "|T0收款￥100.00|T1收款￥200.00|", headers(list));
        // Index 5 lies in yesterday's block (0 is today's header, 1–3 today's trades, 4
        // yesterday's header), so a settled T1 trade is expected there.
        assertTrue(texts(list.getAdapter().getView(5, null, list)).contains("T1-已结算"));

        // 筛选：刷卡 + T1
        activity.findViewById(R.id.tv_right).performClick();
        // Robolectric records the started Intent instead of launching it. The tag extra 0 marks a
        // request from the trades tab; the settlement tab sends 1.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(0, request.getIntExtra("tag", -1));
        RecordDateActivity filter = Robolectric.buildActivity(RecordDateActivity.class, request).setup().get();
        filter.findViewById(R.id.tv_swipe).performClick();
        filter.findViewById(R.id.tv_t1).performClick();
        filter.findViewById(R.id.btn_confirm).performClick();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // 4 rows: both headers, today's 20.00 T1 and yesterday's 200.00 T1. The T0 totals drop to
        // 0.00 because the filter also applies to the header sums.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals(today + "|T0收款￥0.00|T1收款￥20.00|" + yesterday + "|T0收款￥0.00|T1收款￥200.00|", headers(list));
        // Row 1 is today's 20.00 T1 trade, which has not been settled yet.
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("T1-T1待结算|"));

        // Opens the detail of that same 20.00 trade; the checks below find its amount, the T1 way,
        // the card's last four digits and the bank name.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        RecordDetailActivity detail = TestSupport.next(activity);
        assertRowsStacked(detail);
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("|20.00元|") && shown.contains("|T1|") && shown.contains("3454|") && shown.contains("|工商银行|"));
        // The ticket screen is reached from the detail screen, so TestSupport.next is given the
        // detail activity.
        detail.findViewById(R.id.btn_get_ticket).performClick();
        TicketActivity ticket = TestSupport.next(detail);
        shown = texts(ticket.getWindow().getDecorView());
        assertTrue(shown, shown.contains("|20.00|") && shown.contains("|消费|") && shown.contains("3454|"));
    }

    @Test
    public void terminalPickerCancelKeepsTheTerminalShown() throws Exception {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().visible().get();
        activity.findViewById(R.id.tv_right).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        RecordDateActivity filter = Robolectric.buildActivity(RecordDateActivity.class, request).setup().get();
        // Before any pick the terminal field shows 全部; the test checks that it still does after a
        // cancel.
        TextView sn = filter.findViewById(R.id.tv_ksn_all);
        sn.performClick();
        SelectOptionActivity picker = TestSupport.next(filter);
        View wheel = picker.findViewById(R.id.snp_type);
        // The wheel only reacts to touches once it has a size, so it is laid out by hand at 600 ×
        // 600 pixels.
        wheel.layout(0, 0, 600, 600);
        // The drag distance is 40 dp turned into pixels by the screen density.
        float item = 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, move and up at 0, 50 and 100 ms, dragging upward by that distance, so the wheel's
        // choice moves off 全部 before cancel is pressed.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300 - item, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300 - item, 0));
        picker.findViewById(R.id.tv_cancel).performClick();
        // Whatever result the picker set on cancel is handed back; the field must keep showing 全部.
        shadowOf(filter).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("全部", sn.getText().toString());
    }

    @Test
    public void settlementsListByDayFilterAndOpenDetail() throws Exception {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().visible().get();
        activity.findViewById(R.id.tv_tab_settle).performClick();
        // The settlement list is in the second fragment, which exists only after the settle tab
        // has been clicked.
        ListView list = activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listView);
        // today: 300 T0 -> 296.20, QR 50 -> 47.70, yesterday's T1 200 paid out today -> 198.80; yesterday: 100 T0 -> 97.40
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 6);
        String all = texts(list);
        assertTrue(all, all.startsWith(today + "|到账￥542.70|") && all.contains(yesterday + "|到账￥97.40|"));

        activity.findViewById(R.id.tv_right).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, request.getIntExtra("tag", -1));
        RecordDateActivity filter = Robolectric.buildActivity(RecordDateActivity.class, request).setup().get();
        // tv_t1_dz narrows the list to T1 settlements.
        filter.findViewById(R.id.tv_t1_dz).performClick();
        filter.findViewById(R.id.btn_confirm).performClick();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // 2 rows: today's header and the 198.80 payout of yesterday's 200.00 T1 trade.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(today + "|到账￥198.80|刷卡到账|" + today + "|￥198.80|", texts(list));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        RecordDetailActivity detail = TestSupport.next(activity);
        assertRowsStacked(detail);
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("到账详情|") && shown.contains("|198.80元|") && shown.contains("|T1普通到账|"));
    }

    @Test
    public void insuredTradeOpensPolicyAndServiceCallDialog() throws Exception {
        // The extra pair isZJX=1 is appended to the gather request and books the trade as insured.
        card("500.00", false, "", "isZJX", "1");
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().visible().get();
        ListView list = activity.findViewById(R.id.listView);
        // 8 rows: the usual seven plus this 500.00 trade.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 8);
        // Row 1, the first of today's trades, is expected to be the newest: the insured 500.00
        // one.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        RecordDetailActivity detail = TestSupport.next(activity);
        assertTrue(texts(detail.findViewById(R.id.layout_insurance_msg)).contains("投保成功"));
        detail.findViewById(R.id.layout_insurance_msg).performClick();
        RecordInsuranceDetailActivity policy = TestSupport.next(detail);
        String shown = texts(policy.getWindow().getDecorView());
        // each label names its value; the premium of a 500.00 trade is 1.00
        assertTrue(shown, shown.contains("|交易资金安全险|保险单号|BX") && shown.contains("|保险状态|投保成功|保单防伪号|TP")
                && shown.contains("|交易保费|1.00|保单状态||赔付申请时效|24小时内|生效时间|") && shown.contains("|保险账号|500.00|"));
        policy.findViewById(R.id.tv_insurance_telephone).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call instanceof NewCusDialog && call.isShowing());
        // The dialog's title must be the phone number shown on the screen, trimmed and with its
        // hyphens removed.
        assertEquals(((TextView) policy.findViewById(R.id.tv_insurance_telephone)).getText().toString().trim().replace("-", ""),
                ((NewCusDialog) call).getTitle().getText().toString());
    }

    /** The terminal choice: a bound terminal's SN is sent as itself, "其他" as "1" (trades on no bound terminal). */
    @Test
    public void terminalFilterNarrowsTrades() throws Exception {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().visible().get();
        ListView list = activity.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 7);
        // 其他 leaves 6 rows: both headers, today's 20.00 and QR 50.00, and yesterday's two. Today's
        // T0 falls from 350.00 to 50.00 once the SN001 trade is gone.
        terminal(activity, "其他");
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 6);
        assertEquals(today + "|T0收款￥50.00|T1收款￥20.00|" + yesterday + "|T0收款￥100.00|T1收款￥200.00|", headers(list));
        // SN001 leaves only today's header and its 300.00 trade.
        terminal(activity, "SN001");
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(today + "|T0收款￥300.00|", headers(list));
    }

    /** The filter's 清空 also clears a picked settlement way, and a start time with no end time filters from that start on. */
    @Test
    public void settlementFilterClearAllAndStartTimeAlone() throws Exception {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().visible().get();
        activity.findViewById(R.id.tv_tab_settle).performClick();
        ListView list = activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listView);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 6);
        activity.findViewById(R.id.tv_right).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        RecordDateActivity filter = Robolectric.buildActivity(RecordDateActivity.class, request).setup().get();
        // A settlement way is picked first so that the check below shows 清空 really clears it.
        filter.findViewById(R.id.tv_t1_dz).performClick();
        filter.findViewById(R.id.btn_clear_all).performClick();
        ((TextView) filter.findViewById(R.id.tv_start_time)).setText(today + " 00:00");
        filter.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // An empty dz_type in the result means that no settlement way is applied.
        assertEquals("", shadowOf(filter).getResultIntent().getStringExtra("dz_type"));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // 4 rows: today's header and three settlements; yesterday's block is gone because of the
        // start time.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 4);
        assertTrue(texts(list), texts(list).startsWith(today + "|到账￥542.70|") && !texts(list).contains(yesterday));
    }

    /** A next page of settlements that fails on the network is asked for again by the next load. */
    @Test
    public void settlementsNextPageAfterNetworkFailure() throws Exception {
        // Eight more 100.00 T0 trades today bring today's settlements to 3 + 8 = 11.
        for (int i = 0; i < 8; i++) card("100.00", false, "");
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().visible().get();
        activity.findViewById(R.id.tv_tab_settle).performClick();
        RecordGetFragment settles = (RecordGetFragment) activity.getSupportFragmentManager().getFragments().get(1);
        ListView list = settles.getView().findViewById(R.id.listView);
        // page 1: today's header and 10 of its 11 settlements; page 2: the 11th, yesterday's header and its one
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 11);
        // failOnNetwork stops the backend, runs this load, waits for the network-error toast, then
        // restarts the backend on a new port and points the app at it.
        TestSupport.failOnNetwork(backend, settles::onLoad);
        // The retry must ask for page 2 again. 14 rows = two headers + 12 settlements.
        settles.onLoad();
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 14);
        assertTrue(texts(list), list.getAdapter().getCount() == 14 && texts(list).contains(yesterday + "|到账￥97.40|"));
    }

    /** Each detail row spans the screen's width, one under another. */
    private static void assertRowsStacked(RecordDetailActivity detail) throws InterruptedException {
        // The rows are the children of record_detail_content; the first and last are compared.
        ViewGroup rows = detail.findViewById(R.id.record_detail_content);
        View last = rows.getChildAt(rows.getChildCount() - 1);
        // Widths are 0 until layout runs, so the test idles until the last row has been measured.
        TestSupport.idleUntil(() -> last.getWidth() > 0);
        assertEquals(rows.getWidth(), last.getWidth());
        // A row below the first one shows that the rows are stacked vertically and do not sit side
        // by side.
        assertTrue(last.getTop() > rows.getChildAt(0).getTop());
    }

    /** Filters the list by the terminal picked on the filter screen (the server's terminals, then 全部/其他). */
    private static void terminal(RecordActivity activity, String picked) throws Exception {
        activity.findViewById(R.id.tv_right).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        RecordDateActivity filter = Robolectric.buildActivity(RecordDateActivity.class, request).setup().get();
        filter.findViewById(R.id.tv_ksn_all).performClick();
        // A one-element array lets the lambda below store the Intent it finds.
        Intent[] pick = new Intent[1];
        // The picker is started only after the server's terminal list arrives.
        // getNextStartedActivity removes each Intent it returns, so polls drop any started screen
        // without a "text" extra until the picker's Intent appears.
        TestSupport.idleUntil(() -> (pick[0] = shadowOf(filter).getNextStartedActivity()) != null && pick[0].hasExtra("text"));
        // The option order is fixed: 全部, then the bound terminals, then 其他.
        assertEquals(Arrays.asList("全部", "SN001", "其他"), pick[0].getStringArrayListExtra("text"));
        // The chosen option is returned under itemName, as the picker would.
        shadowOf(filter).receiveResult(pick[0], Activity.RESULT_OK, new Intent().putExtra("itemName", picked));
        filter.findViewById(R.id.btn_confirm).performClick();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
    }

    /** A card trade through the backend's payment chain: shop order, bill number, card check, gather. */
    private void card(String amount, boolean t1, String sn, String... more) throws Exception {
        // Each trade needs a fresh order id and a bill number before the card check and the
        // gather.
        String order = body(call("mer/shopOrderShow", "amount", amount)).get("orderId").getAsString();
        String bill = body(call("mer/billNo")).get("orderId").getAsString();
        String cardNo = "6222021000000123454";
        call("card/auth", "cardNo", cardNo, "amount", amount);
        // The hmac is the MD5 of the amount text followed by (bill + 20181818) in decimal, written
        // as 32 lowercase hex digits. For amount "100.00" and bill "1", the hashed text is
        // "100.0020181819".
        String mac = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((amount + (Long.parseLong(bill) + 20181818L)).getBytes("UTF-8"))));
        // divNo carries the terminal SN, empty when there is none. fastGetMoney is "1" for a T1
        // trade and "0" for a T0 trade.
        String[] kv = {"billNo", bill, "amount", amount, "hmac", mac, "orderNo", order, "cardNo", cardNo, "divNo", sn,
                "fastGetMoney", t1 ? "1" : "0"};
        // Extra key/value pairs are appended after the fixed ones, so more must hold an even
        // number of strings.
        String[] all = Arrays.copyOf(kv, kv.length + more.length);
        System.arraycopy(more, 0, all, kv.length, more.length);
        call("mer/merGather", all);
    }

    private JsonObject call(String path, String... kv) throws Exception {
        JsonObject o = new JsonParser().parse(send(path, kv)).getAsJsonObject();
        // Fails the test on any answer whose header.succeed is false; the message carries the path
        // and the whole answer.
        assertTrue(path + " " + o, o.getAsJsonObject("header").get("succeed").getAsBoolean());
        return o;
    }

    private static JsonObject body(JsonObject o) {
        return o.getAsJsonObject("body");
    }

    private String send(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        // The session comes first, when present. Only the values are URL-encoded; the keys and the
        // token go in as they are.
        if (token != null) form.append("token=").append(token).append("&merchantNo=").append(merNo);
        // kv holds alternating keys and values; an odd length throws at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        // baseUrl() is read on each call, so requests follow the backend after a restart on a new
        // port.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing the body with doOutput set makes HttpURLConnection send a POST.
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        StringBuilder out = new StringBuilder();
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            char[] buf = new char[4096];
            // Reads until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.append(buf, 0, n);
        }
        return out.toString();
    }

    /** The visible texts of the date header rows. */
    private static String headers(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // View type 1 marks date header rows; getView with a null convertView inflates each
            // row fresh, whether or not it is on screen.
            if (list.getAdapter().getItemViewType(i) == 1) s.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return s.toString();
    }

    /** The visible texts under v (a list: of all its rows), each followed by "|". */
    private static String texts(View v) {
        StringBuilder s = new StringBuilder();
        // A ListView is read row by row through its adapter before the visibility check, so every
        // row counts, including rows scrolled out of view.
        if (v instanceof ListView) {
            ListView l = (ListView) v;
            for (int i = 0; i < l.getAdapter().getCount(); i++) s.append(texts(l.getAdapter().getView(i, null, l)));
        } else if (v.getVisibility() != View.VISIBLE) {
            return "";
        } else if (v instanceof TextView) {
            // Buttons and EditTexts are TextViews too, so their texts are included.
            s.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }
}
