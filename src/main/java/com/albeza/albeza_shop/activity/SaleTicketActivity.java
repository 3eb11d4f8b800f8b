/*
 * Shows the merchant copy of a finished card swipe: the signature image, the acquiring merchant's
 * name and numbers, the masked card number, the transaction type, order id, amount and time, all
 * read once from the bundle in initView. eventOnClick wires two exits: the title bar's right
 * button clears the bundle and returns to HomeActivity, and the repayment button reads the full
 * card number and opens AddBindActivity with it. The repayment button is shown only when the
 * bundle's card type is "贷记卡". While it is visible, the back key is swallowed, so leaving the
 * screen takes one of those two buttons.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.SwipeTradeModel;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.view.RepayDialog;
import com.albeza.shop_library.utils.ABFileUtil;
import com.albeza.shop_library.utils.Bimp;
import com.albeza.shop_library.view.LeftRightText;
import com.albeza.shop_library.view.TitleBar;

import java.util.Map;

/**
 * 刷卡交易小结
 * 商户存根
 */
public class SaleTicketActivity extends BaseActivity{
    /**标题栏*/
    private TitleBar titleBar;
    /**商户存根*/
    private LeftRightText lrt_merchantStub;
    /**商户名称*/
    private LeftRightText lrt_merchantName;
    /**商户编号*/
    private LeftRightText lrt_merchantNo;
    /**终端号*/
    private LeftRightText lrt_terminalNo;
    /**交易卡号*/
    private LeftRightText lrt_tradeCardNo;
    /**交易类型*/
    private LeftRightText lrt_tradeType;
    /**凭证号*/
    private LeftRightText lrt_orderNo;
    /**交易金额*/
    private LeftRightText lrt_tradeMoney;
    /**交易时间*/
    private LeftRightText lrt_tradeTime;
    /**签名*/
    private ImageView iv_sign;
    /**自动还款按钮*/
    private Button mBtnAutoHint;
    /**
     * Declared but not assigned in this class.
     */
    private RepayDialog dialog;
    /**
     * Filled from the bundle's "cardinfo" map at click time and checked by addCreditCardApi, which
     * must run after it is set.
     */
    private String cardNo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sale_ticket;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.title_bar);
        lrt_merchantStub = getViewById(R.id.lrt_merchant_stub);
        lrt_merchantName = getViewById(R.id.lrt_merchant_name);
        lrt_merchantNo = getViewById(R.id.lrt_merchant_no);
        lrt_terminalNo = getViewById(R.id.lrt_terminal_no);
        lrt_tradeCardNo = getViewById(R.id.lrt_trade_card_no);
        lrt_tradeType = getViewById(R.id.lrt_trade_type);
        lrt_orderNo = getViewById(R.id.lrt_order_no);
        lrt_tradeMoney = getViewById(R.id.lrt_trade_money);
        lrt_tradeTime = getViewById(R.id.lrt_trade_time);
        iv_sign = getViewById(R.id.iv_sign);
        mBtnAutoHint = getViewById(R.id.btn_auto_repayment);
        // The parts are joined with no separators, so any path separators have to be inside the
        // bundle's "signPic" and "signPath" values themselves.
        String imgMerchantCopy = ABFileUtil.SD_CARD_PATH + bundle.getString("signPic") + bundle.getString("signPath") + ".png";
        Bitmap bitmap = Bimp.decodeFile(imgMerchantCopy,200);
        iv_sign.setImageBitmap(bitmap);
        //获取刷卡数据
        SwipeTradeModel.BodyEntity ticketInfo = (SwipeTradeModel.BodyEntity) bundle.getSerializable("ticket_info");
        // With no "ticket_info" in the bundle, every row keeps the text it has from the layout.
        if (ticketInfo != null){
            // Merchant name, merchant number and terminal number turn null or empty into ""; the
            // fields after these are passed on as they come.
            lrt_merchantName.setRightText(TextUtils.isEmpty(ticketInfo.getAcqMerchantName())?"":ticketInfo.getAcqMerchantName());
            lrt_merchantNo.setRightText(TextUtils.isEmpty(ticketInfo.getAcqMerchantNo())?"":ticketInfo.getAcqMerchantNo());
            lrt_terminalNo.setRightText(TextUtils.isEmpty(ticketInfo.getAcqTerminalNo())?"":ticketInfo.getAcqTerminalNo());
            // Only the masked number is shown here; the full number used by the repayment button
            // comes from the separate "cardinfo" entry.
            lrt_tradeCardNo.setRightText(CardTools.hideCardNumWithStar(ticketInfo.getCardNo()));
            lrt_tradeType.setRightText(ticketInfo.getTransType());
            lrt_orderNo.setRightText(ticketInfo.getOrderId());
            lrt_tradeMoney.setRightText(MathUtil.twoNumber(ticketInfo.getAmount()));
            lrt_tradeTime.setRightText(ticketInfo.getTransTime());
        }
        String cardType = bundle.getString("cardType");
        // Comparing from the constant side means a missing "cardType" gives false, so the button
        // is hidden rather than throwing.
        if ("贷记卡".equals(cardType)){
            mBtnAutoHint.setVisibility(View.VISIBLE);
        }else{
            mBtnAutoHint.setVisibility(View.GONE);
        }
    }

    @Override
    protected void eventOnClick() {
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                // The bundle is emptied before going home, so nothing from this swipe is carried
                // in it afterwards.
                bundle.clear();
                //打回首页
                Intent intent = new Intent(mContext,HomeActivity.class);
                // CLEAR_TOP brings an existing HomeActivity to the front and removes the screens
                // stacked above it in the task, and finish() also drops this one, so back from
                // home does not return to the ticket.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        setViewOnclickListener(R.id.btn_auto_repayment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card number is read when the button is clicked, not taken from the ticket: it
                // is the full number in the swipe's card data that came with this screen's bundle.
                cardNo = ((Map<String, String>) bundle.getSerializable("cardinfo")).get("cardNo");
                addCreditCardApi();
            }
        });
    }

    /**
     * A null or empty number only shows a toast and stays on this screen. Otherwise a new local
     * Bundle, which hides the inherited bundle field, carries it as "card_no" to AddBindActivity.
     */
    private void addCreditCardApi(){
        if(TextUtils.isEmpty(cardNo)){
            showToast("银行卡号获取失败");
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("card_no", cardNo);
            goActivity(AddBindActivity.class, bundle);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only gets the default handling when the repayment button is GONE; when it is
        // VISIBLE, returning true consumes the key and nothing happens.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //自动还款按钮是Gone
            if (View.GONE == mBtnAutoHint.getVisibility()){
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
