/*
 * Lets the user pick a coupon type and one of its acquirer entries. Types are loaded for an area
 * group, and a synthetic random-coupon entry is inserted at index 0. The horizontal strip and the
 * popup grid share that list and are kept on the same selected index. Picking a real type fills
 * the detail list, and the detail adapter's click listener saves the type value and then the
 * highlighted row's acquirer merchant number. Picking index 0 after a choice exists asks for
 * confirmation and then clears the choice on the server. The title bar's right text shows the
 * group city; tapping it opens an area picker whose confirm reloads the types for the chosen group
 * code.
 */
package com.albeza.albeza_shop.activity;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.PreferentialAdapter;
import com.albeza.albeza_shop.adapter.PreferentialDetailAdapter;
import com.albeza.albeza_shop.adapter.TypeGirdAdapter;
import com.albeza.albeza_shop.api.ClearChooseAcqApiBuilder;
import com.albeza.albeza_shop.api.GetZxMerAreaApiBuilder;
import com.albeza.albeza_shop.api.MerchantTypeApiBuilder;
import com.albeza.albeza_shop.api.SaveAcqMerSubApiBuilder;
import com.albeza.albeza_shop.api.SaveSelfChooseAcqMerTypeApiBuilder;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.AcqMerTypeInfo2;
import com.albeza.albeza_shop.model.AreaInfo;
import com.albeza.albeza_shop.popupwindow.CommonPopupWindow;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.CommomDialog;
import com.albeza.albeza_shop.view.GuideView;
import com.albeza.albeza_shop.view.HorizontalListView;
import com.albeza.albeza_shop.view.ScrollGridView;
import com.albeza.albeza_shop.view.ScrollerNumberPicker;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.albeza.shop_library.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class PreferentialActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private HorizontalListView hortypelistview;
    private PreferentialAdapter adapter;
    private PopupWindow popupWindow;
    private TypeGirdAdapter gridAdapter;
    private PreferentialDetailAdapter detailAdapter;
    private TitleBar titleBar;
    private ListView selecttypeListview;
    /**
     * mPosition is the type index selected in the strip and grid, restored when the window regains
     * focus. mChangePosition keeps the last nonzero index tapped, so cancelling the random-coupon
     * dialog can return to it; it starts at 1, the first server type after the synthetic entry.
     */
    private int mPosition = 0,mChangePosition = 1;
    private TextView tv_randommsg;
    private ImageView iv_selecttypeicon;
    /**
     * Label of the synthetic entry that is inserted at index 0 of each loaded type list.
     */
    private String mPreferentialmsg = "随机优惠券";
    private CommonPopupWindow areaPopupWindow;
    /**
     * Area groups filled by getAreaData; the area picker only opens while this list is non-empty.
     */
    private List<AreaInfo.BodyBean> mAreaBeanList = new ArrayList<>();
    /**
     * Becomes true once the area picker reports an ended scroll. Confirm then trusts the group
     * code tagged on the title's right text; otherwise it falls back to the first area.
     */
    private boolean isSelectFlag = false;
    private CommomDialog cancelDialog;
    /**
     * item is the type whose details are shown and is read when saving. bodyBeaninfoItem0 is the
     * synthetic random-coupon entry, built once and inserted again on every successful load.
     */
    private AcqMerTypeInfo2.BodyBean item,bodyBeaninfoItem0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preferential;
    }

    @Override
    protected void initView() {
        hortypelistview = (HorizontalListView) findViewById(R.id.hortypelistview);
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        selecttypeListview = (ListView) findViewById(R.id.selecttypeListview);
        tv_randommsg = (TextView) findViewById(R.id.tv_randommsg);
        iv_selecttypeicon = (ImageView) findViewById(R.id.iv_selecttypeicon);

        // The strip adapter and grid adapter receive the same list and are always set to the same
        // selected index, so either view can drive the selection.
        adapter = new PreferentialAdapter(mContext);
        gridAdapter = new TypeGirdAdapter(mContext);
        detailAdapter = new PreferentialDetailAdapter(mContext);

        hortypelistview.setAdapter(adapter);
        selecttypeListview.setAdapter(detailAdapter);

        // The synthetic entry has no data and no sys_value; index 0 is handled separately in
        // showDetailPreferentialList, so its details are never listed.
        bodyBeaninfoItem0 = new AcqMerTypeInfo2.BodyBean();
        bodyBeaninfoItem0.setSys_name(mPreferentialmsg);
        bodyBeaninfoItem0.setData(null);
        bodyBeaninfoItem0.setSys_value(null);
        bodyBeaninfoItem0.setIs_choose_type(false);

        detailAdapter.setClickListener(new PreferentialDetailAdapter.OnPreferentialClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs both a shown type and a highlighted detail row; -1 means no row is
                // highlighted, for example after the same row is tapped twice.
                if (item != null && detailAdapter.getSelectItem() != -1){
                    String sys_value = item.getSys_value();
                    // The highlighted index points into the same data list that was passed to
                    // detailAdapter.setList, so it maps straight to the chosen row.
                    AcqMerTypeInfo2.BodyBean.DataBean dataBean = item.getData().get(detailAdapter.getSelectItem());
                    String acqMerchantNo = dataBean.getAcqMerchantNo();

                    saveSelfChooseAcqMerTypeApi(sys_value, acqMerchantNo);
                }else {
                    showToast("请选择优惠卷");
                }
            }
        });
    }

    //展示引导
    private void showGuideView() {
        // The guide shows only while the stored flag still has its default "0". Writing "1" right
        // after showing it means it appears once for the stored preferences.
        String isFirst = PreferenceUtils.getStringParam("isFirst", "0");
        if (TextUtils.equals(isFirst, "0")){
            View view = View.inflate(mContext, R.layout.item_guideview, null);
            // Highlights the type strip with the custom guide layout drawn below it; a tap exits
            // it.
            GuideView guideView = GuideView.Builder
                    .newInstance(this)
                    .setTargetView(hortypelistview)
                    .setCustomGuideView(view)
                    .setRadius(80)
                    .setBgColor(getResources().getColor(R.color.shadow))
                    .setDirection(GuideView.Direction.BOTTOM)
                    .setOnclickExit(true)
                    .setShape(null)
                    .build();
            guideView.show();
            PreferenceUtils.saveParam("isFirst","1");
        }
    }

    @Override
    protected void eventOnClick() {

        //请求数据
        getMerchantTypeApi(-1);
        // Type loading has just been started with group code -1, before any area is chosen. The
        // area list loads independently and only feeds the area picker.
        getAreaData();

        hortypelistview.setOnItemClickListener(this);
        iv_selecttypeicon.setOnClickListener(this);
        //设置右边标题
        titleBar.setRightTextAndColor("",R.color.gray_text_color_8);
        // The right text starts empty and is filled with group_city after types load, so taps are
        // ignored until both that text and the area list exist.
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View view) {
                String rightTxt = titleBar.getTv_right().getText().toString();
                if (mAreaBeanList != null && !mAreaBeanList.isEmpty() && !TextUtils.isEmpty(rightTxt)){
                    showAreaPopup();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Index 0 is the random-coupon entry, so only real type indices are kept as the position
        // to return to when the confirmation dialog is cancelled.
        if (position != 0) {
            mChangePosition = position;
        }
        // The strip and grid branches both set the two type adapters to the same index before
        // updating the details, keeping the views in agreement.
        if (parent.getId() == R.id.hortypelistview) {
            mPosition = position;
            adapter.setSelectItem(position);
            gridAdapter.setSelectItem(position);
            adapter.notifyDataSetChanged();
            gridAdapter.notifyDataSetChanged();
            showDetailPreferentialList(parent, position);
        } else if (parent.getId() == R.id.selecttypeListview) {
            // Tapping the highlighted row again clears the highlight to -1, which makes the save
            // listener show the choose-a-coupon toast.
            if (detailAdapter.getSelectItem() == position) {
                detailAdapter.setSelectItem(-1);
            } else {
                detailAdapter.setSelectItem(position);
            }
            detailAdapter.notifyDataSetChanged();
        } else if (parent.getId() == R.id.gv_type) {
            mPosition = position;
            if (popupWindow != null) {
                popupWindow.dismiss();
            }

            gridAdapter.setSelectItem(position);
            adapter.setSelectItem(position);
            gridAdapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();

            //滚动显示横条视图
            hortypelistview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hortypelistview.setSelection(position);
                }
            },200);

            showDetailPreferentialList(parent, position);
        }
    }

    //跟随展示细节列表
    private void showDetailPreferentialList(AdapterView<?> parent, int position) {
        // For index 0 the detail list is hidden and the first row of the details still shown
        // decides what happens next. If that row was not chosen and types are not selectable, the
        // random text is shown directly; otherwise the dialog asks first. With no detail rows
        // shown, only the list is hidden.
        if (position == 0) {
            selecttypeListview.setVisibility(View.GONE);
            List<AcqMerTypeInfo2.BodyBean.DataBean> datas = detailAdapter.getDatas();
            if (datas != null && !datas.isEmpty()){
                boolean is_choose_acq = datas.get(0).isIs_choose_acq();
                if (!is_choose_acq && !PreferentialDetailAdapter.isSelectType){
                    ishowRandomMsg(true);
                }else {
                    //恢复之前的类型
                    cancelPreferentialDialog();
                }
            }
        } else {
            ishowRandomMsg(false);
            selecttypeListview.setVisibility(View.VISIBLE);
            // The item is read from the tapped view's own adapter, strip or grid, and both hold
            // the same list, so item matches the selected index.
            item = (AcqMerTypeInfo2.BodyBean) parent.getAdapter().getItem(position);
            if (item != null) {
                List<AcqMerTypeInfo2.BodyBean.DataBean> dataBeanList = item.getData();
                if (dataBeanList != null && !dataBeanList.isEmpty()) {
                    AcqMerTypeInfo2.BodyBean.DataBean dataBean = dataBeanList.get(0);
                    // Row 0 is highlighted only when the server marked it chosen and type choice
                    // is allowed. For example, a first row with is_choose_acq true but
                    // isSelectType false shows no highlight.
                    if (dataBean.isIs_choose_acq() && PreferentialDetailAdapter.isSelectType){
                        //默认显示高亮
                        detailAdapter.setSelectItem(0);
                    }else {
                        //都不显示高亮
                        detailAdapter.setSelectItem(-1);
                    }
                    detailAdapter.setList(dataBeanList);
                } else {
                    // A type without details leaves no rows, and no highlight, of the type before.
                    detailAdapter.setSelectItem(-1);
                    detailAdapter.removeAll();
                }
            }
        }
    }

    //选择优惠券类型
    private void saveSelfChooseAcqMerTypeApi(final String sys_value, final String acqMerchantNo) {
        // Saving takes two requests. The merchant number is sent only after the type value
        // succeeds, so a failure at the first step leaves the second unsent. On failure, only
        // non-empty messages are toasted.
        SaveSelfChooseAcqMerTypeApiBuilder.with()
                .setSys_value(sys_value)
                .setTag("SaveSelfChooseAcqMerTypeApiBuilder")
                .setResultCallBack(new SaveSelfChooseAcqMerTypeApiBuilder.ResultCallBack() {
                    @Override
                    public void onSucceed(Object tag, String data) {
                        //保存收单机构商户编号
                        SaveAcqMerSubApi(acqMerchantNo);
                    }

                    @Override
                    public void onFailure(Object tag, String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                            showToast(msg);
                        }
                    }
                })
                .build()
                .start();
    }

    //保存收单机构商户编号
    private void SaveAcqMerSubApi(String acqMerchantNo) {
        SaveAcqMerSubApiBuilder.with()
                .setAcqMerchantNo(acqMerchantNo)
                .setTag("SaveAcqMerSubApiBuilder")
                .setResultCallBack(new SaveAcqMerSubApiBuilder.ResultCallBack() {
                    @Override
                    public void onSucceed(Object tag, String data) {
                        // The server's reply text is toasted and the activity closes, which ends
                        // the selection flow.
                        showToast(data);
                        finish();
                    }

                    @Override
                    public void onFailure(Object tag, String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                            showToast(msg);
                        }
                    }
                })
                .build()
                .start();
    }

    //获取地区信息
    private void getAreaData() {
        GetZxMerAreaApiBuilder.with(mContext)
                .setTag("GetZxMerAreaApiBuilder")
                .setResultCallBack(new GetZxMerAreaApiBuilder.ResultCallBack() {
                    @Override
                    public void onSucceed(Object tag, List<AreaInfo.BodyBean> bodyBeanList) {
                        //设置地区信息
                        mAreaBeanList.clear();
                        // The list is cleared before adding, so a repeated load replaces the areas
                        // instead of duplicating them.
                        mAreaBeanList.addAll(bodyBeanList);
                    }

                    @Override
                    public void onFailure(Object tag, String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                            showToast(msg);
                        }
                    }
                })
                .build()
                .start();
    }

    //请求展示内容数据
    private void getMerchantTypeApi(int groupCode) {
        // The progress dialog is dismissed in both callbacks; an empty result just leaves the
        // current list as it is.
        showProgressDialog();
        MerchantTypeApiBuilder.with(mContext).setTag("MerchantTypeApiBuilder").setGroupCode(groupCode).setResultCallBack(new MerchantTypeApiBuilder.ResultCallBack() {
            @Override
            public void onSucceed(Object tag, List<AcqMerTypeInfo2.BodyBean> data) {
                dismissProgressDialog();
                if (data != null && !data.isEmpty()) {
                    //在第一项添加一个随机优惠券
                    data.add(0,bodyBeaninfoItem0);

                    // The choice flag and city are read from the first server item only.
                    // isSelectType is a static field shared with the detail adapter and steers
                    // later highlighting and the dialog.
                    boolean is_choose_type = data.get(1).isIs_choose_type();
                    String group_city = data.get(1).getGroup_city();
                    titleBar.setRightTextAndColor(group_city,R.color.gray_text_color_8);
                    PreferentialDetailAdapter.isSelectType = is_choose_type;

                    // When types are selectable, the first server item, index 1, is preselected;
                    // otherwise the synthetic random entry at index 0 is.
                    if (is_choose_type) {
                        showPreferentialInfo(data, 1);
                    } else {
                        //不可选类型(随机优惠券)
                        showPreferentialInfo(data, 0);
                    }
                    // The guide is attempted only after a non-empty load, so the strip it points
                    // at has content.
                    showGuideView();
                }
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissProgressDialog();
                if (!TextUtils.isEmpty(msg)) {
                    showToast(msg);
                }
            }
        }).build().start();
    }

    //显示优惠信息
    private void showPreferentialInfo(List<AcqMerTypeInfo2.BodyBean> data, int position) {
        // item is set even for index 0, where it is the synthetic entry whose sys_value is null.
        item = data.get(position);
        adapter.setSelectItem(position);
        gridAdapter.setSelectItem(position);
        adapter.setList(data);
        gridAdapter.setList(data);
        // Position 0 shows the random text and empties the detail list. mPosition is updated only
        // in this branch.
        if (position == 0){
            //不可切换
            ishowRandomMsg(true);
            mPosition = position;
            detailAdapter.removeAll();
        }else {
            //可切换
            ishowRandomMsg(false);
            selecttypeListview.setVisibility(View.VISIBLE);
            List<AcqMerTypeInfo2.BodyBean.DataBean> dataBeanList = data.get(position).getData();
            if (dataBeanList != null && !dataBeanList.isEmpty()){
                AcqMerTypeInfo2.BodyBean.DataBean dataBean = dataBeanList.get(0);
                // isSelectType needs no check here, because this branch is reached only when
                // is_choose_type was true, which also set isSelectType to true.
                if (dataBean.isIs_choose_acq()){
                    //默认显示高亮
                    detailAdapter.setSelectItem(0);
                }else {
                    //都不显示高亮
                    detailAdapter.setSelectItem(-1);
                }
                detailAdapter.setList(dataBeanList);
            } else {
                detailAdapter.setSelectItem(-1);
                detailAdapter.removeAll();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the area popup's cancel and confirm buttons and the icon that toggles the type
        // grid popup.
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (areaPopupWindow != null) {
                    areaPopupWindow.dismiss();
                }
                break;
            case R.id.tv_confirm:
                if (areaPopupWindow != null) {
                    areaPopupWindow.dismiss();
                }
                // If the picker was scrolled, the right text's tag already holds the chosen group
                // code; otherwise the first area is used, matching the picker's default index 0.
                if (isSelectFlag){
                    String txt = titleBar.getTv_right().getText().toString();
                    // The title text is not changed here; the reload sets it from group_city in
                    // the response.
                    int groupCode = (int) titleBar.getTv_right().getTag();
                    getMerchantTypeApi(groupCode);
                }else {
                    if (mAreaBeanList != null && !mAreaBeanList.isEmpty()){
                        AreaInfo.BodyBean bodyBean = mAreaBeanList.get(0);
                        titleBar.getTv_right().setTag(bodyBean.getGroupCode());
                        int groupCode = (int) titleBar.getTv_right().getTag();
                        getMerchantTypeApi(groupCode);
                    }
                }
                break;
            case R.id.iv_selecttypeicon:
                showTypePopupView();
                break;
        }
    }

    private void ishowRandomMsg(boolean isshow){
        if (isshow){
            tv_randommsg.setVisibility(View.VISIBLE);
        }else {
            tv_randommsg.setVisibility(View.GONE);
        }
    }

    /***
     * 窗口获得焦点时定位到选择
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-scrolls the strip to the selected type whenever focus returns, for example after a
        // popup or dialog closes.
        if (hasFocus){
            //定位到选择的item
            hortypelistview.setSelection(mPosition);
        }
    }


    /*****
     * 类型选择视图
     */
    private void showTypePopupView(){
        // The popup is built once and reused. Its grid shares gridAdapter and sends clicks to
        // onItemClick, where the gv_type branch handles them.
        if (popupWindow == null) {
            View topView = LayoutInflater.from(this).inflate(R.layout.popup, null);
            ScrollGridView gridView = (ScrollGridView) topView.findViewById(R.id.gv_type);
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(this);
            popupWindow = new PopupWindow(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(topView);
            // A transparent background together with outside touch lets a tap outside the popup
            // dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupWindow.setOutsideTouchable(true);
            // 动画效果 从底部弹起
            popupWindow.setAnimationStyle(R.anim.bottom_in);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            popupWindow.update();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }

        // The same icon toggles the popup: it closes if shown and otherwise drops down below the
        // strip.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(hortypelistview);
        }
    }


    /****
     * 显示通用弹窗
     */
    private void showAreaPopup() {
        if (mAreaBeanList == null || mAreaBeanList.isEmpty()){
            return;
        }
        // The flag is reset on each opening, so confirming without scrolling falls back to the
        // first area.
        isSelectFlag = false;
        int size = mAreaBeanList.size();
        final ArrayList<String> popupItemNames = new ArrayList<>(size);
        // The names are added in the same order as mAreaBeanList, so the picker's index maps
        // straight back to its area in endSelect.
        for (int i = 0; i < size; i++) {
            AreaInfo.BodyBean bodyBean = mAreaBeanList.get(i);
            popupItemNames.add(bodyBean.getGroupCity());
        }
        areaPopupWindow = CommonPopupWindow.with(mContext)
                .setView(R.layout.popup_feedback_layout)
                .setAnimationStyle(R.style.popwin_top_anim_style)
                .setWidthAndHeight(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.6f)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutResId) {
                        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
                        TextView tvTitle = (TextView) view.findViewById(R.id.tv_poputitle);
                        tvTitle.setText("请选择优惠券地区");
                        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
                        final ScrollerNumberPicker snp_type = (ScrollerNumberPicker) view.findViewById(R.id.snp_type);
                        snp_type.setData(popupItemNames);
                        snp_type.setDefault(0);
                        tvCancel.setOnClickListener(PreferentialActivity.this);
                        tvConfirm.setOnClickListener(PreferentialActivity.this);
                        snp_type.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
                            @Override
                            public void endSelect(final int id, String text) {
                                isSelectFlag = true;
                                // The group code is stored as the right text's tag, posted to the
                                // title bar's queue, and read back on confirm. The list is checked
                                // again when the post runs.
                                titleBar.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mAreaBeanList != null && !mAreaBeanList.isEmpty()) {
                                            AreaInfo.BodyBean bodyBean = mAreaBeanList.get(id);
                                            titleBar.getTv_right().setTag(bodyBean.getGroupCode());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void selecting(int id, String text) {
                            }
                        });
                    }
                })
                .setOutsideTouchable(true)
                .create();
        // Shown anchored to the window bottom, horizontally centered.
        areaPopupWindow.showAtLocation(titleBar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     *
     *  取消优惠选择
     *
     */
    private void cancelPreferentialDialog() {
        // The dialog cannot be cancelled, so the user must answer with either the positive or the
        // negative button.
        cancelDialog = CommomDialog.with(mContext);
        cancelDialog.setTitle("温馨提示");
        cancelDialog.setMessage("请确定是否选择随机优惠券？");
        cancelDialog.setCancelable(false);
        cancelDialog.setOnCommomDialogListener(new CommomDialog.OnCommomDialogListener() {

            @Override
            public void onPositiveClick(View view) {
                // Confirming drops the choice locally before clearing it on the server. Setting
                // isSelectType to false means later visits to index 0 show the random text without
                // asking.
                ishowRandomMsg(true);
                PreferentialDetailAdapter.isSelectType = false;

                // The dialog only opens after showDetailPreferentialList found detail rows, so
                // index 0 existed when it was shown.
                AcqMerTypeInfo2.BodyBean.DataBean dataBean = detailAdapter.getDatas().get(0);
                dataBean.setIs_choose_acq(false);
                detailAdapter.setSelectItem(-1);
                detailAdapter.notifyDataSetChanged();

                //清空
                clearChooseAcq();
            }

            @Override
            public void onNegativeClick(View view) {
                // Declining re-shows the details and returns the strip and grid highlight to
                // mChangePosition, the last real type tapped. mPosition is left unchanged.
                ishowRandomMsg(false);
                selecttypeListview.setVisibility(View.VISIBLE);
                gridAdapter.setSelectItem(mChangePosition);
                adapter.setSelectItem(mChangePosition);
                gridAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
            }
        });
        cancelDialog.show();
    }

    private void clearChooseAcq(){
        ClearChooseAcqApiBuilder.with()
                .setTag("ClearChooseAcqApiBuilder")
                .setResultCallBack(new ClearChooseAcqApiBuilder.ResultCallBack() {
                    @Override
                    public void onSucceed(Object tag, String data) {
                        // Only the server's text is toasted; the type list is not reloaded after
                        // clearing.
                        Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Object tag, String msg) {
                        if (!TextUtils.isEmpty(msg)){
                            showToast(msg);
                        }
                    }
                })
                .build()
                .start();
    }

    @Override
    protected void onDestroy() {
        // Pending requests for all five endpoints used here are cancelled before the activity is
        // torn down.
        OkHttpClientManager.cancel(ApiUtil.get_merchant_type_url);
        OkHttpClientManager.cancel(ApiUtil.saveselfchooseacqmertype_url);
        OkHttpClientManager.cancel(ApiUtil.saveSelfChooseAcqMer_url);
        OkHttpClientManager.cancel(ApiUtil.clearChooseAcq_url);
        OkHttpClientManager.cancel(ApiUtil.get_ZxMerArea_url);
        super.onDestroy();
    }
}
