/*
 * Shows the merchant's business data from the bundle's "opetate" list. The item with Mri_id "7"
 * holds the operating address, which is split into an area and a detail field; every other item
 * supplies the industry text. When item "7" has status "2", both address fields are editable and
 * the button is enabled, and the area is chosen from an AreaSelectView popup shown at the bottom.
 * On submit, checkUpdate joins area and detail with "-" into the item's content, and the changed
 * list goes back under "opetate" with RESULT_OK.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.ServerPhotoInfo;
import com.albeza.albeza_shop.view.AreaSelectView;
import com.albeza.shop_library.utils.ABAppUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerBusActivity extends BaseActivity implements View.OnClickListener {
    private TextView edtxt_hangye;
    private TextView txtAddress;
    private EditText edtxtDetail;
    private Button btnConfirm;
    private AreaSelectView areaPopView;
    /**
     * Changed in place by checkUpdate and returned as the result.
     */
    private List<ServerPhotoInfo.BodyBean.ManagementBean> datas;
    private String type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_server_bus;
    }

    @Override
    protected void initView() {
        datas = (ArrayList<ServerPhotoInfo.BodyBean.ManagementBean>) bundle.getSerializable("opetate");
        type = bundle.getString("tag");
        edtxt_hangye = getViewById(R.id.tv_hangye);
        txtAddress = getViewById(R.id.tv_address);
        edtxtDetail = getViewById(R.id.tv_address_detail);
        btnConfirm = getViewById(R.id.btn_next);
        // The button stays disabled unless item "7" has status "2".
        btnConfirm.setEnabled(false);
        if ("fail".equals(type)){
            btnConfirm.setText("提交修改");
        }else{
            btnConfirm.setText("提交");
        }
        int size = datas.size();
        for (int i=0;i<size;i++){
            if ("7".equals(datas.get(i).getMri_id())){
                if ("2".equals(datas.get(i).getStatus())){
                    txtAddress.setEnabled(true);
                    txtAddress.setTextColor(getResources().getColor(R.color.red));
                    edtxtDetail.setEnabled(true);
                    edtxtDetail.setTextColor(getResources().getColor(R.color.red));
                    btnConfirm.setEnabled(true);
                    btnConfirm.setBackgroundResource(R.drawable.next_btn_bg_select);
                }else{
                    txtAddress.setEnabled(false);
                    edtxtDetail.setEnabled(false);
                }
                // Null or empty content leaves both address fields with their layout text.
                if (TextUtils.isEmpty(datas.get(i).getContent()) || TextUtils.isEmpty(datas.get(i).getContent())){

                }else{
                    // Content is split at its last "-" once there are at least two. Example:
                    // "A-B-C-D" gives firstDash=1, secondDash=3, lastDash=5, so the address is
                    // "A-B-C" and the detail is "D". "A-B-C" gives secondDash == lastDash == 3, so
                    // all of it goes to the address. "A-B" gives secondDash=-1 and lastDash=1, so
                    // the address is "A" and the detail is "B".
                    int firstDash = datas.get(i).getContent().indexOf("-");
                    int secondDash = datas.get(i).getContent().indexOf("-", firstDash+1);
                    int lastDash = datas.get(i).getContent().lastIndexOf("-");
                    if (secondDash == lastDash){
                        txtAddress.setText(datas.get(i).getContent());
                    }else{
                        txtAddress.setText(datas.get(i).getContent().substring(0, lastDash));
                        edtxtDetail.setText(datas.get(i).getContent().substring(lastDash + 1));
                    }
                }
            }else{
                // Each item other than "7" overwrites this text, so the last one in the list is
                // the one shown.
                edtxt_hangye.setText(datas.get(i).getSys_name());
            }
        }
    }

    @Override
    protected void eventOnClick() {
        edtxt_hangye.setOnClickListener(this);
        txtAddress.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        //选择地区dialog
        areaPopView = new AreaSelectView(mContext);
        areaPopView.setOnAreaSelectedListener(new AreaSelectView.OnAreaSelectedListener() {
            @Override
            public void onSelected(String area) {
                txtAddress.setText(area);
                areaPopView.dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_address:
                // Closes the keyboard, which the detail field may have opened, before the popup is
                // shown at the bottom.
                ABAppUtil.hideSoftInput(mContext);
                if (areaPopView == null){
                    areaPopView = new AreaSelectView(mContext);
                }
                areaPopView.showAtLocation(txtAddress, Gravity.BOTTOM, 0,0);
                break;
            case R.id.btn_next:
                if(checkUpdate()){
                    Intent intent = new Intent();
                    intent.putExtra("opetate", (Serializable) datas);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
    /**
     * 判断数据是否更改
     */
    private boolean checkUpdate() {
        // Rebuilds the content as trimmed area + "-" + trimmed detail, so an empty detail still
        // adds a trailing "-". An item already marked updated is just rewritten. Otherwise,
        // unchanged text is rejected: stored "A-B-C-D" shown as "A-B-C" and "D" joins back to
        // "A-B-C-D" and returns false, while editing the detail to "E" stores "A-B-C-E" and marks
        // the item updated. Items other than "7", or without status "2", are left as they are.
        boolean ret = true;
        for (ServerPhotoInfo.BodyBean.ManagementBean bean : datas) {
            if ("7".equals(bean.getMri_id())){
                //判断值是否更新过
                if ("2".equals(bean.getStatus())){
                    if(bean.isUpdate()){
                        bean.setContent(txtAddress.getText().toString().trim()+"-"+edtxtDetail.getText().toString().trim());
                    }else{
                        if ((txtAddress.getText().toString().trim()+"-"+edtxtDetail.getText().toString().trim()).equals(bean.getContent())){
                            ret = false;
                            if ("fail".equals(type)){
                                showToast("请修改经营地区");
                            }else{
                                showToast("请选择经营地区");
                            }
                            break;
                        }else{
                            bean.setContent(txtAddress.getText().toString().trim()+"-"+edtxtDetail.getText().toString().trim());
                            bean.setIsUpdate(true);
                        }
                    }
                }
            }
        }
        return ret;
    }
}
