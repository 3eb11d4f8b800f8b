/*
 * Tests the wallet, profit, referral, sign-in, coupon and card screens against a backend started
 * on a seed of its own. setUp reads seed.json, adds three merchants, writes the result to a temp
 * file and starts the backend on it. It then books a 50000.00 T1 trade for the referred merchant
 * and for the seed merchant, leaving the seed merchant's session in token and merNo and saving it
 * as UserData with the super rebate, super push and my-card entries switched on. Tests open
 * HomeActivity tabs or shop grid items, follow each started screen with TestSupport.next, and book
 * extra data through login, card and call. Because token and merNo are shared, any test that logs
 * in as another merchant changes the session the HTTP helpers use, while the app screens keep the
 * saved UserData.
 */
package com.albeza.albeza_shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.activity.CardManagerAuthActivity;
import com.albeza.albeza_shop.activity.DeductionRecordAct;
import com.albeza.albeza_shop.activity.GetRecordAct;
import com.albeza.albeza_shop.activity.HomeActivity;
import com.albeza.albeza_shop.activity.IncomeDetailsActivity;
import com.albeza.albeza_shop.activity.MerAndTradeQuery;
import com.albeza.albeza_shop.activity.MerTXRecordActivity;
import com.albeza.albeza_shop.activity.MerchantTxActivity;
import com.albeza.albeza_shop.activity.MyMerchantActivity;
import com.albeza.albeza_shop.activity.PreferentialActivity;
import com.albeza.albeza_shop.activity.ProfitMoneyActivity;
import com.albeza.albeza_shop.activity.RebateInfoActivity;
import com.albeza.albeza_shop.activity.RecordProfitActivity;
import com.albeza.albeza_shop.activity.SuperRebateActivity;
import com.albeza.albeza_shop.activity.TotalIncomeActivity;
import com.albeza.albeza_shop.activity.WalletActivity;
import com.albeza.albeza_shop.activity.WithMoneyActivity;
import com.albeza.albeza_shop.adapter.InComeAdapter;
import com.albeza.albeza_shop.fragment.ProfitInFragment;
import com.albeza.albeza_shop.fragment.RebateFragment;
import com.albeza.albeza_shop.fragment.UseDetailsFragment;
import com.albeza.albeza_shop.model.SuperProfitInfo;
import com.albeza.albeza_shop.model.TXRateInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.sign.SignDialogUtil;
import com.albeza.albeza_shop.utils.ProfitUtil;
import com.albeza.albeza_shop.utils.RateUtils;
import com.albeza.albeza_shop.view.CommomDialog;
import com.albeza.albeza_shop.view.HorizontalListView;
import com.albeza.shop_library.dialog.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.io.File;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J20-J25: balances, profits and referral income from trades booked in the run, withdrawals, sign-in and coupons,
 * coupon/acquirer choice and card authentication. Merchants 13900139000 and 13700137000 (under review) were referred by
 * the seed merchant.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * A new backend per test, built on the temp seed in setUp and stopped in tearDown.
     */
    private Backend backend;
    /**
     * The session the HTTP helpers send; login replaces both values.
     */
    private String token, merNo;

    /** Each merchant books a 50000.00 T1 card trade: profit 10.00, pending 49700.00, referral 15.00 to the seed merchant. */
    @Before
    public void setUp() throws Exception {
        // Read relative to the working directory, the same file TestSupport.backend uses.
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // deepCopy keeps the first user's other fields, such as the password that login needs,
        // while the copy gets its own id, phone, name and entity and names user 100001 as its
        // recommender.
        JsonObject referred = seed.getAsJsonArray("users").get(0).getAsJsonObject().deepCopy();
        referred.addProperty("user_id", "100002");
        referred.addProperty("mobilephone", "13900139000");
        referred.addProperty("merchantName", "推荐水果店");
        referred.addProperty("entity_id", "M100000000002");
        referred.addProperty("recommender", "100001");
        seed.getAsJsonArray("users").add(referred);
        // Referred merchant under review: its record carries no password or entity_id, so it is
        // never logged in. It only appears in the referral merchant list.
        seed.getAsJsonArray("users").add(new JsonParser().parse("{\"user_id\":\"100003\",\"mobilephone\":\"13700137000\","
                + "\"merchantName\":\"审核菜店\",\"merStatus\":\"1\",\"recommender\":\"100001\"}"));
        // Has a password and entity but no recommender. The notice test logs in as this merchant
        // to see the screens without a bound card.
        seed.getAsJsonArray("users").add(new JsonParser().parse("{\"user_id\":\"100004\",\"mobilephone\":\"13600136000\","
                + "\"password\":\"abc12345\",\"merchantName\":\"无卡商店\",\"entity_id\":\"M100000000004\",\"merStatus\":\"4\"}"));
        // Removed when the JVM exits; the backend reads it by path.
        File file = File.createTempFile("wallet", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        backend = new Backend(0, file.getPath());
        backend.start();
        // Points the app at this backend the same way TestSupport does, since this test does not
        // use TestSupport.backend.
        RuntimeEnvironment.getApplication().getSharedPreferences("albeza_shop", Context.MODE_PRIVATE).edit()
                .putInt("change_key", 1).putString("core_url", backend.baseUrl()).commit();
        // The referred merchant's trade is booked first so the seed merchant earns its 15.00
        // referral. The seed merchant logs in last so token and merNo end on it.
        login("13900139000");
        card("50000.00");
        login("13800138000");
        card("50000.00");
        // The app screens read this saved user. The three show flags make the sign-in, super push
        // and card entries appear.
        UserData user = new UserData();
        user.setToken(token);
        user.setMerchantNo(merNo);
        user.setPhone("13800138000");
        user.setMerStatus("4");
        user.setShowSuperRebate("1");
        user.setShowSuperPush("1");
        user.setShowMyCard("1");
        user.saveUserInfo();
    }

    @After
    public void tearDown() {
        backend.stop();
        // Also resets ProfitUtil after each test, next to stopping the backend.
        ProfitUtil.clear();
    }

    /** J20: the balance on the "我的" tab (E16) opens the wallet; a withdrawal with its fee confirmed in a dialog lowers it. */
    @Test
    public void merchantBalanceWithdrawsToSettlementCard() throws Exception {
        HomeActivity home = home(R.id.rb_my);
        // The my tab is filled in after the network answers, so the test waits until the balance
        // view exists and shows the 49700.00 pending.
        TestSupport.idleUntil(() -> home.findViewById(R.id.hv_balance) != null && texts(home.findViewById(R.id.hv_balance)).contains("49700.00元"));
        home.findViewById(R.id.hv_balance).performClick();
        WalletActivity wallet = TestSupport.next(home);
        assertEquals("49700.00", ((TextView) wallet.findViewById(R.id.tv_balance)).getText().toString());
        TextView shown = wallet.findViewById(R.id.tv_balance);
        TextView bank = wallet.findViewById(R.id.tv_bank);
        // The bank line is filled in by its own request after the balance appears.
        TestSupport.idleUntil(() -> bank.getText().length() > 0);
        assertEquals("到账银行卡：工商银行(3454)", bank.getText().toString());
        ((EditText) wallet.findViewById(R.id.et_amount)).setText("100");
        wallet.findViewById(R.id.btn_withdraw).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CommomDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // For 100.00 the fee is 2.10 and nothing is deducted, so the amount paid out is 100.00 −
        // 2.10 = 97.90.
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("手续费：2.10元\n鼓励金抵扣：0.00元\n实际到账：97.90元"));
        confirm.findViewById(R.id.submit).performClick();
        // The balance shown drops by the full 100.00 to 49600.00, not by the net amount.
        TestSupport.idleUntil(() -> "49600.00".equals(shown.getText().toString()));
        assertEquals("提现申请成功", ShadowToast.getTextOfLatestToast());
    }

    /** J21 (shop grid "收益钱包"): profit wallet rows, a refused withdrawal above the balance, then the whole balance withdrawn. */
    @Test
    public void profitWalletWithdrawalLowersBalance() throws Exception {
        // Grid position 5 opens the profit wallet.
        ProfitMoneyActivity wallet = TestSupport.next(shopGrid(5));
        TextView balance = wallet.findViewById(R.id.tv_balance);
        ListView rows = wallet.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> "10.00".equals(balance.getText().toString()));
        // The regex drops each row's timestamp and its following "|", leaving only title and
        // amount.
        assertEquals("刷卡交易分润|+10.00|", texts(rows).replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|", ""));

        wallet.findViewById(R.id.btn_withdraw).performClick();
        WithMoneyActivity withdraw = TestSupport.next(wallet);
        EditText amount = withdraw.findViewById(R.id.et_tx);
        TextView fee = withdraw.findViewById(R.id.tv_sxf), net = withdraw.findViewById(R.id.tv_sjdzje);
        // Waits for the card line before any input, so the withdrawal has its card data.
        TestSupport.idleUntil(() -> ((TextView) withdraw.findViewById(R.id.toRight)).getText().length() > 0);
        // 10.01 is one cent over the 10.00 balance and is refused on the spot, with no request
        // sent.
        amount.setText("10.01");
        withdraw.findViewById(R.id.btn_tx).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // tv_tx fills in the whole balance; the net amount is 10.00 − 2.01 = 7.99.
        withdraw.findViewById(R.id.tv_tx).performClick();
        assertEquals("10.00|2.01元|7.99元", amount.getText() + "|" + fee.getText() + "|" + net.getText());
        withdraw.findViewById(R.id.btn_tx).performClick();
        // The withdraw screen closes itself on success; the wallet balance then refreshes to 0.00.
        TestSupport.idleUntil(withdraw::isFinishing);
        assertEquals("提现申请成功，资金将转入您的结算卡", ShadowToast.getTextOfLatestToast());
        TestSupport.idleUntil(() -> "0.00".equals(balance.getText().toString()));

        wallet.findViewById(R.id.tv_right).performClick();
        RecordProfitActivity records = TestSupport.next(wallet);
        ((android.support.v4.view.ViewPager) records.findViewById(R.id.books_pager)).setCurrentItem(1);
        ListView out = records.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listView);
        // The adapter may still be null before the first answer arrives, hence the null check.
        TestSupport.idleUntil(() -> out.getAdapter() != null && out.getAdapter().getCount() == 1);
        assertTrue(texts(out), texts(out).contains("收益提现") && texts(out).contains("10.00"));
    }

    /** J22 (tab "我的企业"): referral income by day and by a date filter, referred merchants and a status filter, withdrawal of the referral balance and its cash record. */
    @Test
    public void referralIncomeMerchantsAndWithdrawal() throws Exception {
        // a second day of referral income: a 1000.00 trade of the referred merchant yesterday
        backend.shiftClock(-86400000L);
        login("13900139000");
        card("1000.00");
        backend.shiftClock(86400000L);
        String yesterday = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
        HomeActivity home = home(R.id.rb_super_push);
        // 15.30 = 15.00 from the 50000.00 trade + 0.30 from the 1000.00 trade; 2 is the number of
        // referred merchants.
        TestSupport.idleUntil(() -> home.findViewById(R.id.tv_totalProfit) != null
                && "15.30|2".equals(((TextView) home.findViewById(R.id.tv_totalProfit)).getText() + "|" + ((TextView) home.findViewById(R.id.tv_my_merchant)).getText()));
        home.findViewById(R.id.layout_profit).performClick();
        TotalIncomeActivity income = TestSupport.next(home);
        android.widget.ExpandableListView days = income.findViewById(R.id.expandableListView);
        TestSupport.idleUntil(() -> days.getExpandableListAdapter().getGroupCount() == 2);
        // Group 0 is today: it shows the 50000.00 trade, its 15.00 reward and the masked phone.
        String child = texts(days.getExpandableListAdapter().getChildView(0, 0, true, null, days));
        assertTrue(child, child.contains("￥50000.00") && child.contains("￥15.00") && child.contains("139****9000"));
        // filtered to yesterday alone: fewer days than shown
        income.findViewById(R.id.tv_right).performClick();
        Intent range = shadowOf(income).getNextStartedActivity();
        MerAndTradeQuery dates = Robolectric.buildActivity(MerAndTradeQuery.class, range).setup().get();
        ((TextView) dates.findViewById(R.id.tv_start_time)).setText(yesterday);
        ((TextView) dates.findViewById(R.id.tv_end_time)).setText(yesterday);
        dates.findViewById(R.id.btn_confirm).performClick();
        shadowOf(income).receiveResult(range, Activity.RESULT_OK, shadowOf(dates).getResultIntent());
        TestSupport.idleUntil(() -> days.getExpandableListAdapter().getGroupCount() == 1);
        // The group key is the date string itself.
        assertEquals(yesterday, days.getExpandableListAdapter().getGroup(0));
        assertTrue(texts(days.getExpandableListAdapter().getChildView(0, 0, true, null, days)).contains("￥1000.00"));

        home.findViewById(R.id.layout_merchant).performClick();
        MyMerchantActivity merchants = TestSupport.next(home);
        ListView list = merchants.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        // The opened merchant is listed first, then the one under review.
        assertTrue(texts(list).startsWith("推荐水果店|已开通|139****9000|"));
        // filtered by status alone: the dates are left unpicked
        merchants.findViewById(R.id.tv_right).performClick();
        Intent ask = shadowOf(merchants).getNextStartedActivity();
        MerAndTradeQuery query = Robolectric.buildActivity(MerAndTradeQuery.class, ask).setup().get();
        // rbtn_waitting keeps only merchants under review, so one row remains.
        query.findViewById(R.id.rbtn_waitting).performClick();
        query.findViewById(R.id.btn_confirm).performClick();
        shadowOf(merchants).receiveResult(ask, Activity.RESULT_OK, shadowOf(query).getResultIntent());
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertTrue(texts(list), texts(list).startsWith("审核菜店|审核中|137****7000|"));

        // the title button loads the withdrawal rules (E42) and opens MerchantTxActivity with the balance (E41)
        home.findViewById(R.id.titleBar).findViewById(R.id.tv_right).performClick();
        MerchantTxActivity tx = TestSupport.next(home);
        ((EditText) tx.findViewById(R.id.et_mer_tx)).setText("15.00");
        tx.findViewById(R.id.btn_bind).performClick();
        TestSupport.idleUntil(tx::isFinishing);
        // Toast and result code are joined so that one assertion checks both.
        assertEquals("提现成功|" + Activity.RESULT_OK, ShadowToast.getTextOfLatestToast() + "|" + shadowOf(tx).getResultCode());

        tx.findViewById(R.id.tv_right).performClick();
        MerTXRecordActivity cash = TestSupport.next(tx);
        ListView cashList = cash.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> cashList.getAdapter().getCount() == 1);
        // The cash record shows the 15.00 withdrawal as done.
        assertTrue(texts(cashList), texts(cashList).contains("提现金额：￥15.00") && texts(cashList).contains("状态：提现成功"));
    }

    /** J23 ("我的" tab, 鼓励金): the daily sign-in gives encourage gold; it shows in the records, and in the deductions once a withdrawal uses it. */
    @Test
    public void signInGivesEncourageGoldThatPaysWithdrawalFee() throws Exception {
        HomeActivity home = home(R.id.rb_my);
        // SignDialogUtil.remaining is a static count that becomes 1 once today's sign-in state has
        // loaded; the tap must wait for it.
        TestSupport.idleUntil(() -> home.findViewById(R.id.hv_super_rebate) != null && SignDialogUtil.remaining == 1);
        home.findViewById(R.id.hv_super_rebate).performClick();
        SuperRebateActivity rebate = TestSupport.next(home);
        TextView sign = rebate.findViewById(R.id.ll_sign);
        sign.performClick();
        // The button text turns into 已签到 once the sign-in answer arrives; the dialog then shows
        // the 0.50 given.
        TestSupport.idleUntil(() -> "已签到".equals(sign.getText().toString()));
        assertEquals("0.50", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert)).getText().toString());

        rebate.findViewById(R.id.layout_gmjl).performClick();
        GetRecordAct given = TestSupport.next(rebate);
        ListView list = given.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
        assertTrue(texts(list), texts(list).contains("签到送鼓励金"));
        // A null view is enough: the list's item click opens the detail of row 0.
        list.performItemClick(null, 0, 0);
        RebateInfoActivity info = TestSupport.next(given);
        String shown = texts(info.getWindow().getDecorView());
        assertTrue(shown, shown.contains("签到送鼓励金|") && shown.contains("面值(元)|0.50|") && shown.contains("余额(元)|0.50|"));

        rebate.findViewById(R.id.tv_right).performClick();
        IncomeDetailsActivity details = TestSupport.next(rebate);
        TestSupport.idleUntil(() -> details.getSupportFragmentManager().getFragments().size() > 0
                && texts(details.getSupportFragmentManager().getFragments().get(0).getView()).contains("签到送鼓励金"));

        // Sent through call as the seed merchant, whose session setUp left in place. The
        // withdrawal uses up the 0.50, which the deduction list then shows.
        call("settle/commitSettleMoney", "settleAmount", "100.00");
        rebate.findViewById(R.id.layout_dkjl).performClick();
        DeductionRecordAct used = TestSupport.next(rebate);
        ListView usedList = used.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> usedList.getAdapter().getCount() == 1);
        assertTrue(texts(usedList), texts(usedList).contains("0.50"));
    }

    /** J22 (tab "我的企业"): a failing notice page is not loaded again, a failing linked page falls back to it; a merchant with no bound card still reaches the withdrawal screen, and the profit withdrawal screen shows its empty card. */
    @Test
    public void superPushNoticeFallbackAndWithdrawalWithoutCard() throws Exception {
        // Switches the helper session to the merchant with no card and saves it over the stored
        // user. The show flags from setUp stay, because the stored user is loaded and only its
        // token and number change.
        login("13600136000");
        UserData user = UserData.getUserDataInSP();
        user.setToken(token);
        user.setMerchantNo(merNo);
        user.saveUserInfo();
        HomeActivity home = home(R.id.rb_super_push);
        TestSupport.idleUntil(() -> home.findViewById(R.id.webView) != null);
        WebView web = home.findViewById(R.id.webView);
        // notice is the page the tab first loaded; linked is a second page under the backend's
        // base URL.
        String notice = shadowOf(web).getLastLoadedUrl(), linked = backend.baseUrl() + "explanation";
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Simulates navigation to the linked page, so the client knows it left the notice.
        client.shouldOverrideUrlLoading(web, linked);
        // A load error on the notice page opens the linked page instead of retrying the notice.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "", notice);
        assertEquals(linked, shadowOf(web).getLastLoadedUrl());
        // A load error on the linked page returns to the notice page.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "", linked);
        assertEquals(notice, shadowOf(web).getLastLoadedUrl());

        home.findViewById(R.id.titleBar).findViewById(R.id.tv_right).performClick();
        MerchantTxActivity tx = TestSupport.next(home);
        // With no bound card, the bank name and last digits are both empty, which leaves "()".
        assertEquals("()", tx.getIntent().getStringExtra("bank_no"));
        // Built directly with a balance extra, because no profit balance leads to this screen
        // here.
        WithMoneyActivity withdraw = Robolectric.buildActivity(WithMoneyActivity.class, new Intent().putExtra("balance", "10.00")).setup().get();
        TextView toRight = withdraw.findViewById(R.id.toRight);
        TestSupport.idleUntil(() -> toRight.getText().length() > 0);
        assertEquals("()", toRight.getText().toString());
    }

    /** J23 (tab "我的"): the sign button is open while a sign-in is left today, and shows 已签到, disabled, once it is used, also on a new home screen. */
    @Test
    public void signButtonOnMyTabFollowsTodaysSignIn() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // The first home screen stays on its default tab until the sign-in state has loaded; only
        // then is the my tab opened.
        TestSupport.idleUntil(() -> SignDialogUtil.remaining == 1);
        home.findViewById(R.id.rb_my).performClick();
        TestSupport.idleUntil(() -> home.findViewById(R.id.btn_sign) != null);
        TextView sign = home.findViewById(R.id.btn_sign);
        assertTrue(sign.isEnabled());
        sign.performClick();
        // The button disables itself after the sign-in answer arrives.
        TestSupport.idleUntil(() -> !sign.isEnabled());
        assertEquals("已签到|false", sign.getText() + "|" + sign.isEnabled());

        // A new home screen must read the used sign-in back and show the same disabled state.
        HomeActivity again = home(R.id.rb_my);
        TestSupport.idleUntil(() -> again.findViewById(R.id.btn_sign) != null);
        assertEquals("已签到|false", ((TextView) again.findViewById(R.id.btn_sign)).getText() + "|" + again.findViewById(R.id.btn_sign).isEnabled());
    }

    /** J24 (shop grid "优惠券"): choosing a coupon (type, then acquirer) is kept for the merchant and can be cancelled. */
    @Test
    public void chooseCouponAcquirerThenCancel() throws Exception {
        // Grid position 0 opens the coupon screen.
        HomeActivity home = shopGrid(0);
        PreferentialActivity coupons = TestSupport.next(home);
        HorizontalListView types = coupons.findViewById(R.id.hortypelistview);
        // First the adapter must hold 13 coupon types, then the horizontal list must have laid out
        // 13 children.
        TestSupport.idleUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 13);
        TestSupport.idleUntil(() -> types.getChildCount() == 13);
        // The second item lies to the right of the first, so the types are laid out horizontally.
        assertTrue(types.getChildAt(2).getLeft() > types.getChildAt(1).getLeft());
        // Type 2 offers two acquirers; row 1 is picked and then confirmed in the dialog.
        types.performItemClick(types.getChildAt(2), 2, 2);
        ListView details = coupons.findViewById(R.id.selecttypeListview);
        assertEquals(2, details.getAdapter().getCount());
        View row = details.getAdapter().getView(1, null, details);
        row.findViewById(R.id.tv_check).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        TestSupport.idleUntil(coupons::isFinishing);
        // The toast names the acquirer picked in row 1.
        assertEquals("设置成功，收款将优先使用北京超市商户2", ShadowToast.getTextOfLatestToast());

        // opened again: the chosen acquirer is shown selected, and deleting it cancels the choice
        ((GridView) home.findViewById(R.id.gv_shop)).performItemClick(null, 0, 0);
        coupons = TestSupport.next(home);
        ListView chosen = coupons.findViewById(R.id.selecttypeListview);
        TestSupport.idleUntil(() -> chosen.getAdapter().getCount() == 2);
        // On reopening, the chosen acquirer is expected at row 0, though it was row 1 when picked.
        row = chosen.getAdapter().getView(0, null, chosen);
        assertEquals("已选择", ((TextView) row.findViewById(R.id.tv_check)).getText().toString());
        // Deleting and confirming cancels the choice; the toast arrives only after the server
        // answers.
        row.findViewById(R.id.txtv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        TestSupport.idleUntil(() -> "已取消自选商户".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已取消自选商户", ShadowToast.getTextOfLatestToast());
    }

    /** J25 (shop grid "卡片认证"): card authentication needs the SMS code sent for the phone; a wrong code shows the failure dialog. */
    @Test
    public void cardAuthenticationWithSmsCode() throws Exception {
        // Grid position 3 opens card authentication.
        CardManagerAuthActivity auth = TestSupport.next(shopGrid(3));
        edit(auth, R.id.lrt_card_no, "6222021000000123454");
        edit(auth, R.id.lrt_name, "张三");
        edit(auth, R.id.lrt_id_card_no, "110101199003070038");
        edit(auth, R.id.lrt_phone, "13700137000");
        auth.findViewById(R.id.btn_get_sms_code).performClick();
        // backend.lastSms returns the code last sent to that phone, or null before any send.
        TestSupport.idleUntil(() -> backend.lastSms("13700137000") != null);
        EditText code = auth.findViewById(R.id.et_sms_code);
        // Always sends a code that differs from the one sent: "111111" if that code is "000000",
        // otherwise "000000".
        code.setText("000000".equals(backend.lastSms("13700137000")) ? "111111" : "000000");
        auth.findViewById(R.id.btn_start_testing).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("验证码错误"));

        // Enabled again by hand so the second send goes through at once.
        auth.findViewById(R.id.btn_get_sms_code).setEnabled(true);
        auth.findViewById(R.id.btn_get_sms_code).performClick();
        String sent = backend.lastSms("13700137000");
        // Waits until the backend holds a code other than the first one, then types it in.
        TestSupport.idleUntil(() -> !sent.equals(backend.lastSms("13700137000")));
        code.setText(backend.lastSms("13700137000"));
        auth.findViewById(R.id.btn_start_testing).performClick();
        TestSupport.idleUntil(auth::isFinishing);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
    }

    /** The fee rule (amount x rate% + single fee), the minimum and balance limits and the amount formats the screens accept. */
    @Test
    public void withdrawalFeeLimitsAndAmountFormats() throws Exception {
        // The rate object is taken from the same endpoint the app uses. With it, 100 gives a fee
        // of 2.10; with no rate, txRate returns null.
        TXRateInfo rate = new Gson().fromJson(body(call("cloudPay/happySendWithdrawals")).get("serviceRate"), TXRateInfo.class);
        assertEquals(new BigDecimal("2.10"), RateUtils.txRate(rate, new BigDecimal("100")));
        assertNull(RateUtils.txRate(null, new BigDecimal("100")));

        Intent open = new Intent().putExtra("balance", "10.00");
        WithMoneyActivity withdraw = Robolectric.buildActivity(WithMoneyActivity.class, open).setup().visible().get();
        EditText amount = withdraw.findViewById(R.id.et_tx);
        // An empty amount and "005" both get the generic amount message.
        for (String bad : new String[]{"", "005"}) {
            amount.setText(bad);
            withdraw.findViewById(R.id.btn_tx).performClick();
            assertEquals(withdraw.getString(R.string.withmoney_msg), ShadowToast.getTextOfLatestToast());
        }
        // The 10.00 minimum is checked only once the card data has loaded.
        TestSupport.idleUntil(() -> ((TextView) withdraw.findViewById(R.id.toRight)).getText().length() > 0);
        amount.setText("9.50");
        withdraw.findViewById(R.id.btn_tx).performClick();
        assertEquals("最小提现金额为10.00元", ShadowToast.getTextOfLatestToast());

        TXRateInfo superRate = new Gson().fromJson(body(call("superPushClient/happySendWithdrawals")).get("serviceRate"), TXRateInfo.class);
        // The single minimum is set to 10 before the screen is built, and the screen receives the
        // rate through the tx_rate_info extra.
        superRate.setSingleMinAmount(new BigDecimal("10"));
        MerchantTxActivity tx = Robolectric.buildActivity(MerchantTxActivity.class,
                new Intent().putExtra("balance", "15").putExtra("tx_rate_info", superRate)).setup().get();
        EditText typed = tx.findViewById(R.id.et_mer_tx);
        // The input takes 12.34 but refuses a third decimal and a second point, so the text stays
        // 12.34.
        typed.setText("12.34");
        typed.setText("12.345");
        typed.setText("1.2.3");
        assertEquals("12.34", typed.getText().toString());
        // One cent over the balance of 15 is refused.
        typed.setText("15.01");
        tx.findViewById(R.id.btn_bind).performClick();
        assertEquals("超出本次可提现金额", ShadowToast.getTextOfLatestToast());
        // 2.00 is within the balance but is refused as less than the fee.
        typed.setText("2.00");
        tx.findViewById(R.id.btn_bind).performClick();
        assertEquals("提现金额小于手续费", ShadowToast.getTextOfLatestToast());
    }

    /** J21 profit income records: a next page that fails on the network is asked for again by the next load. */
    @Test
    public void profitRecordsNextPageAfterNetworkFailure() throws Exception {
        // Ten more trades plus setUp's one give 11 profit rows: a first page of 10 and a second
        // page of 1.
        for (int i = 0; i < 10; i++) card("100.00");
        RecordProfitActivity records = Robolectric.buildActivity(RecordProfitActivity.class).setup().visible().get();
        ProfitInFragment in = (ProfitInFragment) records.getSupportFragmentManager().getFragments().get(0);
        ListView list = in.getView().findViewById(R.id.listView);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 10);
        // The next page fails once on the network; the second onLoad must ask for it again and add
        // the 11th row.
        TestSupport.failOnNetwork(backend, in::onLoad);
        in.onLoad();
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 11);
        assertEquals(11, list.getAdapter().getCount());
    }

    /** J22 referral cash records: the second page adds to the first; a load-more that fails on the network ends its loading and is asked for again. */
    @Test
    public void referralCashRecordsPageOn() throws Exception {
        // Keeps the seed session while logging in as the referred merchant. Seven more 50000.00
        // trades bring the seed merchant's referral income to 8 × 15.00 = 120.00.
        String[] seed = {token, merNo};
        login("13900139000");
        for (int i = 0; i < 7; i++) card("50000.00");
        // Restores the seed session, so the eleven 10.00 withdrawals (110.00 in all) are charged
        // to it.
        token = seed[0];
        merNo = seed[1];
        for (int i = 0; i < 11; i++) call("superPushClient/superPushCash", "settleAmount", "10.00");
        MerTXRecordActivity cash = Robolectric.buildActivity(MerTXRecordActivity.class).setup().visible().get();
        ListView list = cash.findViewById(R.id.listView);
        SwipeRefreshLayout swipe = cash.findViewById(R.id.id_swipe_ly);
        // Ten rows fill the first page; the 11th is on page 2.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 10);
        // Sets the loading state a load-more would have, so the check below can see that the
        // failure clears it.
        swipe.setLoading(true);
        TestSupport.failOnNetwork(backend, cash::onLoad);
        assertFalse(swipe.isLoading());
        cash.onLoad();
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 11);
        assertEquals(11, list.getAdapter().getCount());
    }

    /** J23 encourage-gold records (two pages of sign-in coupons): a failed next page and the next page after a refresh still load; leaving the screen drops the usage list's late answer. */
    @Test
    public void rebateRecordsPageOnAfterFailureAndRefresh() throws Exception {
        // Eleven sign-ins, one on each of the 11 days before today. The clock is restored after
        // each one so every sign-in has its own day.
        for (int d = 11; d >= 1; d--) {
            backend.shiftClock(-d * 86400000L);
            call("coupon/sign");
            backend.shiftClock(d * 86400000L);
        }
        GetRecordAct given = Robolectric.buildActivity(GetRecordAct.class).setup().visible().get();
        ListView givenList = given.findViewById(R.id.listView);
        // The received list's first page holds 10 of the 11 coupons.
        TestSupport.idleUntil(() -> givenList.getAdapter().getCount() == 10);
        TestSupport.failOnNetwork(backend, given::onLoad);
        given.onLoad();
        TestSupport.idleUntil(() -> givenList.getAdapter().getCount() == 11);
        assertEquals(11, givenList.getAdapter().getCount());

        ActivityController<IncomeDetailsActivity> details = Robolectric.buildActivity(IncomeDetailsActivity.class).setup().visible();
        // Waits until both fragments exist: index 0 lists the rebates, index 1 the usage.
        TestSupport.idleUntil(() -> details.get().getSupportFragmentManager().getFragments().size() == 2);
        RebateFragment rebates = (RebateFragment) details.get().getSupportFragmentManager().getFragments().get(0);
        UseDetailsFragment used = (UseDetailsFragment) details.get().getSupportFragmentManager().getFragments().get(1);
        ListView list = rebates.getView().findViewById(R.id.listView);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 10);
        TestSupport.failOnNetwork(backend, rebates::onLoad);
        rebates.onLoad();
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 11);
        assertEquals(11, list.getAdapter().getCount());
        // A refresh shows only the first page again (10 rows); the next load must then fetch page
        // 2 once more.
        rebates.onRefresh();
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 10);
        rebates.onLoad();
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 11);
        assertEquals(11, list.getAdapter().getCount());

        // the usage list's request is still unanswered when the screen goes; its late failure must not reach the destroyed fragment
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())) {
            RuntimeEnvironment.getApplication().getSharedPreferences("albeza_shop", Context.MODE_PRIVATE).edit()
                    .putString("core_url", "http://127.0.0.1:" + silent.getLocalPort() + "/core2/").commit();
            // Starts the usage request against the silent socket, then destroys the screen while
            // the request is pending.
            used.onRefresh();
            details.destroy();
        }
        // Gives the late failure time to arrive, then runs it on the main looper. The test passes
        // only if handling it throws nothing.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** J22 referral income rows: a row last used for an invite reward shows a trade's own titles when reused for it. */
    @Test
    public void incomeRowReusedForTradeShowsTradeTitles() {
        // Row 0 is an invite reward (isProfit "0") and row 1 a trade (isProfit "1"), both for the
        // same day.
        List<SuperProfitInfo> day = new Gson().fromJson("[{\"isProfit\":\"0\",\"shareStatus\":\"1\",\"profit\":\"5\",\"mobile\":\"13900139000\"},"
                + "{\"isProfit\":\"1\",\"shareStatus\":\"1\",\"profit\":\"15\",\"transAmount\":\"50000\",\"mobile\":\"13900139000\"}]",
                new TypeToken<List<SuperProfitInfo>>() {
                }.getType());
        InComeAdapter adapter = new InComeAdapter(RuntimeEnvironment.getApplication());
        adapter.setData(Collections.singletonMap("2026-01-01", day));
        adapter.setGroupList(Collections.singletonList("2026-01-01"));
        // A fresh row (convertView null) for the invite reward shows the invite titles.
        View row = adapter.getChildView(0, 0, false, null, null);
        assertEquals("邀请好友奖励|已入账：", ((TextView) row.findViewById(R.id.tv_amount_title)).getText() + "|"
                + ((TextView) row.findViewById(R.id.tv_profit_title)).getText());
        // The same row is passed back as convertView for the trade; it must switch to the trade
        // titles and keep none of the invite titles.
        adapter.getChildView(0, 1, true, row, null);
        assertEquals("交易金额|收益", ((TextView) row.findViewById(R.id.tv_amount_title)).getText() + "|"
                + ((TextView) row.findViewById(R.id.tv_profit_title)).getText());
    }


    /** The home screen switched to the given tab. */
    private static HomeActivity home(int tab) {
        // visible() is needed so the tab views are attached before the click.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        home.findViewById(tab).performClick();
        return home;
    }

    /** The home screen after a tap on the shop grid's item at the given position. */
    private static HomeActivity shopGrid(int position) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // The shop grid is shown only after the home screen's data arrives, so the click waits for
        // it.
        TestSupport.idleUntil(() -> home.findViewById(R.id.gv_shop) != null);
        ((GridView) home.findViewById(R.id.gv_shop)).performItemClick(null, position, position);
        return home;
    }

    /**
     * The fields are LabelEditText views; setEditContent puts the text into the inner field.
     */
    private static void edit(Activity a, int id, String text) {
        ((com.albeza.shop_library.view.LabelEditText) a.findViewById(id)).setEditContent(text);
    }

    private void login(String phone) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(backend.loginPubkey()))));
        // Cleared first so the login request carries no session from a previous login.
        token = null;
        JsonObject login = call("mer/user/merLoginMbs.do", "mobile", phone,
                "password", Base64.getEncoder().encodeToString(rsa.doFinal("abc12345".getBytes("UTF-8"))));
        // As in the record tests, the token comes back in the header's errMsg field.
        token = login.getAsJsonObject("header").get("errMsg").getAsString();
        merNo = body(login).get("entity_id").getAsString();
    }

    /** A T1 card trade through the payment chain: shop order, bill number, card check, gather. */
    private void card(String amount) throws Exception {
        String order = body(call("mer/shopOrderShow", "amount", amount)).get("orderId").getAsString();
        String bill = body(call("mer/billNo")).get("orderId").getAsString();
        call("card/auth", "cardNo", "6222021000000123454", "amount", amount);
        String mac = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((amount + (Long.parseLong(bill) + 20181818L)).getBytes("UTF-8"))));
        call("mer/merGather", "billNo", bill, "amount", amount, "hmac", mac, "orderNo", order,
                "cardNo", "6222021000000123454", "fastGetMoney", "1");
    }

    private static JsonObject body(JsonObject o) {
        return o.getAsJsonObject("body");
    }

    private JsonObject call(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        if (token != null) form.append("token=").append(token).append("&merchantNo=").append(merNo);
        for (int i = 0; i < kv.length; i += 2) form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        JsonObject o;
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            // The answer is parsed straight from the stream.
            o = new JsonParser().parse(in).getAsJsonObject();
        }
        assertTrue(path + " " + o, o.getAsJsonObject("header").get("succeed").getAsBoolean());
        return o;
    }

    /** The visible texts under v (a list: of all its rows), each followed by "|". */
    private static String texts(View v) {
        StringBuilder s = new StringBuilder();
        // Any AdapterView is read row by row through its adapter, the grid and expandable list
        // included. One without an adapter falls through to the visibility and ViewGroup checks.
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> l = (AdapterView<?>) v;
            // The cast to ViewGroup for the parent argument holds because every AdapterView is a
            // ViewGroup.
            for (int i = 0; i < l.getAdapter().getCount(); i++) s.append(texts(l.getAdapter().getView(i, null, (ViewGroup) l)));
        } else if (v.getVisibility() != View.VISIBLE) {
            // A view that is not visible adds nothing, and neither do its children.
            return "";
        } else if (v instanceof TextView) {
            s.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }
}
