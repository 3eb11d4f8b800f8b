/*
 * Lists the merchant's credit cards and lets the user add one, tap a row to switch its repayment
 * reminder, or long-press to delete after confirming. getCardApi fetches the list and rebuilds
 * both the display adapter and the parallel cardIds list, so list position i always maps to
 * cardIds.get(i). Every change goes through post(), which shows a progress dialog and toasts the
 * server message. On success post() clears the card number field and reloads the list. cardParams
 * supplies the shared base parameters, the merchant number and an optional card id.
 */
package com.albeza.albeza_shop.activity;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.dialog.DialogUtil;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.LabelEditText;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信用卡提醒：商户添加的信用卡，点击开启/关闭还款提醒，长按删除
 */
public class MyCardActivity extends BaseActivity {
    private ListView lv_card;
    private LabelEditText et_card_no, et_bill_day, et_repay_day;
    private ArrayAdapter<String> adapter;
    /**
     * Card ids in the same order as the adapter rows; getCardApi clears and refills both together,
     * and the click handlers index it by list position.
     */
    private List<String> cardIds = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_card;
    }

    @Override
    protected void initView() {
        lv_card = getViewById(R.id.lv_card);
        et_card_no = getViewById(R.id.et_card_no);
        et_bill_day = getViewById(R.id.et_bill_day);
        et_repay_day = getViewById(R.id.et_repay_day);
        // All three fields get a numeric keyboard; the text is still sent to the server as an
        // unparsed string.
        et_card_no.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_bill_day.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_repay_day.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The adapter starts empty and only ever holds the display strings built in getCardApi.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lv_card.setAdapter(adapter);
        getCardApi();
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must be non-empty before adding; the day values get no range
                // check here and are left to the server.
                if (TextUtils.isEmpty(et_card_no.getEditContent()) || TextUtils.isEmpty(et_bill_day.getEditContent())
                        || TextUtils.isEmpty(et_repay_day.getEditContent())) {
                    showToast("请填写信用卡号、账单日和还款日");
                    return;
                }
                // cardParams(null) gives the base parameters without an "id" key; the three form
                // values are then added on top.
                Map<String, String> params = cardParams(null);
                params.put("card_no", et_card_no.getEditContent());
                params.put("bill_day", et_bill_day.getEditContent());
                params.put("repay_day", et_repay_day.getEditContent());
                post(ApiUtil.add_credit_card_url, params);
            }
        });
        lv_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's id goes to remove_credit_url; post() reloads the list on
                // success, so the row's reminder label is rebuilt from the server's new "warn"
                // value.
                post(ApiUtil.remove_credit_url, cardParams(cardIds.get(position)));
            }
        });
        lv_card.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The delete request is sent only from the dialog's confirm listener. Returning
                // true consumes the long press so the item click listener does not also fire.
                DialogUtil.getDoubleCustomDialog(mContext, "提示", "确定删除该信用卡吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        post(ApiUtil.del_credit_card_url, cardParams(cardIds.get(position)));
                    }
                }).show();
                return true;
            }
        });
    }

    /**
     * Starts from ApiUtil.getParams() and adds merchantNo from the UserData singleton. The id is
     * added only when non-null, e.g. cardParams("12") yields the base params plus merchantNo and
     * id=12, while cardParams(null) has no id key.
     */
    private Map<String, String> cardParams(String id) {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getInstance().getMerchantNo());
        if (id != null) {
            params.put("id", id);
        }
        return params;
    }

    private void getCardApi() {
        // The request is tagged with its own URL so onDestroy can cancel it by that tag.
        OkHttpClientManager.postAsyn(ApiUtil.get_bank_card_url, cardParams(null), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("getCardApi : " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject header = object.getJSONObject("header");
                    // On a failed header only the errMsg is toasted and the current rows and
                    // cardIds are left as they were.
                    if (!header.getBoolean("succeed")) {
                        showToast(header.getString("errMsg"));
                        return;
                    }
                    JSONArray body = object.getJSONArray("body");
                    // Both lists are cleared before refilling so repeated refreshes do not
                    // duplicate rows or shift ids against rows.
                    adapter.clear();
                    cardIds.clear();
                    for (int i = 0; i < body.length(); i++) {
                        JSONObject card = body.getJSONObject(i);
                        cardIds.add(card.getString("id"));
                        // With bank_name "B", card_no "6222", bill_day "5", repay_day "20" and
                        // warn "1", the row reads "B  6222", a line break, then "账单日5日  还款日20日
                        // 提醒已开启"; any warn value other than "1" shows 提醒已关闭.
                        adapter.add(card.getString("bank_name") + "  " + card.getString("card_no")
                                + "\n账单日" + card.getString("bill_day") + "日  还款日" + card.getString("repay_day") + "日  "
                                + ("1".equals(card.getString("warn")) ? "提醒已开启" : "提醒已关闭"));
                    }
                } catch (Exception e) {
                    // A missing key stops the loop here, so rows added before the bad item stay
                    // shown with their matching ids.
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.get_bank_card_url);
    }

    /**
     * 添加、开关提醒或删除后刷新列表
     */
    private void post(String url, Map<String, String> params) {
        // The dialog is dismissed in both callbacks, on error and on response.
        showProgressDialog();
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                // Only the header is read via Gson; its errMsg is toasted whether the call
                // succeeded or not.
                JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                showToast(jsonHeader.getHeader().getErrMsg());
                if (jsonHeader.getHeader().getSucceed()) {
                    // Only the card number is cleared after success; the bill and repay day fields
                    // keep their values for the next add.
                    et_card_no.setEditContent("");
                    getCardApi();
                }
            }
        }, url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending list request by the tag it was posted with.
        OkHttpClientManager.cancel(ApiUtil.get_bank_card_url);
    }
}
