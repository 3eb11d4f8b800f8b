/*
 * Robolectric tests drive the shop app's merchant screens against a local Backend seeded from a
 * temporary JSON file with two accounts: a merchant that already has a merchant number and status
 * "4", and a bare account with only phone and password. Each test logs in through LoginActivity2
 * with home(), switches to the 我的 tab with my(), then clicks through the screens, taking each
 * following screen from TestSupport.next and handing results back with result(). Gallery picks,
 * camera permission prompts and list dialogs are answered through Robolectric shadows rather than
 * a device. setUp must run before every test so the backend URL, permissions and cleared static
 * login state are in place.
 */
package com.albeza.albeza_shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.albeza.albeza_shop.activity.ApplyDeviceActivity;
import com.albeza.albeza_shop.activity.CaptureActivity;
import com.albeza.albeza_shop.activity.ChangeCardActivity;
import com.albeza.albeza_shop.activity.ChooseImageActivity;
import com.albeza.albeza_shop.activity.CityScreenAct;
import com.albeza.albeza_shop.activity.CollectionServeActivity;
import com.albeza.albeza_shop.activity.HomeActivity;
import com.albeza.albeza_shop.activity.HumanVerActivity;
import com.albeza.albeza_shop.activity.IntoCommitActivity;
import com.albeza.albeza_shop.activity.IntoLivenessFailActivity;
import com.albeza.albeza_shop.activity.IntoRegActivity2;
import com.albeza.albeza_shop.activity.IntoStep2Activity2;
import com.albeza.albeza_shop.activity.LoginActivity2;
import com.albeza.albeza_shop.activity.RequestServeActivity2;
import com.albeza.albeza_shop.activity.ServerBasicActivity;
import com.albeza.albeza_shop.activity.ServerPhotoActivity;
import com.albeza.albeza_shop.activity.ServerSettleActivity;
import com.albeza.albeza_shop.activity.SetupActivity;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.model.ServerPhotoInfo;
import com.albeza.albeza_shop.model.ServiceInfo;
import com.albeza.albeza_shop.model.UserData;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J28-J32, J34 and 变更结算卡: a user without merchant number on-boards; the live merchant (ID number on file invalid) uses the services. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * The first phone matches the seeded merchant, the second the seeded account that has no
     * merchant data yet.
     */
    private static final String MER = "13800138000", NEW = "13700137000";
    /**
     * Created and started fresh for each test in setUp and stopped in tearDown, so no test sees
     * another's server state.
     */
    private Backend backend;
    /**
     * Counter for fake gallery URIs; it only grows during a test, so every pick gets its own
     * content URI.
     */
    private int photos;

    @Before
    public void setUp() throws Exception {
        // The seed is written as raw JSON: user 100001 carries merchant name, entity_id, merStatus
        // "4", bpId "101", ID and bank numbers, and user 100002 has only phone and password, which
        // is what makes it go through on-boarding.
        File seed = File.createTempFile("seed", ".json");
        Files.write(seed.toPath(), ("{\"users\":[{\"user_id\":\"100001\",\"mobilephone\":\"" + MER + "\",\"password\":\"abc12345\","
                + "\"user_name\":\"张三\",\"merchantName\":\"演示便利店\",\"entity_id\":\"M100000000001\",\"merStatus\":\"4\","
                + "\"bp_type\":\"1\",\"bpId\":\"101\",\"recommendedSource\":\"1\",\"idCard\":\"110101199003070039\","
                + "\"bankNo\":\"6222021000000123454\",\"bankName\":\"工商银行\",\"info\":{\"address\":\"北京市-北京市-东城区-示例路1号\"}},"
                + "{\"user_id\":\"100002\",\"mobilephone\":\"" + NEW + "\",\"password\":\"abc12345\"}],\"app\":{}}").getBytes("UTF-8"));
        // The Backend is constructed from the seed file's path, so the seed must be fully written
        // before this line.
        backend = new Backend(0, seed.getPath());
        backend.start();
        // Points the app's stored core_url at this backend's baseUrl; commit() writes
        // synchronously, so the value is there before any activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("albeza_shop", Context.MODE_PRIVATE).edit()
                .putInt("change_key", 1).putString("core_url", backend.baseUrl()).commit();
        // All needed permissions are granted up front; scanAfterGrant later denies the camera on
        // purpose to exercise the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH);
        // publicKey and the stored user are static state that would otherwise carry over from an
        // earlier test in the same process.
        MyApplication.publicKey = null;
        UserData.removeUserInfo();
    }

    @After
    public void tearDown() {
        // Runs after each test, including failed ones, so the next test's setUp can start a new
        // backend.
        backend.stop();
    }

    @Test
    public void newUserOnboardsGetsMerchantNumberAndHomeFeatures() throws Exception {
        // A user with no merchant number sees a dialog instead of the collection screen; its
        // button is found by its label text.
        HomeActivity home = home(NEW);
        home.findViewById(R.id.hv_receive_serve).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去认证");
        IntoRegActivity2 reg = TestSupport.next(home);
        // Denies the camera, taps scan and grants it, then the next screen must be the capture
        // screen.
        scanAfterGrant(reg);
        assertTrue(TestSupport.next(reg) instanceof CaptureActivity);
        EditText sn = reg.findViewById(R.id.lrt_into_code);
        sn.setText("SN20240001");
        // The search editor action is what triggers the product lookup; the loop below waits until
        // at least one product is listed.
        sn.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AdapterView<?> products = reg.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> products.getAdapter().getCount() > 0);
        reg.findViewById(R.id.btn_into_next).performClick();

        IntoStep2Activity2 step2 = TestSupport.next(reg);
        type(step2, R.id.edt_mer_name, "小王水果店");
        type(step2, R.id.edt_lawyer, "王五");
        type(step2, R.id.edt_id_card, "440305198506151234");
        step2.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入正确身份证号", ShadowToast.getTextOfLatestToast());
        type(step2, R.id.edt_id_card, "440305198506151233");
        type(step2, R.id.edt_bank_no, "6228480012345678903");
        city(step2, R.id.tv_city);
        // city() always picks the first province, city and county, which yields this joined text.
        assertEquals("北京市-北京市-东城区", ((TextView) step2.findViewById(R.id.tv_city)).getText().toString());
        chooseFirst(step2.findViewById(R.id.tv_mcc));
        chooseFirst(step2.findViewById(R.id.tv_branch));
        // Choosing the first branch is expected to fill in the bank name by itself.
        assertEquals("农业银行", ((TextView) step2.findViewById(R.id.tv_bank_name)).getText().toString());
        type(step2, R.id.edt_address, "人民路8号");
        AdapterView<?> grid = step2.findViewById(R.id.sgv_photos);
        // The grid must hold six photo slots; each slot opens a chooser, gets a PNG and returns
        // its result before the next click.
        assertEquals(6, grid.getAdapter().getCount());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            grid.performItemClick(null, i, 0);
            ChooseImageActivity choose = TestSupport.next(step2);
            photo(choose);
            result(step2, choose);
        }
        step2.findViewById(R.id.btn_commit).performClick();
        IntoCommitActivity done = TestSupport.next(step2);
        // The merchant number is read from the backend's own record for the new phone and must
        // match what the app stored locally.
        String merchantNo = backend.user(NEW).entity_id;
        assertTrue(merchantNo.startsWith("M"));
        assertEquals(merchantNo, UserData.getUserDataInSP().getMerchantNo());
        // Right after commit the stored status is "1"; it only becomes "4" after the next button
        // on the commit screen.
        assertEquals("1", UserData.getUserDataInSP().getMerStatus());

        done.findViewById(R.id.btn_into_next).performClick();
        HomeActivity home2 = TestSupport.next(done);
        assertEquals("4", UserData.getUserDataInSP().getMerStatus());
        // Both on-boarding screens must have finished once the home screen is reached.
        assertTrue(reg.isFinishing() && step2.isFinishing());
        my(home2).findViewById(R.id.hv_receive_serve).performClick();
        // With a merchant number in place the same tile now opens the collection screen directly
        // instead of the dialog.
        assertTrue(TestSupport.next(home2) instanceof CollectionServeActivity);
    }

    @Test
    public void bindDeviceThenOpenServiceFromScannedSerial() throws Exception {
        HomeActivity home = home(MER);
        home.findViewById(R.id.hv_receive_serve).performClick();
        CollectionServeActivity serve = TestSupport.next(home);
        type(serve, R.id.edt_sn, "SN20240002");
        serve.findViewById(R.id.btn_bind).performClick();
        TextView bound = serve.findViewById(R.id.tv_terminals);
        // The terminal list text is polled until the bound serial shows up, then compared in full.
        TestSupport.idleUntil(() -> bound.getText().toString().contains("SN20240002"));
        assertEquals("已绑定机具：SN20240002", bound.getText().toString());

        serve.findViewById(R.id.btn_request).performClick();
        RequestServeActivity2 request = TestSupport.next(serve);
        scanAfterGrant(request);
        CaptureActivity capture = TestSupport.next(request);
        capture.findViewById(R.id.btn_confirm).performClick();
        // Confirming with an empty code must be refused with a toast and leave the capture screen
        // open.
        assertEquals("请输入机具编号", ShadowToast.getTextOfLatestToast());
        type(capture, R.id.edt_code, "SN20240002");
        capture.findViewById(R.id.btn_confirm).performClick();
        result(request, capture);
        AdapterView<?> list = request.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        Intent web = shadowOf(request).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // bpId=101 in the URL comes from the seeded merchant's bpId, and sn is the serial typed on
        // the capture screen.
        assertTrue(web.getStringExtra("url").endsWith("merchant/productPage?bpId=101&sn=SN20240002"));
    }

    @Test
    public void settleCardShowsAccountAndRejectedIdNumberIsFixed() throws Exception {
        ServerSettleActivity settle = settle();
        // The ID number row is the sixth child (index 5) of the account block.
        TextView idRow = (TextView) ((ViewGroup) settle.findViewById(R.id.ll_account)).getChildAt(5);
        // The 18-digit seeded ID shows as its first 4 and last 4 digits with the 10 digits in
        // between masked.
        assertEquals("身份证号：1101**********0039", idRow.getText().toString());
        settle.findViewById(R.id.ll_basic_info).performClick();
        ServerBasicActivity basic = TestSupport.next(settle);
        type(basic, R.id.tv_certid, "440305198506151233");
        basic.findViewById(R.id.btn_next).performClick();
        // Waits until the basic-info screen finishes itself, so its result is set before result()
        // hands it back.
        TestSupport.idleUntil(basic::isFinishing);
        result(settle, basic);
        // Same 4 + 10 + 4 masking, now applied to the corrected number.
        assertEquals("身份证号：4403**********1233", ((TextView) ((ViewGroup) settle.findViewById(R.id.ll_account)).getChildAt(5)).getText().toString());
        settle.findViewById(R.id.btn_commit).performClick();
        assertTrue(TestSupport.next(settle) instanceof IntoCommitActivity);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facePhotoThatIsNoPictureFailsTheLivenessCheck() throws Exception {
        ServerSettleActivity settle = settle();
        settle.findViewById(R.id.ll_photo_info).performClick();
        ServerPhotoActivity photos = TestSupport.next(settle);
        AdapterView<?> grid = photos.findViewById(R.id.sgv_into_photos);
        // The face photo is the last grid slot, so its index is count minus one.
        int face = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, face, 0);
        HumanVerActivity human = TestSupport.next(photos);
        // Three arbitrary bytes are not a decodable picture, and the test expects this to end on
        // the liveness failure screen.
        photo(human, new byte[]{1, 2, 3});
        result(photos, human);
        IntoLivenessFailActivity fail = TestSupport.next(photos);
        assertEquals("人脸识别未通过，请重新进行人脸识别", ((TextView) fail.findViewById(R.id.tv_fail_tips)).getText().toString());

        grid.performItemClick(null, face, 0);
        human = TestSupport.next(photos);
        // A real PNG on the second try is expected to be uploaded, so the slot's file path gets
        // filled in.
        photo(human, png());
        result(photos, human);
        ServerPhotoInfo.BodyBean.ItemPhotoBean item = (ServerPhotoInfo.BodyBean.ItemPhotoBean) grid.getAdapter().getItem(face);
        TestSupport.idleUntil(() -> item.getFilaPath() != null && !item.getFilaPath().isEmpty());
        // After the upload the face item must carry mri_id "16" and a path ending in face.jpg.
        assertEquals("16", item.getMri_id());
        assertTrue(item.getFilaPath().endsWith("face.jpg"));
    }

    @Test
    public void applyForDeviceWithAddressFromCityPicker() throws Exception {
        HomeActivity home = home(MER);
        home.findViewById(R.id.hv_apply_devices).performClick();
        ApplyDeviceActivity apply = TestSupport.next(home);
        // the address lookup's progress dialog closes once the screen opens
        TestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Re-checks after the wait so the test fails here, not later, if a progress dialog is
        // still showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        Spinner types = apply.findViewById(R.id.sp_type);
        // The type spinner's adapter is set only once its data has loaded; applying before that
        // would test nothing.
        TestSupport.idleUntil(() -> types.getAdapter() != null);
        apply.findViewById(R.id.btn_apply).performClick();
        // Applying without an area must be refused with this toast.
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        city(apply, R.id.tv_area);
        apply.findViewById(R.id.btn_apply).performClick();
        TextView records = apply.findViewById(R.id.tv_records);
        // The records text is polled until the new request with quantity x1 appears.
        TestSupport.idleUntil(() -> records.getText().toString().contains("x1"));
        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(records.getText().toString().endsWith("蓝牙MPOS x1  ￥99.00  待发货"));
    }

    @Test
    public void changeSettlementCard() throws Exception {
        HomeActivity home = home(MER);
        home.findViewById(R.id.hv_set).performClick();
        SetupActivity setup = TestSupport.next(home);
        setup.findViewById(R.id.hv_change_settle_card).performClick();
        ChangeCardActivity change = TestSupport.next(setup);
        TextView current = change.findViewById(R.id.tv_current_card);
        TestSupport.idleUntil(() -> current.getText().length() > 0);
        // The 19-digit seeded card shows as its first 6 and last 4 digits with 9 masked, along
        // with the seeded bank and holder.
        assertEquals("当前结算卡：工商银行 622202*********3454（张三）", current.getText().toString());
        type(change, R.id.edt_card_no, "6228480012345678903");
        change.findViewById(R.id.btn_commit).performClick();
        // The change screen finishing itself is the sign the backend accepted the new card.
        TestSupport.idleUntil(change::isFinishing);
        assertEquals("结算卡修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productPickedBeforeMoreLoadStaysPickedAndNewSearchStartsAtFirstPage() throws Exception {
        HomeActivity home = home(NEW);
        home.findViewById(R.id.hv_receive_serve).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去认证");
        IntoRegActivity2 reg = TestSupport.next(home);
        EditText sn = reg.findViewById(R.id.lrt_into_code);
        sn.setText("SN20240001");
        sn.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AdapterView<?> products = reg.findViewById(R.id.listView);
        // The first page holds three products; clicking position 2 marks that product as applied.
        TestSupport.idleUntil(() -> products.getAdapter().getCount() == 3);
        products.performItemClick(null, 2, 2);
        reg.onLoadMore();
        // Loading more adds one product, and the earlier pick must still be marked while the first
        // item is not.
        TestSupport.idleUntil(() -> products.getAdapter().getCount() == 4);
        assertTrue(((ServiceInfo.Body.Res.Content) products.getAdapter().getItem(2)).isApply());
        assertFalse(((ServiceInfo.Body.Res.Content) products.getAdapter().getItem(0)).isApply());

        sn.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A new search resets the list to three items, and the test then expects the first item
        // marked as applied.
        TestSupport.idleUntil(() -> products.getAdapter().getCount() == 3);
        assertEquals(3, products.getAdapter().getCount());
        assertTrue(((ServiceInfo.Body.Res.Content) products.getAdapter().getItem(0)).isApply());
    }

    @Test
    public void commitScreenClosesItsDialogWhenTheStatusQueryIsRefused() throws Exception {
        // Only the log-in matters here; the commit screen is then built directly, without coming
        // from on-boarding.
        home(NEW);
        IntoCommitActivity done = Robolectric.buildActivity(IntoCommitActivity.class).setup().visible().get();
        done.findViewById(R.id.btn_into_next).performClick();
        TestSupport.idleUntil(() -> "您还未完成实名认证".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("您还未完成实名认证", ShadowToast.getTextOfLatestToast());
        // After the status query is refused with this toast, the latest dialog must no longer be
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** 照片信息 recreated (e.g. on rotation) from the same intent still lists every photo item. */
    @Test
    public void photoItemsSurviveRecreation() throws Exception {
        ServerSettleActivity settle = settle();
        settle.findViewById(R.id.ll_photo_info).performClick();
        Intent[] open = new Intent[1];
        // The one-element array lets the lambda hand the started intent out of the wait loop.
        TestSupport.idleUntil(() -> (open[0] = shadowOf(settle).getNextStartedActivity()) != null);
        ActivityController<ServerPhotoActivity> photos = Robolectric.buildActivity(ServerPhotoActivity.class, open[0]).setup();
        int items = ((AdapterView<?>) photos.get().findViewById(R.id.sgv_into_photos)).getAdapter().getCount();
        assertTrue(items > 0);
        // Recreation reuses the same intent, and the photo count must be unchanged afterwards.
        photos.recreate();
        assertEquals(items, ((AdapterView<?>) photos.get().findViewById(R.id.sgv_into_photos)).getAdapter().getCount());
    }

    /** CityScreenAct with stored areas: cities whose provinces are not stored, then a kept city without counties. */
    @Test
    public void cityPickerOpensForStoredCities() throws Exception {
        // An empty province and empty full address are stored together with a city, and the picker
        // is then expected to list four entries.
        RuntimeEnvironment.getApplication().getSharedPreferences("albeza_shop", Context.MODE_PRIVATE).edit()
                .putString("add_ci_ty", "深圳市").putString("add_province", "").putString("add_all", "").commit();
        CityScreenAct city = Robolectric.buildActivity(CityScreenAct.class).setup().get();
        assertEquals(4, ((AdapterView<?>) city.findViewById(R.id.lv_city_list)).getAdapter().getCount());

        RuntimeEnvironment.getApplication().getSharedPreferences("albeza_shop", Context.MODE_PRIVATE).edit()
                .putString("add_ci_ty", "宁波市").putString("add_province", "浙江").commit();
        city = Robolectric.buildActivity(CityScreenAct.class).setup().get();
        AdapterView<?> list = city.findViewById(R.id.lv_city_list);
        // Two clicks, city then county, are enough here, since this city has no counties to pick.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        city.findViewById(R.id.tv_confirm).performClick();
        // The result joins the full province name and the city with a hyphen.
        assertEquals("浙江省-宁波市", shadowOf(city).getResultIntent().getStringExtra("tag"));
    }

    /** 结算卡 on the 我的 tab, with its details loaded. */
    private ServerSettleActivity settle() throws Exception {
        HomeActivity home = home(MER);
        home.findViewById(R.id.hv_settle_card).performClick();
        // skips a home screen started again by the log-in when the classes share one run
        Intent[] open = new Intent[1];
        // Started intents are consumed until one targets ServerSettleActivity; any other intent in
        // the queue is dropped.
        TestSupport.idleUntil(() -> (open[0] = shadowOf(home).getNextStartedActivity()) != null
                && open[0].getComponent().getClassName().equals(ServerSettleActivity.class.getName()));
        // The settle screen is built here from the captured intent rather than taken as the
        // started one, and made visible so its views can be clicked.
        ServerSettleActivity settle = Robolectric.buildActivity(ServerSettleActivity.class, open[0]).setup().visible().get();
        // autoChannel is a private field that the screen fills in as its details load; reading it
        // by reflection is how the test knows loading is done.
        TestSupport.idleUntil(() -> !((String) field(settle, "autoChannel")).isEmpty());
        return settle;
    }

    /** Logs in on the login screen and opens the 我的 tab. */
    private HomeActivity home(String phone) throws Exception {
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().visible().get();
        // The login key must be in place before the login click, or the request could not be
        // built.
        TestSupport.awaitLoginKey();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, "abc12345");
        login.findViewById(R.id.btn_login).performClick();
        return my(TestSupport.next(login));
    }

    /**
     * Clicking the 我的 tab builds its views; hv_set appearing is the sign the tab is ready. The
     * caller must pass a HomeActivity, or the cast fails.
     */
    private static HomeActivity my(Activity home) throws InterruptedException {
        home.findViewById(R.id.rb_my).performClick();
        TestSupport.idleUntil(() -> home.findViewById(R.id.hv_set) != null);
        return (HomeActivity) home;
    }

    /** Walks CityScreenAct: first province, first city, first county, confirm; hands the result back. */
    private static void city(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        CityScreenAct city = TestSupport.next(from);
        AdapterView<?> list = city.findViewById(R.id.lv_city_list);
        // Position 0 is clicked three times because each click moves the list one level down:
        // province, city, county.
        for (int i = 0; i < 3; i++) list.performItemClick(null, 0, 0);
        city.findViewById(R.id.tv_confirm).performClick();
        // Returns the picker's confirmed result to the screen that opened it, which then shows the
        // joined area text.
        result(from, city);
    }

    /** Picks a PNG from the gallery on a photo screen and confirms it. */
    private void photo(Activity screen) throws Exception {
        // Uses a small valid PNG so the photo is accepted.
        photo(screen, png());
    }

    private void photo(Activity screen, byte[] picture) {
        screen.findViewById(R.id.btn_choose).performClick();
        // The pick intent must be taken first, because receiveResult matches the result to the
        // request it started.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // Each call makes a new URI, for example the first pick in a test gets /1 and the sixth
        // /6, so registered streams never collide.
        Uri uri = Uri.parse("content://media/external/images/media/" + (++photos));
        // The content resolver shadow serves these bytes when the screen opens the URI.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        screen.findViewById(R.id.btn_confirm).performClick();
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 RGB image that is never drawn on, so all pixels are black; ImageIO writes it
        // as PNG.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    /** With the camera not granted yet, taps 扫码 and grants what the screen asks for, answering as the system does. */
    private static void scanAfterGrant(Activity screen) {
        // Denying first makes the screen ask for the camera instead of scanning straight away.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.btn_scan_code).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The granted set is exactly what the screen asked for, taken from its last request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every requested
        // permission is reported as granted.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    private static void result(Activity caller, Activity started) {
        // Must be called after the started screen has set its result; the caller gets it through
        // onActivityResult, matched by the started screen's own intent.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    private static void chooseFirst(View trigger) throws InterruptedException {
        // The previous dialog is remembered so the wait only ends on a dialog opened by this
        // click.
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        trigger.performClick();
        // ProgressDialog is itself an AlertDialog, so a loading dialog is skipped until the real
        // list dialog appears.
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // Picks the first list item as if the user tapped it.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    /**
     * The view with this id must be an EditText, or the cast fails.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(View root, String text) {
        View v = find(root, text);
        // The searched text doubles as the failure message when no view shows it.
        assertNotNull(text, v);
        v.performClick();
    }

    private static View find(View root, String text) {
        // Depth-first, parent before children: the first TextView whose whole text equals the
        // search text wins, and null means none matched.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        // Views that are not ViewGroups skip the loop, since the condition checks the type before
        // reading children.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) {
        try {
            // getDeclaredField only looks in the object's own class, not in superclasses.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become test failures rather than checked exceptions the caller
            // would have to handle.
            throw new AssertionError(e);
        }
    }
}
