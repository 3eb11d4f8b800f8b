/*
 * Lets the user pick an acquiring merchant from a list passed in the launching intent, and returns
 * the choice to the caller. initView inserts a random-ticket entry into that list and, when the
 * "tag" extra names an earlier choice, moves that entry to the top and highlights row 0. The click
 * listener reads the tapped row from the adapter and returns its merchant number, name and day
 * quota. It also returns a "selectFlag" index that it converts back using the same selectItem that
 * initView used to reorder.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.ChoseAcqMerchantAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.AcqMerTypeInfo;
import com.albeza.shop_library.log.LogUtils;

import java.util.List;

/**
 * 商户列表
 */
public class ChooseMerchantActivity extends BaseActivity {
    private ListView listView;

    private ChoseAcqMerchantAdapter mChoseAcqMerchantAdapter;
    /**
     * Merchant list from the launching intent; initView inserts and reorders entries in this list,
     * and the adapter is given this same list.
     */
    private List<AcqMerTypeInfo.BodyEntity.DataEntity> mListAcqData;
    /**
     * Index of the earlier choice from the "tag" extra, or -1 for none. It is read against the
     * list after the random-ticket entry has been inserted, and the click handler needs it to
     * convert positions back.
     */
    private int selectItem = -1;
    private AcqMerTypeInfo.BodyEntity.DataEntity mDataEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_merchant;
    }

    @Override
    protected void initView() {
        listView = (ListView) getViewById(R.id.chose_merchant_listview);
        mChoseAcqMerchantAdapter = new ChoseAcqMerchantAdapter(mContext);
        listView.setAdapter(mChoseAcqMerchantAdapter);
        // Unchecked cast: the "list" extra must be a serializable list of DataEntity. A missing
        // extra leaves this null, so nothing is shown and only the log line runs.
        mListAcqData = (List<AcqMerTypeInfo.BodyEntity.DataEntity>) getIntent().getSerializableExtra("list");

        selectItem = getIntent().getIntExtra("tag", -1);
        // The random-ticket entry (merchant number "0", price "0.00") goes first when there is no
        // earlier choice, otherwise second. Inserting at 1 shifts every sent entry from index 1 up
        // by one before selectItem is used below.
        if (mListAcqData != null && mListAcqData.size() > 0) {
            if (-1 == selectItem) {
                AcqMerTypeInfo.BodyEntity.DataEntity dataEntity = new AcqMerTypeInfo.BodyEntity.DataEntity();
                dataEntity.setAcqMerchantName(mContext.getString(R.string.random_ticket));
                dataEntity.setAcqMerchantNo("0");
                dataEntity.setDayQuota("9999999999");
                dataEntity.setPrice("0.00");
                mListAcqData.add(0, dataEntity);
            } else {
                AcqMerTypeInfo.BodyEntity.DataEntity dataEntity = new AcqMerTypeInfo.BodyEntity.DataEntity();
                dataEntity.setAcqMerchantName(mContext.getString(R.string.random_ticket));
                dataEntity.setAcqMerchantNo("0");
                dataEntity.setDayQuota("9999999999");
                dataEntity.setPrice("0.00");
                mListAcqData.add(1, dataEntity);
            }
        }
        // Replaced by 0 in every nonempty branch below, so this value stays in effect only when
        // the list is empty or null.
        mChoseAcqMerchantAdapter.setSelectItem(selectItem);  //默认选中

        if (mListAcqData != null && mListAcqData.size() > 0) {
            // selectItem = -1 时默认选第一个
            if (-1 == selectItem) {
                mChoseAcqMerchantAdapter.setSelectItem(0);
                mChoseAcqMerchantAdapter.setList(mListAcqData);
            } else {
                // Index 1 holds the random-ticket entry inserted just above, so a tag of 1 keeps
                // the order as it is and highlights row 0.
                if (1 == selectItem && mContext.getString(R.string.random_ticket)
                        .equals(mListAcqData.get(selectItem).getAcqMerchantName())) {
                    mChoseAcqMerchantAdapter.setSelectItem(0);
                } else if (selectItem >= 2) { // 专指给其它商户下发
                    mDataEntity = mListAcqData.get(selectItem);
                    mListAcqData.remove(selectItem);
                    mListAcqData.add(0, mDataEntity);
                    mChoseAcqMerchantAdapter.setSelectItem(0);
                    // 由于添加得，也会多出一个，所以剔除掉
                    mListAcqData.remove(2);

                    AcqMerTypeInfo.BodyEntity.DataEntity dataEntity = new AcqMerTypeInfo.BodyEntity.DataEntity();
                    dataEntity.setAcqMerchantName(mContext.getString(R.string.random_ticket));
                    dataEntity.setAcqMerchantNo("0");
                    dataEntity.setDayQuota("9999999999");
                    dataEntity.setPrice("0.00");
                    mListAcqData.add(1, dataEntity);  // 多走中间那部分是为了添加随机下发
                } else {
                    // Moves the item at selectItem to the front; for a tag of 0 the order stays
                    // unchanged.
                    mDataEntity = mListAcqData.get(selectItem);
                    mListAcqData.remove(selectItem);
                    mListAcqData.add(0, mDataEntity);
                    mChoseAcqMerchantAdapter.setSelectItem(0);
                }

                mChoseAcqMerchantAdapter.setList(mListAcqData);
            }
        } else {
            LogUtils.d("数据为空");
        }
    }

    @Override
    protected void eventOnClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The three extras below are read from the adapter, so they describe the row as
                // displayed, not as it was in the sent list.
                mChoseAcqMerchantAdapter.setSelectItem(position);
                mChoseAcqMerchantAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("text", mChoseAcqMerchantAdapter.getItem(position).getAcqMerchantNo());
                intent.putExtra("acqMerchantName", mChoseAcqMerchantAdapter.getItem(position).getAcqMerchantName());
                intent.putExtra("dayQuota", mChoseAcqMerchantAdapter.getItem(position).getDayQuota());

                // Positions 1..selectItem shift down by one. Example: selectItem 3 and position 2
                // send selectFlag 1. Position 0, the earlier choice moved to the front, sends
                // selectItem again; positions above selectItem are sent unchanged, and with
                // selectItem -1 nothing shifts.
                if (position == 0 && selectItem > 0) {
                    position = selectItem;
                } else if (position <= selectItem && position > 0) { // 换算回原列表中的下标
                    position--;
                }
                intent.putExtra("selectFlag", position);

                // One tap both chooses and returns: the caller gets RESULT_OK with these extras
                // and the screen closes.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
