/*
 * Robolectric tests that drive the shop app's payment flows from the login screen to the result
 * and receipt screens, against a TestSupport backend and a simulated Bluetooth card reader. setUp
 * connects the reader through the PayManger singleton, logs in and keeps the home screen that
 * every test starts from. Tests move between screens by clicking views; nextOf then takes the
 * intent the current screen started and builds the next activity from it. The helpers chain as
 * open, type or pay, swipe, sign and finally the trade result screen. Waits on background work go
 * through TestSupport.idleUntil, which polls a condition.
 */
package com.albeza.albeza_shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.activity.AddBindActivity;
import com.albeza.albeza_shop.activity.CardActivity;
import com.albeza.albeza_shop.activity.ChooseMerchantActivity;
import com.albeza.albeza_shop.activity.HappyStarActivity;
import com.albeza.albeza_shop.activity.HomeActivity;
import com.albeza.albeza_shop.activity.LoginActivity2;
import com.albeza.albeza_shop.activity.QuickPay1Activity;
import com.albeza.albeza_shop.activity.RealAuthenticationActivity;
import com.albeza.albeza_shop.activity.RechargeActivity;
import com.albeza.albeza_shop.activity.SaleTicketActivity;
import com.albeza.albeza_shop.activity.SignActivity;
import com.albeza.albeza_shop.activity.SwipeHintActivity;
import com.albeza.albeza_shop.activity.TradeDetailActivity;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.dialog.DeviceDialog;
import com.albeza.albeza_shop.model.AcqMerTypeInfo;
import com.albeza.albeza_shop.model.ShopInfo;
import com.albeza.albeza_shop.utils.SPUtils;
import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.box.alipay.UINotifyListener;
import com.cylalix.yifubao.sim.SimReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J15 card payment, J16 QR code, J17 quick pay, J38 happy send, J39 recharge: from the home screen to the result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentTest {
    /**
     * Serves as the login account, as the value typed into phone fields, and as the key for
     * backend.lastSms lookups, so all three must stay the same number.
     */
    private static final String PHONE = "13800138000";
    /**
     * A fresh backend for each test, stopped in tearDown; its user record is changed before login
     * so the home screen picks up the change.
     */
    private Backend backend;
    /**
     * The screen every test starts from; nextOf(home, …) drains the intents it started, so tests
     * that open several screens from home read them in order.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // showMyCard is set on the user record before the login request runs, since the home page
        // layout follows that flag.
        backend = TestSupport.backend();
        // the card-payment home page (ShopFragment), not the card-authentication one
        backend.user(PHONE).showMyCard = "0";
        MyApplication.publicKey = "";
        // The reader is connected before login, so the PayManger singleton already reports a
        // connected device with a KSN when any payment screen opens.
        connectReader();
        // The login screen must be built and visible before TestSupport.awaitLoginKey is polled,
        // and the fields are filled only after that wait returns.
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().visible().get();
        TestSupport.awaitLoginKey();
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc12345");
        login.findViewById(R.id.btn_login).performClick();
        // Intents that login started for other screens are skipped until one for HomeActivity
        // shows up.
        home = nextOf(login, HomeActivity.class);
    }

    @After
    public void tearDown() {
        // Stops this test's backend so the next test starts a new one.
        backend.stop();
    }

    @Test
    public void cardPaymentTypedOnKeypadIsSignedAndReceipted() throws Exception {
        // The immediate-collection button opens the amount screen in card-payment mode.
        CardActivity card = open(R.id.shop_forthwith_collection_tv);
        // the amount screen shows only what its mode uses
        for (int id : new int[] {R.id.btn_swipe, R.id.ll_merchant_category_name, R.id.ll_merchant_quickfee, R.id.layout_insurance_container}) {
            // isShown is also false when a parent is hidden, so each view must be hidden or sit
            // inside a hidden container.
            assertFalse(card.findViewById(id).isShown());
        }
        // the second acquirer of the first category, picked from its list
        ViewGroup categories = card.findViewById(R.id.recycler_view);
        // Categories load in the background; the click needs at least two children because it
        // targets index 1.
        TestSupport.idleUntil(() -> categories.getChildCount() > 1);
        categories.getChildAt(1).performClick();
        card.findViewById(R.id.tv_acq_merchantname).performClick();
        // The intent is peeked and not consumed, because nextOf on the next line drains it and
        // receiveResult later needs that same intent to match the request.
        Intent pick = shadowOf(card).peekNextStartedActivity();
        ChooseMerchantActivity chooser = nextOf(card, ChooseMerchantActivity.class);
        ListView acquirers = chooser.findViewById(R.id.chose_merchant_listview);
        // Row 0 of the picker is the random-ticket entry, so position 2 is the second acquirer.
        acquirers.performItemClick(null, 2, 2);
        // The picker's result intent is handed back to the amount screen by hand, which then shows
        // the chosen acquirer's name.
        shadowOf(card).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        String acquirer = text(card, R.id.tv_acq_merchantname);
        // The label must have changed both from empty and from the random-ticket text, which shows
        // a real acquirer was picked.
        assertFalse(acquirer.isEmpty() || acquirer.equals(card.getString(R.string.random_ticket)));
        // Clicks the keys 2, 6, 8, the point and 8 one after another.
        type(card, "268.8");
        // The amount field shows exactly what was typed, while the result screen below formats the
        // amount with a space and two decimals.
        assertEquals("¥268.8", text(card, R.id.et_money));
        TradeDetailActivity result = swipeAndSign(card);
        assertEquals(card.getString(R.string.trade_success), text(result, R.id.tv_trade_status));
        assertEquals("¥ 268.80", text(result, R.id.tv_trade_money));
        // the signature goes on under the name it was renamed to; the card number is not kept on the phone
        assertTrue(new File(result.getIntent().getStringExtra("signPicPath")).exists());
        // After the trade, the stored card number is the empty string.
        assertEquals("", SPUtils.getString("cardNo"));

        // clickText searches the title bar's tree for a view whose whole text is 电子小票 and clicks
        // it.
        assertTrue(clickText(result.findViewById(R.id.title_bar), "电子小票"));
        SaleTicketActivity ticket = nextOf(result, SaleTicketActivity.class);
        // allText joins the text of every TextView on the receipt, so each contains check runs
        // over the whole screen.
        String all = allText(ticket.getWindow().getDecorView());
        assertTrue(all, all.contains("268.80"));
        assertTrue(all, all.contains(acquirer));
        // The receipt must show the masked card number and must not show the full one.
        assertTrue(all, all.contains("622848******8903"));
        assertFalse(all, all.contains("6228480012345678903"));
        assertTrue(clickText(ticket.findViewById(R.id.title_bar), "完成"));
        // 完成 on the receipt leads back to the home screen.
        nextOf(ticket, HomeActivity.class);
    }

    /** The acquirer picker opened with an earlier choice (shown on top) hands that choice back with its own index. */
    @Test
    public void acquirerPickerReturnsTheEarlierChoiceFromTheTopRow() {
        // Three acquirers, A1 to A3, are built in the test so the picker's rows do not depend on
        // the backend.
        ArrayList<AcqMerTypeInfo.BodyEntity.DataEntity> acquirers = new ArrayList<>();
        for (String no : new String[] {"A1", "A2", "A3"}) {
            AcqMerTypeInfo.BodyEntity.DataEntity acquirer = new AcqMerTypeInfo.BodyEntity.DataEntity();
            acquirer.setAcqMerchantNo(no);
            acquirer.setAcqMerchantName("商户" + no);
            acquirer.setDayQuota("1000.00");
            acquirer.setPrice("0.00");
            acquirers.add(acquirer);
        }
        // index 2 of the first opening's rows (random ticket, A1, A2, A3) was chosen before
        Intent reopen = new Intent(RuntimeEnvironment.getApplication(), ChooseMerchantActivity.class)
                .putExtra("tag", 2).putExtra("list", acquirers);
        // The tag extra gives the earlier choice's index; the picker is expected to put that
        // choice in the top row.
        ChooseMerchantActivity chooser = Robolectric.buildActivity(ChooseMerchantActivity.class, reopen).setup().get();
        ((ListView) chooser.findViewById(R.id.chose_merchant_listview)).performItemClick(null, 0, 0);
        // Clicking row 0 must hand back A2, the acquirer at index 2 of the first opening's rows.
        assertEquals("A2", shadowOf(chooser).getResultIntent().getStringExtra("text"));
        // selectFlag must come back as the earlier index 2, not as the clicked position 0.
        assertEquals(2, shadowOf(chooser).getResultIntent().getIntExtra("selectFlag", -1));
    }

    @Test
    public void keypadAndServerRefuseAmounts() throws Exception {
        CardActivity card = open(R.id.shop_forthwith_collection_tv);
        // An amount of zero is refused on the phone with a toast, before any order reaches the
        // server.
        type(card, "0");
        pay(card);
        assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
        // One delete removes the single 0, leaving the field empty.
        type(card, "删除");
        // The third decimal key is ignored, so typing 1.239 keeps two decimals and shows ¥1.23.
        type(card, "1.239");
        assertEquals("¥1.23", text(card, R.id.et_money));
        // Four deletes clear the four characters of 1.23.
        type(card, "删除删除删除删除");
        // an order the server refuses leaves the amount screen usable
        type(card, "60000");
        // 60000 passes the keypad, so the order reaches the backend, which refuses it above the
        // 50000 limit given in the toast.
        pay(card);
        // The toast arrives after a server round trip, so it is polled for before the assertion.
        TestSupport.idleUntil(() -> "单笔金额须在0.01-50000元之间".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("单笔金额须在0.01-50000元之间", ShadowToast.getTextOfLatestToast());
        // After the refusal, the progress dialog must be gone, so the amount screen still accepts
        // input.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Five deletes clear the five digits of 60000.
        type(card, "删除删除删除删除删除");
        type(card, "1");
        // one yuan does not cover the T0 fee: the server refuses the trade after signing
        TradeDetailActivity result = swipeAndSign(card);
        assertEquals(card.getString(R.string.trade_failed), text(result, R.id.tv_trade_status));
        assertEquals("交易金额过低，不足以支付手续费", text(result, R.id.tv_fail_detail));
    }

    @Test
    public void largeCreditCardTradeIsVerifiedBeforeSigning() throws Exception {
        // A test card number is set as a system property for this test, and cleared in finally so
        // later tests run without it.
        System.setProperty("sim.card.pan", "6225751234567893");
        try {
            CardActivity card = open(R.id.shop_forthwith_collection_tv);
            // 6000 on this card makes the swipe screen ask for verification before signing.
            type(card, "6000");
            SwipeHintActivity swipe = swipe(card);
            // clickText runs inside the polled condition, so the click on 进行认证 happens exactly
            // when a showing dialog contains it.
            TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "进行认证"));
            RealAuthenticationActivity auth = nextOf(swipe, RealAuthenticationActivity.class);
            setEdit(auth, R.id.lrt_name, "张三");
            setEdit(auth, R.id.lrt_id_card_no, "110101199003070038");
            setEdit(auth, R.id.lrt_phone, PHONE);
            auth.findViewById(R.id.btn_get_sms_code).performClick();
            // Polls until the backend has recorded a code for PHONE under the given code type,
            // then types that code.
            TestSupport.idleUntil(() -> backend.lastSms(PHONE, "100031") != null);
            ((EditText) auth.findViewById(R.id.et_sms_code)).setText(backend.lastSms(PHONE, "100031"));
            auth.findViewById(R.id.btn_start_testing).performClick();
            // Signing starts from the verification screen, not from the swipe screen.
            TradeDetailActivity result = sign(auth);
            assertEquals(card.getString(R.string.trade_success), text(result, R.id.tv_trade_status));
            // The title's right button opens the receipt.
            result.findViewById(R.id.tv_right).performClick();
            SaleTicketActivity ticket = nextOf(result, SaleTicketActivity.class);
            assertTrue(clickText(ticket.findViewById(R.id.btn_auto_repayment), "开通自动还款"));
            AddBindActivity bind = nextOf(ticket, AddBindActivity.class);
            // The bill day is 5 and the repayment day is 25 for the automatic-repayment binding.
            setEdit(bind, R.id.let_bill_day, "5");
            setEdit(bind, R.id.let_repay_day, "25");
            bind.findViewById(R.id.btn_commit).performClick();
            // The binding screen finishes itself on success; the toast is checked after that.
            TestSupport.idleUntil(bind::isFinishing);
            assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("sim.card.pan");
        }
    }

    @Test
    public void qrCodeOpensTheGatherPageOfTheMerchant() throws Exception {
        // Scan collection opens a web page and not the amount screen.
        home.findViewById(R.id.shop_sweep_collection_tv).performClick();
        WebViewActivity web = nextOf(home, WebViewActivity.class);
        String url = web.getIntent().getStringExtra("url");
        // The gather URL is built on the backend's base URL and must carry a gather code and the
        // merchant name as query parameters.
        assertTrue(url, url.startsWith(backend.baseUrl() + "gather/gatherProcess?") && url.contains("&gatherCode=")
                && url.contains("&merchantName=张三&"));
    }

    @Test
    public void quickPayConfirmedBySmsCode() throws Exception {
        // Quick collection opens the same amount screen, in quick-pay mode.
        CardActivity card = open(R.id.shop_quick_collection_tv);
        // The fee rows load in the background; the test types only after at least one has
        // appeared.
        TestSupport.idleUntil(() -> ((ViewGroup) card.findViewById(R.id.recycler_quickfee)).getChildCount() > 0);
        type(card, "500");
        pay(card);
        QuickPay1Activity quick = nextOf(card, QuickPay1Activity.class);
        setEdit(quick, R.id.let_card_no, "6225751234567893");
        setEdit(quick, R.id.let_phone, PHONE);
        quick.findViewById(R.id.btn_get_sms_code).performClick();
        // Waits for the backend to record a code for PHONE under this code type; the quick-pay
        // code type differs from the verification one above.
        TestSupport.idleUntil(() -> backend.lastSms(PHONE, "100040") != null);
        ((EditText) quick.findViewById(R.id.et_sms_code)).setText(backend.lastSms(PHONE, "100040"));
        quick.findViewById(R.id.btn_pay).performClick();
        // The result text is filled in after the server replies, so the test polls until it is no
        // longer empty.
        TestSupport.idleUntil(() -> !text(quick, R.id.tv_result).isEmpty());
        assertTrue(text(quick, R.id.tv_result), text(quick, R.id.tv_result).startsWith("支付成功：¥500.00"));
    }

    @Test
    public void happySendActivatedByTheFixedAmount() throws Exception {
        GridView grid = home.findViewById(R.id.gv_shop);
        // A one-element array, so the polled lambda can write the found index.
        int[] at = {-1};
        TestSupport.idleUntil(() -> {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if ("欢乐送".equals(((ShopInfo) grid.getAdapter().getItem(i)).getName())) {
                    at[0] = i;
                }
            }
            // The grid's items load in the background; polling goes on until 欢乐送 is found, and the
            // last matching item wins.
            return at[0] >= 0;
        });
        // Clicks the grid at that adapter position.
        grid.performItemClick(null, at[0], at[0]);
        HappyStarActivity happy = nextOf(home, HappyStarActivity.class);
        // The price is loaded before activation can be pressed.
        TestSupport.idleUntil(() -> !text(happy, R.id.tv_price).isEmpty());
        happy.findViewById(R.id.btn_activate).performClick();
        CardActivity card = nextOf(happy, CardActivity.class);
        // The amount comes filled in at ¥99.00, so nothing is typed on the keypad.
        assertEquals("¥99.00", text(card, R.id.et_money));
        assertFalse(card.findViewById(R.id.layout_insurance_container).isShown());
        // Here the swipe button starts the swipe, so swipe below does not press 收款 unless the
        // keypad is still visible.
        card.findViewById(R.id.btn_swipe).performClick();
        TradeDetailActivity result = swipeAndSign(card);
        assertEquals("¥ 99.00", text(result, R.id.tv_trade_money));
        assertEquals(card.getString(R.string.trade_success), text(result, R.id.tv_trade_status));
        // the paid price activated happy send: its entry leaves the home page and the 欢乐送 screen offers nothing
        grid.performItemClick(null, at[0], at[0]);
        HappyStarActivity closed = nextOf(home, HappyStarActivity.class);
        TestSupport.idleUntil(closed::isFinishing);
        assertEquals("暂无欢乐送活动", ShadowToast.getTextOfLatestToast());
        // The home grid no longer lists 欢乐送 at any position.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            assertFalse("欢乐送".equals(((ShopInfo) grid.getAdapter().getItem(i)).getName()));
        }
    }

    @Test
    public void rechargeBoughtByCardAddsIntegral() throws Exception {
        // buyRechargeByCard leaves the swipe screen started, so swipeAndSign goes straight to it.
        RechargeActivity recharge = buyRechargeByCard();
        TradeDetailActivity result = swipeAndSign(recharge);
        assertEquals("¥ 50.00", text(result, R.id.tv_trade_money));
        assertEquals(result.getString(R.string.trade_success), text(result, R.id.tv_trade_status));
        // Cancel on the result screen leads back to the recharge screen.
        result.findViewById(R.id.btn_cancel).performClick();
        RechargeActivity back = nextOf(result, RechargeActivity.class);
        // The integral reloads in the background, so the test polls until it reads 5500分.
        TestSupport.idleUntil(() -> "5500分".equals(text(back, R.id.tv_integral)));
        assertEquals("5500分", text(back, R.id.tv_integral));
    }

    /** Home → 积分 → 刷卡购买 on the first recharge item; returns the recharge screen that starts the swipe. */
    private RechargeActivity buyRechargeByCard() throws Exception {
        // The integral entry on home opens the recharge screen.
        home.findViewById(R.id.rl_super_integral).performClick();
        RechargeActivity recharge = nextOf(home, RechargeActivity.class);
        ListView list = recharge.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> list.getChildCount() > 0);
        // Buys the first recharge item; the row appears only after the list has loaded.
        list.getChildAt(0).findViewById(R.id.tv_buy).performClick();
        // the purchase dialog follows the coupon check's progress dialog: click once it shows
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "刷卡购买"));
        // The returned screen has already started the swipe screen, which callers take with
        // nextOf.
        return recharge;
    }

    /** Leaving the recharge swipe is confirmed; a swipe failed meanwhile starts again on reconnecting, and its success goes on once. */
    @Test
    public void rechargeSwipeConfirmsLeavingAndSwipesAgain() throws Exception {
        // The property is "none" for the first swipe attempt and "mag" before reconnecting; it is
        // cleared in finally.
        System.setProperty("sim.card.type", "none");
        try {
            RechargeActivity recharge = buyRechargeByCard();
            SwipeHintActivity swipe = nextOf(recharge, SwipeHintActivity.class);
            // Back on the swipe screen must ask for confirmation, not finish the screen.
            Dialog exit = back(swipe);
            assertFalse(swipe.isFinishing());
            // the reader gives up while the dialog asks; the user stays and connects the reader again
            PayManger pm = PayMangerUtil.getInstance().getPayManger();
            // last holds the most recent code passed to the listener; the test waits on two such
            // codes.
            int[] last = {0};
            UINotifyListener l = (what, obj) -> last[0] = what;
            pm.addUINotifyListener(l);
            // Cancels the reader session at the bonded device's address while the exit dialog is
            // still showing.
            SimReader.open("00:11:22:33:44:55").cancel();
            TestSupport.idleUntil(() -> last[0] == 10);
            // Cancelling the exit dialog keeps the swipe screen open.
            clickText(exit.getWindow().getDecorView(), "取消");
            System.setProperty("sim.card.type", "mag");
            // The device is marked disconnected and Bluetooth enabled, so the reconnect button
            // goes through the device list dialog.
            pm.setDeviceConnected(false);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            swipe.findViewById(R.id.btn_connect_again).performClick();
            // The device list dialog is the latest dialog; its first row is the bonded reader.
            DeviceDialog devices = (DeviceDialog) ShadowDialog.getLatestDialog();
            shadowOf((ListView) devices.findViewById(R.id.lv_device)).performItemClick(0);
            TestSupport.idleUntil(() -> last[0] == 8);
            // The listener is removed so it does not outlive this test on the shared PayManger.
            pm.removeUINotifyListener(l);
            // asked again right after the swipe: cancelling goes on to signing once
            clickText(back(swipe).getWindow().getDecorView(), "取消");
            // Cancelling the second exit dialog must start signing once.
            nextOf(swipe, SignActivity.class);
            // Runs the main looper about fifty times, twenty ms apart, so any delayed callback can
            // start a second signing.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Drains the remaining started intents; none may be another SignActivity.
            for (Intent i; (i = shadowOf(swipe).getNextStartedActivity()) != null; ) {
                assertFalse(SignActivity.class.getName().equals(i.getComponent().getClassName()));
            }
        } finally {
            System.clearProperty("sim.card.type");
        }
    }

    /** Presses the back key on the screen and returns the dialog it shows. */
    private static Dialog back(Activity a) {
        // A down and an up event make a full back press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The press must have opened a dialog that is showing.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** A bonded simulated reader, connected, with its KSN read. */
    private void connectReader() throws Exception {
        // The Bluetooth connect permission is granted before any device call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // A simulated device with this address and name is set as the only bonded device.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("TY71-0001");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        PayManger pm = PayMangerUtil.getInstance().getPayManger();
        // Marking the device disconnected first makes connectionDevice start from a known state.
        pm.setDeviceConnected(false);
        pm.connectionDevice(device);
        TestSupport.idleUntil(pm::isDeviceConnected);
        // The KSN is asked for only after the connection is up, then polled until it is set.
        pm.getSKN();
        TestSupport.idleUntil(() -> pm.getKsn() != null);
    }

    /** Taps a home-screen payment button and returns the amount screen it leads to. */
    private CardActivity open(int button) throws Exception {
        // Home content loads in the background, so the button may not exist at first.
        TestSupport.idleUntil(() -> home.findViewById(button) != null);
        home.findViewById(button).performClick();
        return nextOf(home, CardActivity.class);
    }

    /** Pays on the amount screen, swipes the test card, signs, and returns the result screen. */
    private TradeDetailActivity swipeAndSign(Activity from) throws Exception {
        return sign(swipe(from));
    }

    private static SwipeHintActivity swipe(Activity from) throws Exception {
        // Pays only from an amount screen whose keypad is visible; otherwise the swipe screen was
        // already started by another button or screen.
        if (from instanceof CardActivity && from.findViewById(R.id.num_pad).getVisibility() == View.VISIBLE) {
            pay(from);
        }
        return nextOf(from, SwipeHintActivity.class);
    }

    /** Signs on the signature screen that from starts and returns the result screen. */
    private static TradeDetailActivity sign(Activity from) throws Exception {
        // Draws once, clears the signature with 重签, and checks that next is refused with a toast,
        // before drawing again.
        SignActivity sign = nextOf(from, SignActivity.class);
        // a signature cleared by the title's 重签 is asked for again
        draw(sign);
        assertTrue(clickText(sign.findViewById(R.id.titleBar), "重签"));
        sign.findViewById(R.id.btn_next).performClick();
        assertEquals("请正确签名", ShadowToast.getTextOfLatestToast());
        draw(sign);
        sign.findViewById(R.id.btn_next).performClick();
        return nextOf(sign, TradeDetailActivity.class);
    }

    private static void draw(SignActivity sign) throws InterruptedException {
        // The signature pad is the first child of writeLayout; the wait for a nonzero width lets
        // layout finish before touches.
        View pad = ((ViewGroup) sign.findViewById(R.id.writeLayout)).getChildAt(0);
        TestSupport.idleUntil(() -> pad.getWidth() > 0);
        // One stroke: down at (20,20), then 20 moves with x from 28 to 180 in steps of 8 and y
        // cycling 30, 40, 50, 60, 20, then up at (180,40).
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 20; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 20 + i * 8, 20 + (i % 5) * 10, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 180, 40, 0));
    }

    private static void pay(Activity card) {
        ViewGroup pad = card.findViewById(R.id.num_pad);
        // 收款 is the keypad's pay key.
        clickText(pad, "收款");
    }

    /** Taps the keypad keys: each character a key, "删除" the delete key. */
    private static void type(Activity card, String keys) {
        ViewGroup pad = card.findViewById(R.id.num_pad);
        // 删除 becomes "<" so split("") yields one key per character; for example "1删除" becomes "1<"
        // and gives 1 and then the delete key.
        for (String k : keys.replace("删除", "<").split("")) {
            clickText(pad, "<".equals(k) ? "删除" : k);
        }
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text; it returns
     * performClick's result, and false if nothing matches.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A TextView adds its text plus a newline; a ViewGroup joins its children in order; any other
     * view adds nothing.
     */
    private static String allText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(allText(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The id must belong to a LabelEditText; its content is set through setEditContent and not
     * through an EditText.
     */
    private static void setEdit(Activity a, int labelEditText, String value) {
        ((com.albeza.shop_library.view.LabelEditText) a.findViewById(labelEditText)).setEditContent(value);
    }

    /** Builds the next activity of the given type that from started, skipping others (e.g. the first-time hint). */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T nextOf(Activity from, Class<T> type) throws Exception {
        // A one-element array, so the polled lambda can keep the matching intent.
        Intent[] next = new Intent[1];
        TestSupport.idleUntil(() -> {
            Intent i;
            // Each started intent is consumed, and those of other types are dropped for good, so a
            // caller that needs one later must peek it first.
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Fails with both screen names if the wait ended without a match.
        assertTrue("no " + type.getSimpleName() + " from " + from.getClass().getSimpleName(), next[0] != null);
        // The matching intent is built into its activity, which is set up and made visible.
        return Robolectric.buildActivity(type, next[0]).setup().visible().get();
    }
}
