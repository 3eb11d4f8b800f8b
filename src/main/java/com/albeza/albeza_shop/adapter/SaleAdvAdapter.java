/*
 * Pages banner images inside a ViewPager. Every page's ImageView height is fitted to the 720x280
 * image ratio of the pager width. A banner loads from its attachment URL through Picasso, or falls
 * back to a local drawable ID. Tapping a banner opens WebViewActivity when its link is a
 * well-formed web URL. Pages are not recycled: instantiateItem inflates and adds a new view,
 * destroyItem removes it, and isViewFromObject matches by identity because the view itself is the
 * page key.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.model.BannerInfo;
import com.albeza.albeza_shop.utils.WindowInfo;
import com.albeza.shop_library.utils.ABPixelUtil;
import com.albeza.shop_library.utils.ScreenSwitch;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 售卡--广告列表
 */

public class SaleAdvAdapter extends PagerAdapter {
    private List<BannerInfo> datas;
    private Context context;
    private int height;

    public SaleAdvAdapter(Context context) {
        this.context = context;
        // datas has no initializer, so this check always creates the list.
        if (datas == null)
            datas = new ArrayList<>();
        int screenWidth = new WindowInfo(context).getWidth() -
                ABPixelUtil.dp2px(24.0F, context);  //viewpager的宽度：屏幕宽度减去24dp
        // Integer maths truncates. For example, a 1080 px wide screen at density 3 loses 72 px,
        // and 1008 * 280 / 720 gives a height of 392.
        height = screenWidth * 280 / 720;                        //根据图片的宽、高比例得到viewpager的高 （图片为720x280）
    }

    /**
     * Clears the list and then lets addDatas notify once, instead of notifying twice.
     */
    public void setDatas(List<BannerInfo> datas) {
        this.datas.clear();
        addDatas(datas);
    }

    public void addData(BannerInfo data) {
        this.datas.add(data);
        notifyDataSetChanged();
    }

    public void addDatas(List<BannerInfo> datas) {
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.sale_viewpager_item, container, false);
        ImageView iv_adv = (ImageView) view.findViewById(R.id.iv_sale_adv);
        ViewGroup.LayoutParams lp = iv_adv.getLayoutParams();
        lp.height = height;         //根据屏幕设置ImageView高度
        iv_adv.setLayoutParams(lp);
        // An empty attachment falls back to the resource ID. A value of -1 means no resource, so
        // the ImageView keeps the layout's own image.
        if (TextUtils.isEmpty(datas.get(position).getBanner_attachment())) {
            if (-1 != datas.get(position).getResID())
                iv_adv.setImageResource(datas.get(position).getResID());
        } else {
            Picasso.with(context).load(datas.get(position).getBanner_attachment()).into(iv_adv);
        }
        iv_adv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read when the tap happens, from whatever item sits at this position
                // at that moment.
                String link = datas.get(position).getBanner_link();
                if (!TextUtils.isEmpty(link) && Patterns.WEB_URL.matcher(link).matches()) {  //如果链接地址合法则进入该链接页面
                    Bundle bundle = new Bundle();
                    bundle.putString("title", datas.get(position).getBanner_name());
                    bundle.putString("url", link);
                    ScreenSwitch.switchActivity(context, WebViewActivity.class, bundle, -1);

                }
            }
        });
        container.addView(view);
        return view;
    }
}
