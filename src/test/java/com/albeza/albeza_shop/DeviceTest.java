/*
 * Robolectric tests that drive the card reader flow end to end against a local backend and a
 * simulated Bluetooth reader. setUp starts the backend, logs the seed merchant in over HTTP and
 * stores the session, then bonds one simulated reader and takes the shared PayManger. Tests either
 * go through the screens (home, connect dialog, firmware update) or call PayManger directly
 * through open(), then swipe through swipe(), which waits on UINotifyListener codes. The static
 * helpers rebuild the expected triple-DES keys and MACs so card fields can be checked byte for
 * byte. System properties select the simulated card type and master key, and tearDown clears them.
 */
package com.albeza.albeza_shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albeza.albeza_shop.activity.CardActivity;
import com.albeza.albeza_shop.activity.ConnectDeviceActivity;
import com.albeza.albeza_shop.activity.DeviceUpdateProgressAct;
import com.albeza.albeza_shop.activity.HomeActivity;
import com.albeza.albeza_shop.dialog.DeviceDialog;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.box.alipay.UINotifyListener;
import com.cylalix.yifubao.api.utils.TlvEntry;
import com.cylalix.yifubao.api.utils.TlvParser;
import com.cylalix.yifubao.sim.SimReader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Static so the count survives JUnit's new instance per test; each setUp increments it before
     * formatting, so the first test's reader ends in :01, the second in :02, and so on.
     */
    private static int sAddress;
    private Backend backend;
    private PayManger payManger;
    private BluetoothDevice device;

    @Before
    public void setUp() throws Exception {
        // The backend must be up before login(), which posts to it.
        backend = TestSupport.backend();
        login();
        // Granted before any screen connects, so the Bluetooth connect permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // a new address each test: a fresh simulated reader with its factory keys
        device = ShadowBluetoothDevice.newInstance(String.format("00:11:22:33:44:%02X", ++sAddress));
        shadowOf(device).setName("TY711");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Exactly one bonded device, which chooseReader() relies on when it asserts that the
        // dialog list holds one entry.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // One PayManger from the singleton is shared by the screens and by the direct calls in
        // these tests; tearDown destroys it.
        payManger = PayMangerUtil.getInstance().getPayManger();
    }

    @After
    public void tearDown() {
        // Tests set these to pick the simulated card type and master key; clearing them keeps one
        // test's choice from reaching the next test's reader.
        System.clearProperty("sim.card.type");
        System.clearProperty("sim.card.tmk");
        payManger.destroy();
        backend.stop();
    }

    /** J40: the home screen's "连接机具" opens the connect screen with the bonded reader; choosing it opens it, keeps its KSN and signs it in. */
    @Test
    public void connectBondedReaderFromHomeThenSwipe() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // The connect entry may appear only after the home screen has loaded, so the test waits
        // for a shown view with exactly that text before clicking it.
        TestSupport.idleUntil(() -> withText(home.getWindow().getDecorView(), "连接机具") != null);
        withText(home.getWindow().getDecorView(), "连接机具").performClick();
        ConnectDeviceActivity activity = TestSupport.next(home);
        connectReader();

        // Opens the simulated reader behind the same address, so its serial can be compared with
        // the KSN that PayManger kept.
        SimReader reader = SimReader.open(device.getAddress());
        assertEquals(reader.getDeviceSN(), payManger.getKsn());
        assertTrue(payManger.isDeviceConnected());
        boolean[] keys = reader.queryWorkKeysUpdated();
        assertTrue("work keys from mer/workKey loaded", keys[1] && keys[2]);
        assertTrue(((TextView) activity.findViewById(R.id.tv_device_state)).getText().toString().contains("TY711"));

        // 100.50 yuan is a plain amount; the swipe must answer code 8 with a card map whose divNo
        // is the reader's KSN.
        Map<String, String> card = card(money("100.50"));
        assertEquals("6228480012345678903", card.get("cardNo"));
        assertEquals(payManger.getKsn(), card.get("divNo"));
    }

    /** A reader with another master key rejects the server's work key: the connection is dropped and the dialog says so. */
    @Test
    public void signInRefusedByReaderWithOtherMasterKey() throws Exception {
        // Set before the connect screen is built, so the reader opened for this test carries this
        // master key.
        System.setProperty("sim.card.tmk", "33333333333333334444444444444444");
        Robolectric.buildActivity(ConnectDeviceActivity.class).setup();
        DeviceDialog dialog = chooseReader();
        TextView title = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        // Waits only for the prefix, then the next line checks the whole text.
        TestSupport.idleUntil(() -> title.getText().toString().startsWith("连接失败"));
        assertEquals("连接失败：签到失败，请重新选择", title.getText().toString());
        assertTrue(dialog.isShowing());
        // A refused sign-in must leave no reader connected and the dialog open for another choice.
        assertFalse(payManger.isDeviceConnected());
    }

    /** Paying without a connected reader: the connect screen comes first, then the payment goes on to the amount screen. */
    @Test
    public void payWithoutReaderConnectsThenGoesToAmount() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        home.findViewById(R.id.shop_forthwith_collection_tv).performClick();
        ConnectDeviceActivity connect = TestSupport.next(home);
        // The flag on the connect screen's intent sends it on to the payment after connecting; the
        // asserts below check that it hands over to CardActivity and finishes.
        assertEquals("connect_go_swipe", connect.getIntent().getStringExtra("intent_flag"));
        connectReader();
        CardActivity card = TestSupport.next(connect);
        assertTrue(connect.isFinishing());
        assertEquals("1", card.getIntent().getStringExtra("pay_source"));
        assertEquals("3", card.getIntent().getStringExtra("settleMent"));
    }

    /** J35: from the connect screen, the bundled firmware goes to the reader block by block up to 100 %. */
    @Test
    public void firmwareUpdateReachesHundredPercent() throws Exception {
        // Connects and reads the KSN directly, without the dialog, before the connect screen is
        // built.
        open();
        ConnectDeviceActivity connect = Robolectric.buildActivity(ConnectDeviceActivity.class).setup().get();
        connect.findViewById(R.id.tv_right).performClick();
        final DeviceUpdateProgressAct update = TestSupport.next(connect);
        TestSupport.idleUntil(update::isFinishing);
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.progress)).getProgress());
        assertEquals("100%", ((TextView) update.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals("升级成功，请重新连接设备", ShadowToast.getTextOfLatestToast());
        // After the update the reader is left disconnected, in line with the toast asking for a
        // reconnect.
        assertFalse(payManger.isDeviceConnected());
    }

    /** Without an opened reader the swipe fails at once. */
    @Test
    public void swipeWithoutReaderReportsNoDevice() throws Exception {
        // No open() call here, so PayManger has no reader and must answer code 15 rather than 8 or
        // 10.
        swipe(money("1"), 15);
    }

    /** Amounts go to the reader in whole fen (extra decimals cut); the chip data's 9F02 holds them, read by TLV. */
    @Test
    public void amountInFenAndTlv() throws Exception {
        open();
        // The chip card type makes the swipe return IC data in icMsg, which is parsed below.
        System.setProperty("sim.card.type", "chip");
        // 12.345 yuan is cut to 1234 fen, not rounded to 1235, so 9F02 reads 000000001234: twelve
        // digits in six bytes.
        Map<String, String> card = card(money("12.345"));
        // Although 9F02 is asked for first, the parser returns entries in data order, so 9F26
        // comes first; getTag gives the tags in lowercase.
        TlvEntry[] tlv = new TlvParser(new String[]{"9F02", "9F26"}).parse(hex(card.get("icMsg")));
        assertEquals(2, tlv.length);
        assertEquals("9f26", tlv[0].getTag());
        assertEquals(8, tlv[0].getLength());
        assertEquals("9f02", tlv[1].getTag());
        assertEquals("000000001234", toHex(tlv[1].getValue()));
        // long-form length (81 xx) and an unrequested tag skipped
        tlv = new TlvParser(new String[]{"71"}).parse(hex("910A" + "00000000000000000000" + "7181" + "80" + repeat("AB", 128)));
        assertEquals(1, tlv.length);
        assertEquals(128, tlv[0].getLength());
        // contactless limit 1000.00 yuan = 100000 fen
        System.setProperty("sim.card.type", "rf");
        // 1000.01 yuan is 100001 fen, one over the limit, so the rf swipe answers code 10 with
        // this text.
        assertEquals("交易失败，机器非接交易限额为1000.00元，请您进行插卡交易", swipe(money("1000.01"), 10));
    }

    /**
     * TY channel: the MAC is over the MD5 of reader, tracks, PIN, time and sequence number, both sent with the card.
     * YS channel: the MAC is over PAN, fen amount, trace, tracks, terminal, merchant and PIN, space-joined.
     * Both under the signed-in MAC key.
     */
    @Test
    public void macInputs() throws Exception {
        open();
        // tmk is the master key the workKey below is encrypted under; the previous test shows that
        // a reader holding a different master key refuses the sign-in.
        byte[] pinKey = hex("00112233445566778899AABBCCDDEEFF"), macKey = hex("0F1E2D3C4B5A69788796A5B4C3D2E1F0");
        byte[] tmk = hex("11111111111111112222222222222222");
        // Each 16-byte key is encrypted in ECB under tmk, giving 32 hex digits, followed by the
        // first 6 hex digits (3 bytes) of that key's encryption of a zero block as a check value;
        // the string is 32+6+32+6 = 76 hex digits, PIN key then MAC key.
        String workKey = toHex(des(tmk, pinKey)) + toHex(des(pinKey, new byte[8])).substring(0, 6)
                + toHex(des(tmk, macKey)) + toHex(des(macKey, new byte[8])).substring(0, 6);
        // An array so the listener lambda can write the code it saw.
        final int[] signed = {0};
        UINotifyListener l = (what, obj) -> signed[0] = what;
        payManger.addUINotifyListener(l);
        payManger.requestPosSignUp(1, 0, payManger.getKsn(), workKey, 3000);
        TestSupport.idleUntil(() -> signed[0] != 0);
        payManger.removeUINotifyListener(l);
        // Code 104 must be the notification that ended the wait; the MAC checks below take macKey
        // to be the reader's MAC key from here on.
        assertEquals(104, signed[0]);

        Map<String, String> card = card(money("88.8"));
        // Java turns the null operand into the text "null", so the MD5 input has those four
        // characters between cardPwd and transTime.
        String md5 = card.get("divNo") + card.get("trackMsgOne") + card.get("trackMsgTwo") + card.get("trackMsgThree")
                + card.get("cardPwd") + null + card.get("transTime") + card.get("mbsSeqNo");
        // The MD5 digest is 16 bytes, exactly two DES blocks, so cbcMac adds no padding here.
        assertEquals(toHex(cbcMac(macKey, md5(md5))), card.get("transMac"));
        System.setProperty("sim.card.type", "chip");
        card = card(money("88.8"));
        // For a chip card the input drops tracks one and three and keeps only track two.
        md5 = card.get("divNo") + card.get("trackMsgTwo") + card.get("cardPwd") + null + card.get("transTime") + card.get("mbsSeqNo");
        assertEquals(toHex(cbcMac(macKey, md5(md5))), card.get("transMac"));
        System.clearProperty("sim.card.type");

        HashMap<String, String> data = money("88.8");
        data.put("device_type", "YS");
        data.put("YSmerchantNo", "M100000000001");
        card = card(data);
        // 88.8 yuan becomes 8880 fen, zero-filled to twelve digits; the fields are joined by
        // single spaces in this order, and the terminal and merchant numbers are fixed by the
        // test.
        String input = card.get("cardNo") + " 000000008880 " + card.get("ysSerialNo") + " " + card.get("trackMsgTwo")
                + " 12345678 M100000000001 " + card.get("cardPwd");
        // The space-joined text is MACed directly as UTF-8 and zero-padded to whole blocks by
        // cbcMac, with no MD5 step.
        assertEquals(toHex(cbcMac(macKey, input.getBytes("UTF-8"))), card.get("ysMac"));
    }

    /** Picks the bonded reader in the device dialog. */
    private DeviceDialog chooseReader() throws Exception {
        DeviceDialog dialog = null;
        // Of all dialogs shown so far, the last DeviceDialog still showing is taken; earlier ones
        // may already be closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DeviceDialog && d.isShowing()) {
                dialog = (DeviceDialog) d;
            }
        }
        ListView list = (ListView) dialog.findViewById(R.id.lv_device);
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        return dialog;
    }

    private void connectReader() throws Exception {
        final DeviceDialog dialog = chooseReader();
        // The dialog closes once the chosen reader is connected and signed in; a refused sign-in
        // keeps it open, as signInRefusedByReaderWithOtherMasterKey shows.
        TestSupport.idleUntil(() -> !dialog.isShowing());
    }

    private void open() throws Exception {
        final boolean[] opened = {false};
        // The |= keeps the flag set once code 13 or 6 has been seen, even if later notifications
        // carry other codes.
        UINotifyListener l = (what, obj) -> opened[0] |= what == 13 || what == 6;
        payManger.addUINotifyListener(l);
        payManger.connectionDevice(device);
        // Waits for both the notification and the connected state, then asks the reader for its
        // KSN and waits until PayManger holds it.
        TestSupport.idleUntil(() -> opened[0] && payManger.isDeviceConnected());
        payManger.getSKN();
        TestSupport.idleUntil(() -> payManger.getKsn() != null);
        payManger.removeUINotifyListener(l);
    }

    private static View withText(View v, String text) {
        // The search is depth-first; only a shown TextView whose whole text matches counts, so
        // hidden views with the same text are passed over.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static HashMap<String, String> money(String yuan) {
        HashMap<String, String> data = new HashMap<>();
        data.put("money", yuan);
        return data;
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> card(HashMap<String, String> data) throws Exception {
        // Code 8 carries the map of card fields, hence the unchecked cast.
        return (Map<String, String>) swipe(data, 8);
    }

    /** Swipes and returns the payload of the expected code (8 card map, 10 error text). */
    private Object swipe(HashMap<String, String> data, int expected) throws Exception {
        // Slot 0 holds the code and slot 1 its payload; the array lets the lambda write them.
        final Object[] result = new Object[2];
        UINotifyListener l = (what, obj) -> {
            // Only these three result codes end the wait; other notifications during the swipe are
            // ignored.
            if (what == 8 || what == 10 || what == 15) {
                result[0] = what;
                result[1] = obj;
            }
        };
        payManger.addUINotifyListener(l);
        payManger.swiperCard(data);
        TestSupport.idleUntil(() -> result[0] != null);
        payManger.removeUINotifyListener(l);
        // The payload goes into the failure message, so a wrong code shows what the reader
        // answered.
        assertEquals("swipe result " + result[1], expected, result[0]);
        return result[1];
    }

    /** Logs the seed merchant in on the backend and keeps the session as the app does. */
    private void login() throws Exception {
        // The password is RSA-encrypted under the backend's login public key, Base64-encoded, then
        // URL-encoded into the form.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(backend.loginPubkey()))));
        String pwd = Base64.getEncoder().encodeToString(rsa.doFinal("abc12345".getBytes("UTF-8")));
        HttpURLConnection con = (HttpURLConnection) new URL(backend.baseUrl() + "mer/user/merLoginMbs.do").openConnection();
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(("mobile=13800138000&password=" + URLEncoder.encode(pwd, "UTF-8")).getBytes("UTF-8"));
        }
        // The \A delimiter makes Scanner return the whole body as one token.
        JsonObject json = new JsonParser().parse(new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        UserData user = new UserData();
        // The session token is read from the header's errMsg field and the merchant number from
        // body.entity_id; saveUserInfo stores them for the app's requests.
        user.setToken(json.getAsJsonObject("header").get("errMsg").getAsString());
        user.setMerchantNo(json.getAsJsonObject("body").get("entity_id").getAsString());
        user.setMerStatus("4");
        user.setPhone("13800138000");
        user.saveUserInfo();
    }

    private static byte[] des(byte[] key16, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        // ECB without padding, so data must be a whole number of 8-byte blocks, for example a
        // 16-byte key gives 16 bytes.
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24(key16), "DESede"));
        return c.doFinal(data);
    }

    private static byte[] cbcMac(byte[] key16, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24(key16), "DESede"), new IvParameterSpec(new byte[8]));
        // Zero-pads to the next multiple of 8, so 45 bytes become 48, then keeps only the last
        // 8-byte cipher block under a zero IV as the MAC.
        byte[] enc = c.doFinal(java.util.Arrays.copyOf(data, (data.length + 7) / 8 * 8));
        return java.util.Arrays.copyOfRange(enc, enc.length - 8, enc.length);
    }

    private static byte[] md5(String s) throws Exception {
        return java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
    }

    private static byte[] key24(byte[] k) {
        // Two-key triple DES: a 16-byte k1||k2 is zero-extended to 24 bytes, then its first 8
        // bytes are copied into bytes 16..23, giving k1||k2||k1.
        byte[] key = java.util.Arrays.copyOf(k, 24);
        System.arraycopy(k, 0, key, 16, 8);
        return key;
    }

    private static String repeat(String s, int n) {
        return String.join("", Collections.nCopies(n, s));
    }

    private static byte[] hex(String s) {
        // Two hex digits make one byte, so "910A" gives 0x91, 0x0A; an odd trailing digit is
        // ignored.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // Masking with 0xFF keeps negative bytes to two digits, so (byte) 0xAB prints AB
            // rather than a sign-extended value.
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
