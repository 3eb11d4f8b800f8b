/*
 * Collects a feedback report and uploads it as a multipart request: a problem type picked from a
 * list the server supplies, a required text body and an optional photo. initView requests the type
 * list and stores it in bodyBeans. Tapping the type row opens a bottom popup picker built from
 * that list, and the popup's cancel and confirm buttons lead back into onClick. problemType,
 * problemTypeText and the row's tag are shared between these steps: the tag holds the name last
 * scrolled to in the picker and is empty until a scroll happens, while the row's left text shows
 * the confirmed choice. Submitting needs a confirmed type and non-empty content, and a successful
 * upload closes the screen.
 */
package com.albeza.albeza_shop.activity;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.FeedBackTypeInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.PopupItemInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.ScrollerNumberPicker;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.Bimp;
import com.albeza.shop_library.view.HorizontalItemView;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedBackActivity2 extends ABPhotoActivity implements View.OnClickListener{
    HorizontalItemView relativeLayout;
    Button btnNext;
    /**
     * Null until the type query succeeds; showPopupWindow will not open while it is null or empty.
     */
    List<FeedBackTypeInfo.BodyBean> bodyBeans;
    private TranslateAnimation animation; // 上下移动的动画效果 0~1
    private View popupView;
    private PopupWindow popupWindow;

    /**
     * Server code of the chosen type, sent as the problemType parameter; it is set by the popup
     * default, by the picker or by cancel.
     */
    String problemType; // 意见反馈  问题类型
    String problemTypeText; // 问题类型 文本显示
    /**
     * onClick compares the row text with this value to decide whether a type has been confirmed.
     */
    private String tipMsg = "请选择反馈问题类型";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback2;
    }

    @Override
    protected void initView() {
        ivselect = (ImageView) getViewById(R.id.ivselect); // +号 图片的蒙版
        iv_result_photo = (ImageView) getViewById(R.id.iv_result_photo); // 拍照后 显示图片的imgeview
        etxtContent = (EditText) getViewById(R.id.et_feedback_content);

        relativeLayout = (HorizontalItemView) getViewById(R.id.relativeLayout);
        btnNext = (Button) getViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        // The type list is fetched as soon as the screen is built, so the picker can be filled
        // when the row is tapped.
        reqFeedBackTypeQuery();
    }

    @Override
    protected void eventOnClick() {
        getViewById(R.id.iv_photo).setOnClickListener(this);
        relativeLayout.setOnClickListener(this);
    }

    @Override
    protected String getPhotoPath() {
        return "albeza";
    }

    String path;

    @Override
    protected void selectPhotoPathResult(File imgFile) {
        ivselect.setVisibility(View.GONE);
        // Only a compressed 100 by 100 preview is shown; the full absolute path is kept in path
        // for the upload.
        iv_result_photo.setImageBitmap(Bimp.compressBitmap(imgFile.getPath(),100,100));
        path = imgFile.getAbsolutePath();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:
                // Example: if the row text is empty or equal to tipMsg, tipMsg is shown as the
                // toast; if a type is shown but the content box is empty, the content prompt is
                // shown; otherwise the upload starts.
                if(!TextUtils.isEmpty(relativeLayout.getLeftText()) && !TextUtils.equals(tipMsg,relativeLayout.getLeftText())){ // 选择了反馈类型
                    if(TextUtils.isEmpty(etxtContent.getText().toString())){
                        showToast("请输入反馈内容");
                    }else {
                        reqFeedBackUpLoad(); // 反馈提交
                    }
                }else {
                    showToast(tipMsg);
                }
                break;
            case R.id.iv_photo:
                setNowPath("feedBackPhoto");
                selectAlbum(); // 选择图片
                break;
            case R.id.tv_cancel:
                closePopupWindow();
                // Cancelling while the placeholder is still shown clears the default picked when
                // the popup opened, so the next opening applies the default again. Otherwise the
                // type shown in the row is taken back from a scroll made in the popup.
                if(TextUtils.equals(tipMsg,relativeLayout.getLeftText())){ // 关闭反馈类型选择
                    problemType = null;
                    relativeLayout.setTag("");
                } else {
                    for (FeedBackTypeInfo.BodyBean bodyBean : bodyBeans) {
                        if (TextUtils.equals(bodyBean.getType_name(), relativeLayout.getLeftText())) {
                            problemType = bodyBean.getProblem_type();
                            problemTypeText = bodyBean.getType_name();
                            relativeLayout.setTag(problemTypeText);
                        }
                    }
                }
                break;
            case R.id.tv_confirm:
                closePopupWindow();
                // An empty tag means the picker was not scrolled after it opened, so the
                // first-item default stored in problemTypeText is shown. For example, opening and
                // confirming at once shows the first type's name, while scrolling to the third
                // entry and confirming shows the third name.
                String tagData = (String)relativeLayout.getTag();

                if(!TextUtils.isEmpty(tagData)){
                    relativeLayout.setLeftText(tagData);
                }else {
                    relativeLayout.setLeftText(problemTypeText);
                }
                break;
            case R.id.relativeLayout:
                // The current list is passed as it is and may still be null if the query has not
                // succeeded.
                showPopupWindow(bodyBeans);
                break;
        }
    }

    /**
     * Posts ApiUtil's common parameters and keeps the returned type list in bodyBeans; the request
     * is tagged with its URL, which is what onDestroy cancels by.
     */
    private void reqFeedBackTypeQuery(){ // 反馈类型查询 请求
        Map<String, String> params = ApiUtil.getParams();
        OkHttpClientManager.postAsyn(ApiUtil.feedback_type_query_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("reqFeedBackTypeQuery : onResponse = " + response);
                dismissProgressDialog();
                try {
                    Gson gson = new Gson();
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);
                    if (!header.getHeader().getSucceed()) {
                        showToast(header.getHeader().getErrMsg());
                    } else {
                        // The response is parsed twice: once as JsonHeader for the success flag
                        // and once as FeedBackTypeInfo for the list in the body.
                        FeedBackTypeInfo feedBackTypeInfo = new Gson().fromJson(response, FeedBackTypeInfo.class) ;
                        bodyBeans = feedBackTypeInfo.getBody();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        },ApiUtil.feedback_type_query_url);

    }

    private void reqFeedBackUpLoad(){ // 反馈内容 提交请求
        // With no photo selected both arrays are empty, so the upload carries only the form
        // fields; with a photo, the file is sent under the key feedback.
        File[] files;
        String[] key;
        if(!TextUtils.isEmpty(path)){
            files = new File[]{new File(path)};
            key = new String[]{"feedback"};
        }else {
            files = new File[]{};
            key = new String[]{};
        }

        Map<String, String> params = ApiUtil.getParams();
        params.put("userId", UserData.getInstance().getUserId());
        // problemType comes from the popup default, the picker or the cancel path, while the
        // submit check looks only at the row text.
        params.put("problemType",problemType);
        params.put("content", etxtContent.getText().toString().trim()); // 反馈内容
        showProgressDialog();

        try {
            // This multipart overload declares IOException, which is caught below and only
            // printed.
            OkHttpClientManager.postAsyn(ApiUtil.feedback_url, files, key,params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    dismissProgressDialog();
                    showToast(getString(R.string.network_err));
                }

                @Override
                public void onResponse(String response) {
                    LogUtils.d("login : onResponse = " + response);
                    dismissProgressDialog();
                    try {
                        Gson gson = new Gson();
                        JsonHeader header = gson.fromJson(response, JsonHeader.class);
                        if (!header.getHeader().getSucceed()) {
                            showToast(header.getHeader().getErrMsg());
                        } else {
                            showToast("提交成功，我们将尽快处理您反馈的问题");
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },ApiUtil.feedback_url);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void showPopupWindow(List<FeedBackTypeInfo.BodyBean> bodyBeans) { // 显示 反馈类型选择
        // Without a type list there is nothing to pick from, so only a toast is shown.
        if(bodyBeans == null || bodyBeans.isEmpty()){
            showToast("获取反馈问题类型错误");
            return;
        }
        String tag = (String) relativeLayout.getTag();
        // An empty tag means nothing has been picked since the last default or cancel, so the
        // first type becomes the pending choice; a non-empty tag keeps the earlier values of
        // problemType and problemTypeText.
        if(TextUtils.isEmpty(tag)){
            relativeLayout.setTag(""); // 默认选择第一个
            // 默认选择第一个反馈类型
            problemType = bodyBeans.get(0).getProblem_type();
            // 问题类型 文本显示
            problemTypeText = bodyBeans.get(0).getType_name();
        }
        // Two parallel lists in server order: the names fill the picker, and the item infos map a
        // picked index back to its code and name.
        final List<PopupItemInfo> popupItemInfos = new ArrayList<>(bodyBeans.size());
        final ArrayList<String> popupItemNames = new ArrayList<>(bodyBeans.size());
        for(FeedBackTypeInfo.BodyBean bodyBean : bodyBeans){
            PopupItemInfo popupItemInfo = new PopupItemInfo();
            popupItemInfo.setName(bodyBean.getType_name());
            popupItemInfo.setProblem_type(bodyBean.getProblem_type());
            popupItemInfos.add(popupItemInfo);
            popupItemNames.add(bodyBean.getType_name());
        }
        popupView = (LayoutInflater.from(this).inflate(R.layout.popup_feedback_layout, null));

        TextView tv_cancel = (TextView) popupView.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) popupView.findViewById(R.id.tv_confirm);
        ScrollerNumberPicker snp_type = (ScrollerNumberPicker) popupView.findViewById(R.id.snp_type);

        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);


        snp_type.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // The id is used as an index into popupItemInfos, which is in the same order as
                // the names given to setData.
                PopupItemInfo popupItemInfo = popupItemInfos.get(id);
                // 意见反馈  问题类型
                problemType = popupItemInfo.getProblem_type();
                // 问题类型 文本显示
                problemTypeText = popupItemInfo.getName();
                // Confirm reads this tag, so only a finished scroll changes the name that confirm
                // shows.
                relativeLayout.setTag(text);

            }

            @Override
            public void selecting(int id, String text) {
            }

        });
        // 设置初始化

        snp_type.setData(popupItemNames);
        // The picker always starts on the first entry when the popup opens.
        snp_type.setDefault(0); // 默认选择第一个

        // 设置 popupview 宽高即可
        Display display = this.getWindowManager().getDefaultDisplay();
        // The activity window is dimmed to 60% opacity while the popup is up, and closePopupWindow
        // sets it back to full.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = 0.6f;
        mContext.getWindow().setAttributes(lp);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // A dismissal that does not come from the buttons still runs closePopupWindow, so the
        // dimming is undone.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {// 添加pop窗口关闭事件
            @Override
            public void onDismiss() {
                closePopupWindow();
            }
        });
        //animation
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0);
        // The view slides up from one parent height below its place and gets there over 200 ms,
        // speeding up as it goes.
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(200);

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // btnNext serves only as the anchor view for showing the popup; the gravity places the
        // full-width popup at the bottom edge.
        popupWindow.showAtLocation(btnNext, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupView.startAnimation(animation);
    }

    /**  关闭popupwindow
     */
    private void closePopupWindow() {
        // The field is cleared after dismissing, so a later call finds nothing to close and does
        // not touch the window alpha again.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
            lp.alpha = 1f;
            mContext.getWindow().setAttributes(lp);
        }
    }

    ImageView ivselect,iv_result_photo;
    EditText etxtContent;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both requests are cancelled by the URL tags they were posted with.
        OkHttpClientManager.cancel(ApiUtil.feedback_type_query_url);
        OkHttpClientManager.cancel(ApiUtil.feedback_url);
    }
}
