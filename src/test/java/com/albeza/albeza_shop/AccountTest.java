/*
 * Robolectric tests that drive the account screens by clicking views and typing into fields, while
 * a Backend started fresh for each test serves the app over HTTP and records the SMS codes and
 * captchas a test reads back. Each test waits with TestSupport.idleUntil for a toast, a started
 * activity or a backend record, then checks the screen. Where a password changed, it logs in again
 * over plain HTTP to show that the backend took the change. The helpers post form requests with
 * RSA-encrypted passwords, read private fields by reflection and collect the text shown in
 * dialogs.
 */
package com.albeza.albeza_shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.activity.ChangePass1Activity;
import com.albeza.albeza_shop.activity.ChangePass2Activity;
import com.albeza.albeza_shop.activity.ChangePayPwd1Activity;
import com.albeza.albeza_shop.activity.ChangePayPwd2Activity;
import com.albeza.albeza_shop.activity.ChangePhone1Activity;
import com.albeza.albeza_shop.activity.ChangePhone2Activity;
import com.albeza.albeza_shop.activity.CheckUpdateActivity;
import com.albeza.albeza_shop.activity.FeedBackActivity2;
import com.albeza.albeza_shop.activity.HomeActivity;
import com.albeza.albeza_shop.activity.LoginActivity2;
import com.albeza.albeza_shop.activity.MyCardActivity;
import com.albeza.albeza_shop.activity.RegSucceedActivity;
import com.albeza.albeza_shop.activity.RegisterActivity2;
import com.albeza.albeza_shop.activity.SetPayPwd1Activity;
import com.albeza.albeza_shop.activity.SetPayPwd2Activity;
import com.albeza.albeza_shop.activity.SetPwdActivity;
import com.albeza.albeza_shop.activity.SetPwdActivity2;
import com.albeza.albeza_shop.activity.SetupActivity;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.fragment.RegisterFragment;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AppUpdateUtil;
import com.albeza.albeza_shop.view.CommomDialog;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.albeza.shop_library.view.HorizontalItemView;
import com.albeza.shop_library.view.LabelEditText;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import backend.Backend;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs J3, J4, J6-J12 against the in-process backend; the seed merchant is 13800138000 / abc12345, pay password 123456. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String PHONE = "13800138000";
    /**
     * This field is replaced inside updateIsDownloadedButNotInstalledWhenItsSignatureDiffers, so
     * tearDown always stops the backend currently in use.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        // Each test starts with no login key and no stored user, so one test's login cannot carry
        // over into the next.
        MyApplication.publicKey = null;
        UserData.removeUserInfo();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void registerThroughCaptchaAndSmsThenLogIn() throws Exception {
        LoginActivity2 login = loginScreen();
        login.findViewById(R.id.tv_register).performClick();
        // Waits until MyApplication.publicKey is set again after setUp cleared it.
        TestSupport.idleUntil(() -> MyApplication.publicKey != null);
        // The register form is a fragment whose tag is its class name.
        Fragment reg = login.getSupportFragmentManager().findFragmentByTag(RegisterFragment.class.getName());
        View v = reg.getView();
        String phone = "13912345678";
        ((EditText) v.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) v.findViewById(R.id.etxt_imagecode)).setText(captcha(field(reg, "uuid")));
        // the captcha loads as the view's background: nothing may be drawn over it
        assertNull(((ImageView) v.findViewById(R.id.ivew_code)).getDrawable());
        // The backend records each SMS code under the phone and a type string, and lastSms reads
        // it back by both.
        v.findViewById(R.id.tv_get_captcha).performClick();
        TestSupport.idleUntil(() -> backend.lastSms(phone, "100010") != null);
        // The code read here also decides the wrong code used next: 111111 if the real code is
        // 000000, else 000000. That way the first attempt always fails.
        String code = backend.lastSms(phone, "100010");

        ((EditText) v.findViewById(R.id.et_captcha)).setText(code.equals("000000") ? "111111" : "000000");
        v.findViewById(R.id.btn_next_step).performClick();
        assertEquals("验证码错误", toast("验证码错误"));

        ((EditText) v.findViewById(R.id.et_captcha)).setText(code);
        // the agreement box starts ticked, as LoginActivity2.isAgree does; one tap takes the agreement back
        CheckedTextView agree = login.findViewById(R.id.cb_xy);
        assertTrue(agree.isChecked());
        agree.performClick();
        assertFalse(agree.isChecked());
        // With the box cleared, pressing next must leave the form in place and show the agreement
        // toast.
        v.findViewById(R.id.btn_next_step).performClick();
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        agree.performClick();
        v.findViewById(R.id.btn_next_step).performClick();
        SetPwdActivity2 setPwd = TestSupport.next(login);
        ((EditText) setPwd.findViewById(R.id.et_pwd)).setText("abc123");
        ((EditText) setPwd.findViewById(R.id.et_pwd_confirm)).setText("abc123");
        setPwd.findViewById(R.id.btn_complete).performClick();
        RegSucceedActivity done = TestSupport.next(setPwd);
        done.findViewById(R.id.btn_login).performClick();
        // The login button must lead to HomeActivity, and the session it saves is checked below.
        Intent home = started(done);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The saved session must match the backend's record for the new phone, with a non-empty
        // token and an empty merchant number.
        assertEquals(backend.user(phone).user_id, UserData.getInstance().getUserId());
        assertTrue(UserData.getInstance().getToken().length() > 0);
        assertEquals("", UserData.getInstance().getMerchantNo());
    }

    @Test
    public void resetForgottenPasswordWithSmsCode() throws Exception {
        LoginActivity2 login = loginScreen();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        RegisterActivity2 reg = TestSupport.next(login);
        ((EditText) reg.findViewById(R.id.et_phone)).setText(PHONE);
        ((EditText) reg.findViewById(R.id.etxt_imagecode)).setText(captcha(field(reg, "uuid")));
        // The same rule as in registration applies here: the captcha view must draw nothing over
        // its background.
        assertNull(((ImageView) reg.findViewById(R.id.ivew_code)).getDrawable());
        reg.findViewById(R.id.tv_get_captcha).performClick();
        TestSupport.idleUntil(() -> backend.lastSms(PHONE, "100021") != null);
        ((EditText) reg.findViewById(R.id.et_captcha)).setText(backend.lastSms(PHONE, "100021"));
        reg.findViewById(R.id.btn_next_step).performClick();
        SetPwdActivity set = TestSupport.next(reg);

        ((EditText) set.findViewById(R.id.et_pwd)).setText("new123");
        ((EditText) set.findViewById(R.id.et_pwd_confirm)).setText("new124");
        set.findViewById(R.id.btn_complete).performClick();
        // The first confirmation differs only in its last digit and must be refused with a toast.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        ((EditText) set.findViewById(R.id.et_pwd_confirm)).setText("new123");
        set.findViewById(R.id.btn_complete).performClick();
        assertEquals("修改成功", toast("修改成功"));
        // A successful reset closes the screen, and the new password then works in a direct login
        // call.
        assertTrue(set.isFinishing());
        assertTrue(login(PHONE, "new123"));
    }

    @Test
    public void registerFromTheRegisterScreenWithOnePasswordField() throws Exception {
        // Opening RegisterActivity2 directly with intent_flag register skips the login screen and
        // its fragment.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity2.class).putExtra("intent_flag", "register");
        RegisterActivity2 reg = Robolectric.buildActivity(RegisterActivity2.class, open).setup().visible().get();
        String phone = "13912345679";
        ((EditText) reg.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) reg.findViewById(R.id.etxt_imagecode)).setText(captcha(field(reg, "uuid")));
        reg.findViewById(R.id.tv_get_captcha).performClick();
        TestSupport.idleUntil(() -> backend.lastSms(phone, "100010") != null);
        ((EditText) reg.findViewById(R.id.et_captcha)).setText(backend.lastSms(phone, "100010"));
        reg.findViewById(R.id.btn_next_step).performClick();
        SetPwdActivity set = TestSupport.next(reg);
        // the register mode hides the confirmation row: one password is enough
        assertFalse(set.findViewById(R.id.et_pwd_confirm).isShown());
        ((EditText) set.findViewById(R.id.et_pwd)).setText("abc123");
        set.findViewById(R.id.btn_complete).performClick();
        // With a single password field, completing goes straight to RegSucceedActivity.
        assertEquals(RegSucceedActivity.class.getName(), started(set).getComponent().getClassName());
        assertTrue(login(phone, "abc123"));
    }

    @Test
    public void emptyAnswerToTheSmsCheckKeepsTheScreen() throws Exception {
        // In reset_pwd mode the image code and SMS code are typed as fixed values without
        // requesting an SMS, so only the handling of the check's answer is exercised.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity2.class).putExtra("intent_flag", "reset_pwd");
        RegisterActivity2 reg = Robolectric.buildActivity(RegisterActivity2.class, open).setup().visible().get();
        // The server returned by emptyReplies is stopped in finally, even when an assertion fails.
        HttpServer empty = TestSupport.emptyReplies();
        try {
            ((EditText) reg.findViewById(R.id.et_phone)).setText(PHONE);
            ((EditText) reg.findViewById(R.id.etxt_imagecode)).setText("AB12");
            ((EditText) reg.findViewById(R.id.et_captcha)).setText("123456");
            reg.findViewById(R.id.btn_next_step).performClick();
            // The progress dialog shown for the check must close again, and the screen must stay
            // open.
            Dialog progress = ShadowDialog.getLatestDialog();
            TestSupport.idleUntil(() -> !progress.isShowing());
            assertFalse(progress.isShowing());
            assertFalse(reg.isFinishing());
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void changeLoginPasswordAfterCheckingTheOldOne() throws Exception {
        // Starts on the settings screen, logged in as the seed merchant named in the class
        // comment.
        SetupActivity setup = loggedInSetup();
        setup.findViewById(R.id.hv_update_pwd).performClick();
        ChangePass1Activity old = TestSupport.next(setup);
        ((LabelEditText) old.findViewById(R.id.et_pwd)).setEditContent("abc99999");
        // A wrong old password keeps the user on the first screen with a toast; the right one
        // moves on to ChangePass2Activity.
        old.findViewById(R.id.btn_next).performClick();
        assertEquals("密码错误", toast("密码错误"));

        ((LabelEditText) old.findViewById(R.id.et_pwd)).setEditContent("abc12345");
        old.findViewById(R.id.btn_next).performClick();
        ChangePass2Activity change = TestSupport.next(old);
        ((LabelEditText) change.findViewById(R.id.et_pwd1)).setEditContent("xyz789");
        ((LabelEditText) change.findViewById(R.id.et_pwd2)).setEditContent("xyz789");
        change.findViewById(R.id.btn_next).performClick();
        // Success returns to SetupActivity, and the new password then works against the backend.
        assertEquals(SetupActivity.class.getName(), started(change).getComponent().getClassName());
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(login(PHONE, "xyz789"));
    }

    @Test
    public void changeLoginPhoneWithSmsToTheNewNumber() throws Exception {
        SetupActivity setup = loggedInSetup();
        setup.findViewById(R.id.hv_update_phone).performClick();
        ChangePhone1Activity pwd = TestSupport.next(setup);
        ((LabelEditText) pwd.findViewById(R.id.et_pwd)).setEditContent("abc12345");
        pwd.findViewById(R.id.btn_next).performClick();
        ChangePhone2Activity change = TestSupport.next(pwd);
        // The SMS goes to the new number, so lastSms is queried with that number rather than the
        // seed phone.
        String phone = "13700001111";
        ((LabelEditText) change.findViewById(R.id.et_phone)).setEditContent(phone);
        change.findViewById(R.id.btn_msg).performClick();
        TestSupport.idleUntil(() -> backend.lastSms(phone, "100030") != null);
        ((LabelEditText) change.findViewById(R.id.et_msgcode)).setEditContent(backend.lastSms(phone, "100030"));
        change.findViewById(R.id.btn_next).performClick();
        // After the change the user is sent back to the login screen, and the backend now knows
        // the user under the new number.
        assertEquals(LoginActivity2.class.getName(), started(change).getComponent().getClassName());
        assertEquals("修改手机号成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(backend.user(phone));
    }

    @Test
    public void resetPayPasswordWithSmsAndEnterItTwice() throws Exception {
        SetupActivity setup = loggedInSetup();
        setup.findViewById(R.id.hv_reset_pay_pwd).performClick();
        SetPayPwd1Activity sms = TestSupport.next(setup);
        // The pay-password SMS goes to the logged-in phone, so no number is typed first.
        sms.findViewById(R.id.btn_msg).performClick();
        TestSupport.idleUntil(() -> backend.lastSms(PHONE, "100050") != null);
        ((LabelEditText) sms.findViewById(R.id.et_msgcode)).setEditContent(backend.lastSms(PHONE, "100050"));
        sms.findViewById(R.id.btn_next).performClick();
        SetPayPwd2Activity set = TestSupport.next(sms);

        // Two different six-digit entries are refused with a toast, and then two equal entries
        // succeed.
        grid(set, "111111");
        grid(set, "222222");
        set.findViewById(R.id.btn_confirm).performClick();
        assertEquals("两次输入的支付密码不一致", ShadowToast.getTextOfLatestToast());
        grid(set, "111111");
        grid(set, "111111");
        set.findViewById(R.id.btn_confirm).performClick();
        assertEquals("设置支付密码成功", toast("设置支付密码成功"));
        assertTrue(set.isFinishing());
        // Success is checked three ways: the screen closes, UserData marks a pay password as set,
        // and the backend accepts the new one.
        assertTrue(UserData.getInstance().isPay_pwd());
        assertTrue(payPwdValid("111111"));
    }

    @Test
    public void changePayPasswordAfterCheckingTheOldOne() throws Exception {
        SetupActivity setup = loggedInSetup();
        setup.findViewById(R.id.hv_update_pay_pwd).performClick();
        ChangePayPwd1Activity old = TestSupport.next(setup);
        // Entering the correct old pay password in the grid moves on to the next screen without
        // pressing any button.
        grid(old, "123456");
        ChangePayPwd2Activity change = TestSupport.next(old);
        grid(change, "654321");
        grid(change, "654321");
        change.findViewById(R.id.btn_confirm).performClick();
        assertEquals(SetupActivity.class.getName(), started(change).getComponent().getClassName());
        assertEquals("修改支付密码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(payPwdValid("654321"));
    }

    @Test
    public void feedbackWithPickedTypeAndPhoto() throws Exception {
        SetupActivity setup = loggedInSetup();
        setup.findViewById(R.id.hv_feedback).performClick();
        FeedBackActivity2 feedback = TestSupport.next(setup);
        // Waits until the feedback types have loaded into bodyBeans before using the form.
        TestSupport.idleUntil(() -> field(feedback, "bodyBeans") != null);
        // Submitting before a type is picked must only show a toast.
        feedback.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择反馈问题类型", ShadowToast.getTextOfLatestToast());

        HorizontalItemView type = feedback.findViewById(R.id.relativeLayout);
        type.performClick();
        View popup = field(feedback, "popupView");
        View picker = popup.findViewById(R.id.snp_type);
        // The picker is laid out at 600 by 600 so that the touch coordinates fall inside it, since
        // a view that has not been laid out has zero size.
        picker.layout(0, 0, 600, 600);
        // One item is taken as 40 dp in pixels, e.g. 80 px at density 2. Dragging upward by one
        // item selects the next type.
        float item = 40 * picker.getResources().getDisplayMetrics().density;
        drag(picker, 300, 300 - item);
        popup.findViewById(R.id.tv_confirm).performClick();
        assertEquals("交易问题", type.getLeftText());
        // reopened, scrolled to another type and cancelled: the type shown stays the one sent
        type.performClick();
        View again = field(feedback, "popupView");
        picker = again.findViewById(R.id.snp_type);
        picker.layout(0, 0, 600, 600);
        drag(picker, 300, 300 - 2 * item);
        again.findViewById(R.id.tv_cancel).performClick();
        assertEquals("交易问题", type.getLeftText());
        // problemType keeps the value from the confirmed pick, 2, and not the value from the
        // cancelled one.
        assertEquals("2", field(feedback, "problemType"));

        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("刷卡后没有收到短信");
        feedback.findViewById(R.id.iv_photo).performClick();
        // The photo tap starts an activity for result, and its intent is kept so the result can be
        // delivered against it.
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The content resolver is given a small in-memory stream for the picked URI, so the app
        // can read the photo bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo,
                new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3}));
        // RESULT_OK is delivered with the URI in the data intent.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        feedback.findViewById(R.id.btn_next).performClick();
        assertEquals("提交成功，我们将尽快处理您反馈的问题", toast("提交成功，我们将尽快处理您反馈的问题"));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void checkUpdateWhenAlreadyNewest() throws Exception {
        SetupActivity setup = loggedInSetup();
        setup.findViewById(R.id.hv_update_version).performClick();
        CheckUpdateActivity check = TestSupport.next(setup);
        check.findViewById(R.id.btn_next).performClick();
        assertEquals("已经是最新版本", toast("已经是最新版本"));
    }

    @Test
    public void updateIsDownloadedButNotInstalledWhenItsSignatureDiffers() throws Exception {
        // The offered package is a temporary file of 20000 zero bytes.
        File apk = File.createTempFile("update", ".apk");
        Files.write(apk.toPath(), new byte[20000]);
        JsonObject seed;
        try (FileReader in = new FileReader("stubs/server/seed.json")) {
            seed = new JsonParser().parse(in).getAsJsonObject();
        }
        // The seed is copied with a higher version, a low lowest version and the path of that
        // file, so the app is offered an update.
        seed.getAsJsonObject("app").addProperty("version", "99.0");
        seed.getAsJsonObject("app").addProperty("lowestVersion", "0.1");
        seed.getAsJsonObject("app").addProperty("apk", apk.getPath());
        File seedFile = File.createTempFile("seed", ".json");
        Files.write(seedFile.toPath(), seed.toString().getBytes("UTF-8"));
        // The backend from setUp is stopped before the field is replaced, so tearDown stops only
        // the new one.
        backend.stop();
        backend = new Backend(0, seedFile.getPath());
        backend.start();
        // core_url points the app at the new backend, using the base URL read after it started.
        PreferenceUtils.saveParam("core_url", backend.baseUrl());

        SetupActivity setup = loggedInSetup();
        setup.findViewById(R.id.hv_update_version).performClick();
        CheckUpdateActivity check = TestSupport.next(setup);
        check.findViewById(R.id.btn_next).performClick();
        // Waits for the update offer dialog, which must show the new version's message.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CommomDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(texts(offer.getWindow().getDecorView()).contains("发现新版本,是否立即更新？\n修复已知问题"));
        offer.findViewById(R.id.submit).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The download must reach 100%, yet no activity may be started and the cached file must be
        // gone afterwards.
        TestSupport.idleUntil(() -> !progress.isShowing());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
        assertNull(shadowOf(check).getNextStartedActivity());
        // cacheFile is a private static field of AppUpdateUtil, read by reflection; get(null)
        // works because the field is static.
        Field cache = AppUpdateUtil.class.getDeclaredField("cacheFile");
        cache.setAccessible(true);
        assertTrue(!((File) cache.get(null)).exists());
    }

    @Test
    public void contactUsOffersTheServiceNumber() throws Exception {
        SetupActivity setup = loggedInSetup();
        setup.findViewById(R.id.hv_contact_we).performClick();
        // Waits until a showing dialog contains the service number, then checks the dialog's whole
        // message.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("400-820-8820"));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否拨打客服电话:\n400-820-8820"));
    }

    @Test
    public void creditCardReminderAddAndToggle() throws Exception {
        logIn();
        // The card screen is opened directly after logIn, with no settings screen in between.
        MyCardActivity cards = Robolectric.buildActivity(MyCardActivity.class).setup().visible().get();
        ListView list = cards.findViewById(R.id.lv_card);
        ((LabelEditText) cards.findViewById(R.id.et_card_no)).setEditContent("4111111111111111");
        ((LabelEditText) cards.findViewById(R.id.et_bill_day)).setEditContent("5");
        ((LabelEditText) cards.findViewById(R.id.et_repay_day)).setEditContent("25");
        cards.findViewById(R.id.btn_add).performClick();
        // Adding counts as done once the list has one row. The row shows the first six and last
        // four digits of the card, the two days and an enabled reminder.
        TestSupport.idleUntil(() -> list.getCount() == 1);
        assertEquals("银联  411111******1111\n账单日5日  还款日25日  提醒已开启", list.getItemAtPosition(0));
        // Clicking the row turns the reminder off, which shows in both the row text and the toast.
        list.performItemClick(null, 0, 0);
        TestSupport.idleUntil(() -> list.getItemAtPosition(0).toString().endsWith("提醒已关闭"));
        assertEquals("已关闭还款提醒", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** The login screen, with the permissions it asks for already granted. */
    private static LoginActivity2 loginScreen() {
        // Grants storage, camera, coarse location and Bluetooth permissions before the activity is
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH);
        return Robolectric.buildActivity(LoginActivity2.class).setup().get();
    }

    /** Logs the seed merchant in over HTTP, as LoginFragment would leave it, and opens 设置. */
    private SetupActivity loggedInSetup() throws Exception {
        logIn();
        return Robolectric.buildActivity(SetupActivity.class).setup().visible().get();
    }

    private void logIn() throws Exception {
        // The password is RSA-encrypted with the backend's login key before it is posted.
        JsonObject res = post("mer/user/merLoginMbs.do", "mobile", PHONE, "password", rsa("abc12345"));
        JsonObject body = res.getAsJsonObject("body");
        UserData user = UserData.getInstance();
        // The token is read from the header's errMsg field.
        user.setToken(res.getAsJsonObject("header").get("errMsg").getAsString());
        user.setPhone(PHONE);
        user.setUserId(body.get("user_id").getAsString());
        user.setMerchantNo(body.get("entity_id").getAsString());
        // merStatus is set to 4, and the session is saved before any screen is built.
        user.setMerStatus("4");
        user.setPay_pwd(body.get("pay_pwd").getAsBoolean());
        user.saveUserInfo();
        // MyApplication.publicKey is set to the backend's login key, the value that setUp cleared.
        MyApplication.publicKey = backend.loginPubkey();
    }

    /**
     * Checks credentials only: it reads header.succeed and leaves UserData untouched.
     */
    private boolean login(String phone, String pwd) throws Exception {
        return post("mer/user/merLoginMbs.do", "mobile", phone, "password", rsa(pwd))
                .getAsJsonObject("header").get("succeed").getAsBoolean();
    }

    private boolean payPwdValid(String pwd) throws Exception {
        // Validation uses the current session token together with the seed phone.
        return post("userUpdateController/userValidationPayPwd", "token", UserData.getInstance().getToken(),
                "mobile", PHONE, "password", rsa(pwd)).getAsJsonObject("header").get("succeed").getAsBoolean();
    }

    /** Draws the captcha for the screen's key (as its image view does) and reads its code. */
    private String captcha(String key) throws Exception {
        // Only the status of the image request is checked, and its body is closed unread; the code
        // itself comes from the backend's own record for the key.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "card/createPicCode?key=" + key).openConnection();
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
        return backend.captcha(key);
    }

    private String rsa(String plain) throws Exception {
        // Uses PKCS#1 v1.5 RSA with the backend's key, given as Base64 X.509 bytes. The result is
        // Base64 ciphertext, which differs on each call because the padding is random.
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(backend.loginPubkey()))));
        return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes("UTF-8")));
    }

    private JsonObject post(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        // kv holds name and value pairs, and only the values are URL-encoded, e.g. a, 1, b, "x y"
        // gives a=1&b=x+y. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        // setDoOutput makes HttpURLConnection send the request as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // The whole reply is parsed as one JSON object, and an HTTP error status throws from
        // getInputStream.
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** Types into the screen's six-digit pay password grid. */
    private static void grid(Activity a, String digits) {
        // The grid's EditText is its second child, and setting all six digits fills the grid at
        // once.
        ViewGroup grid = a.findViewById(R.id.pswView);
        ((EditText) grid.getChildAt(1)).setText(digits);
    }

    private static void drag(View v, float fromY, float toY) {
        // All three events share one down time; the move comes 50 ms after the down and the up 100
        // ms after it, all at x 100.
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static String toast(String expected) throws InterruptedException {
        // Waits for the expected text, then returns whatever the latest toast reads.
        TestSupport.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent started(Activity from) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so the intent is kept in the array
        // that the lambda writes to.
        Intent[] next = new Intent[1];
        TestSupport.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) {
        try {
            // Searches the class and then each superclass, so private fields declared in a base
            // class are found too; the match nearest the concrete class wins.
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(name)) {
                        f.setAccessible(true);
                        return (T) f.get(o);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Reached when no field of that name exists anywhere in the class hierarchy.
        throw new IllegalArgumentException(name);
    }

    private static String texts(View v) {
        // Each TextView, including subclasses such as Button and EditText, adds its text followed
        // by a | separator; other leaf views add nothing.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return s.toString();
    }
}
