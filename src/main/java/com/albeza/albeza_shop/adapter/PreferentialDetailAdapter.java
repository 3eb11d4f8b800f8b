/*
 * Lists coupons as swipeable rows where the user can pick one coupon or cancel the pick, each step
 * confirmed in a dialog. The picked row is the base adapter's selected position. Picking also sets
 * the static isSelectType and a choose flag on the list's first item, then calls the registered
 * listener. Cancelling asks the server through ClearChooseAcqApiBuilder and clears the selection
 * only on success. Row roots must be SwipeMenuLayout views, since the delete, dialog-cancel and
 * request callbacks cast them to close the swipe menu.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.api.ClearChooseAcqApiBuilder;
import com.albeza.albeza_shop.model.AcqMerTypeInfo2;
import com.albeza.albeza_shop.view.CommomDialog;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

public class PreferentialDetailAdapter extends ABBaseAdapter<AcqMerTypeInfo2.BodyBean.DataBean> {

    /**
     * A new dialog is built on each tap; the field keeps only the latest one.
     */
    private CommomDialog savePreferential;
    private CommomDialog cancelDialog;
    private OnPreferentialClickListener clickListener;
    /**
     * Static, so it is shared by every instance of this adapter; set true on a confirmed pick and
     * false once a cancel is confirmed.
     */
    public static boolean isSelectType = false;



    public void setClickListener(OnPreferentialClickListener listener) {
        this.clickListener = listener;
    }

    public PreferentialDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_choose_preferential2;
    }

    @Override
    public void convert(final ABViewHolder holder, final AcqMerTypeInfo2.BodyBean.DataBean model) {
        final TextView textView = (TextView) holder.getView(R.id.tv_check);
        TextView txtv_delete = (TextView) holder.getView(R.id.txtv_delete);
        // Both branches set text, color, drawable and background, so a recycled row never keeps
        // another coupon's selected look; setBackgroundResource(0) removes the background.
        if (holder.getPosition() == getSelectItem()) {//显示已选择
            textView.setText("已选择");
            textView.setTextColor(mContext.getResources().getColor(R.color.text_color_check));
            setDrawableLeft(textView, true);
            textView.setBackgroundResource(0);
        } else {
            textView.setText("选择券");
            textView.setTextColor(mContext.getResources().getColor(R.color.white));
            setDrawableLeft(textView, false);
            textView.setBackgroundResource(R.drawable.selecttypetext_bg);
        }
        // Listeners are attached again on each bind and read holder.getPosition() when clicked, so
        // they act on the row's current position; tapping the already selected row does nothing.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getSelectItem() != holder.getPosition()) {//选择其他
                    savePreferentialDialog(holder);
                }
            }
        });
        // Delete acts only on the selected row; on any other row it shows a notice, closes the
        // swipe menu and refreshes.
        txtv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSelectItem() == holder.getPosition()) {
                    cancelPreferentialDialog(holder);
                } else {
                    Toast.makeText(mContext, "您还未选择优惠卷", Toast.LENGTH_SHORT).show();
                    ((SwipeMenuLayout) holder.getConvertView()).quickClose();
                    notifyDataSetChanged();
                }
            }
        });
        holder.setText(R.id.tv_amount,"优惠券");
        String acqMerchantName = model.getAcqMerchantName();

        TextView preferential_name = (TextView) holder.getView(R.id.tv_preferential_name);
        preferential_name.setText(acqMerchantName);
        // Names over 10 characters scroll and shorter ones end in an ellipsis; an 11-character
        // name scrolls, a 10-character one does not, and a null or empty name never scrolls.
        if (!TextUtils.isEmpty(acqMerchantName) && acqMerchantName.length() > 10) {
            setHolderTextMarqueeRepeat(preferential_name, true);
        } else {
            setHolderTextMarqueeRepeat(preferential_name, false);
        }
    }

    /**
     * 使TextView内容滚动
     *
     * @param textView
     * @param marquee
     */
    private void setHolderTextMarqueeRepeat(TextView textView, boolean marquee) {
        // A marquee runs only on a selected TextView, hence setSelected(true), and -1 repeats it
        // without limit; the else branch resets each property because the view may be reused for a
        // name that should not scroll.
        if (marquee) {
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setMarqueeRepeatLimit(-1);
            textView.setFocusable(true);
            textView.setSelected(true);
            textView.setFocusableInTouchMode(true);
        } else {
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMarqueeRepeatLimit(3);
            textView.setFocusable(false);
            textView.setSelected(false);
            textView.setFocusableInTouchMode(false);
        }
    }

    /**
     * 清除选择的优惠卷
     */
    private void clearChooseAcq(final ABViewHolder holder) {
        // On success the server's message is shown and the selection is cleared; on failure the
        // selection is left as it was.
        ClearChooseAcqApiBuilder build = ClearChooseAcqApiBuilder.with().setTag("ClearChooseAcqApiBuilder").setResultCallBack(new ClearChooseAcqApiBuilder.ResultCallBack() {
            @Override
            public void onSucceed(Object tag, String data) {
                // The choose flag lives on the first item of the list, whichever row was selected;
                // get(0) throws if the list is empty.
                AcqMerTypeInfo2.BodyBean.DataBean dataBean = getDatas().get(0);
                dataBean.setIs_choose_acq(false);
                // -1 matches no row position, so after the refresh every row shows the unselected
                // look.
                setSelectItem(-1);
                Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
                ((SwipeMenuLayout) holder.getConvertView()).quickClose();
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                // The row stays selected, so the choice still holds.
                isSelectType = true;
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                ((SwipeMenuLayout) holder.getConvertView()).quickClose();
                notifyDataSetChanged();
            }
        }).build();
        build.start();
    }

    /**
     * 选择优惠卷
     */
    private void savePreferentialDialog(final ABViewHolder holder) {
        // Nothing changes until the user confirms; a cancel only closes the swipe menu and
        // refreshes.
        savePreferential = CommomDialog.with(mContext);
        savePreferential.setTitle("温馨提示");
        savePreferential.setMessage("请确定是否选择该优惠券？");
        savePreferential.setCancelable(false);
        savePreferential.setOnCommomDialogListener(new CommomDialog.OnCommomDialogListener() {
            @Override
            public void onPositiveClick(View v) {
                // Without a registered listener the confirm does nothing, so setClickListener must
                // be called for picks to take effect.
                if (clickListener != null) {
                    PreferentialDetailAdapter.isSelectType = true;
                    // The flag and selection are set and the list refreshed before the listener
                    // runs, so the listener already sees the new selection.
                    AcqMerTypeInfo2.BodyBean.DataBean dataBean = getDatas().get(0);
                    dataBean.setIs_choose_acq(true);
                    setSelectItem(holder.getPosition());
                    notifyDataSetChanged();
                    clickListener.onClick(v);
                }
            }

            @Override
            public void onNegativeClick(View v) {
                ((SwipeMenuLayout) holder.getConvertView()).quickClose();
                notifyDataSetChanged();
            }
        });
        savePreferential.show();
    }

    /**
     * 取消选择优惠卷
     */
    private void cancelPreferentialDialog(final ABViewHolder holder) {
        // Confirming hands off to clearChooseAcq; cancelling keeps the coupon and closes the swipe
        // menu.
        cancelDialog = CommomDialog.with(mContext);
        cancelDialog.setTitle("温馨提示");
        cancelDialog.setMessage("请确定是否取消选择该优惠券？");
        cancelDialog.setCancelable(false);
        cancelDialog.setOnCommomDialogListener(new CommomDialog.OnCommomDialogListener() {

            @Override
            public void onPositiveClick(View v) {
                // Cleared before the request is sent; a failed request sets it back.
                isSelectType = false;
                clearChooseAcq(holder);
            }

            @Override
            public void onNegativeClick(View v) {
                ((SwipeMenuLayout) holder.getConvertView()).quickClose();
                notifyDataSetChanged();
            }
        });
        cancelDialog.show();
    }

    /**
     * 设置textview左边Drawable
     *
     * @param textView
     * @param checked
     */
    private void setDrawableLeft(TextView textView, boolean checked) {
        if (checked) {

            // The check icon sits left of the text with 2 pixels between them; the unchecked state
            // removes all compound drawables.
            Drawable drawableLeft = mContext.getResources().getDrawable(R.drawable.check);
            textView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
            textView.setCompoundDrawablePadding(2);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * 点击事件的回调接口
     */
    public interface OnPreferentialClickListener {
        /**
         * Called after a coupon pick is confirmed, with the dialog's clicked view as argument.
         */
        public void onClick(View v);
    }

}
