/*
 * Binds withdrawal records to rows showing amount, creation time and settlement status. The
 * txRecordFlag passed in the constructor decides how create_time is read: MER_TX_RECORD_FLAG
 * treats it as a date string, and any other value parses it as a number. convert maps
 * settle_status codes, and for code "3" also correction codes, to label text and sometimes a
 * colour. The label is written last with a fixed prefix.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.TXInfo;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

/**
 * 提现记录adapter
 */

public class TXRecordAdapter extends ABBaseAdapter<TXInfo> {
    //提现记录标志位
    public static final int MER_TX_RECORD_FLAG = 1;     //直接获取交易流水表提现记录
    /**
     * The default of 0 is always overwritten by the constructor argument.
     */
    private int txRecordFlag = 0;
    public TXRecordAdapter(Context context,int txRecordFlag) {
        super(context);
        this.txRecordFlag = txRecordFlag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_tx_record_new;
    }

    /**
     * This field is shared across every convert call, but each branch of the switch below assigns
     * it before it is shown, so no text carries over between rows.
     */
    String status = "";   //定义入账状态

    @Override
    public void convert(ABViewHolder holder, TXInfo model) {
        holder.setText(R.id.tv_item_record_amount, "提现金额：￥" + model.getSettle_amount());
        if (txRecordFlag == MER_TX_RECORD_FLAG) {
            holder.setText(R.id.tv_item_record_time, TimeUtil.dateStrToString(model.getCreate_time(), "yyyy-MM-dd HH:mm"));   //直接获取交易流水表提现记录
        } else {
            // 创建时间为毫秒时间戳
            holder.setText(R.id.tv_item_record_time, TimeUtil.longToString(Long.parseLong(model.getCreate_time()), "yyyy-MM-dd HH:mm"));
        }
        // A switch on a String throws NullPointerException when settle_status is null. An empty
        // string is treated like "0", unsettled.
        switch (model.getSettle_status()) {
            case "":
            case "0":
                status = "未结算";
                // 设置字体颜色
                holder.setTextColor(R.id.tv_item_record_state, R.color.red);
                break;
            case "1":
                status = "已结算";
                break;
            case "2":
                status = "结算中";
                break;
            // Code 3 depends on correction. "0" shows not reversed in red, and "1" shows reversed.
            // Any other non-empty value is shown as is; for example, "2" shows "状态：2". An empty
            // correction shows settlement failed in red.
            case "3": {
                if (!TextUtils.isEmpty(model.getCorrection())) {
                    String correction = model.getCorrection();
                    // The -1 sentinel sends every correction other than "0" or "1" to the default
                    // branch, which shows the raw text.
                    int correctionsStatus = -1;
                    switch (correction) {
                        case "0":
                            correctionsStatus = 0;
                            break;
                        case "1":
                            correctionsStatus = 1;
                            break;
                    }
                    switch (correctionsStatus) {
                        case 0:
                            status = "未冲正 ";
                            holder.setTextColor(R.id.tv_item_record_state, R.color.red);
                            break;
                        case 1:
                            status = "已冲正 ";
                            break;
                        default:
                            status = correction;
                            break;
                    }
                } else {
                    status = "结算失败";
                    holder.setTextColor(R.id.tv_item_record_state, R.color.red);
                }
                break;
            }
            case "提现成功": {
                holder.setTextColor(R.id.tv_item_record_state, R.color.green);
                status = model.getSettle_status();
                break;
            }
            // Any unrecognised status is shown verbatim in red.
            default: {
                holder.setTextColor(R.id.tv_item_record_state, R.color.red);
                status = model.getSettle_status();
                break;
            }
        }
        holder.setText(R.id.tv_item_record_state, "状态：" + status);
    }
}
