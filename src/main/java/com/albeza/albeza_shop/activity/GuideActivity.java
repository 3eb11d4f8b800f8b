/*
 * Runs the onboarding pager: a list of inflated guide pages is shown in a ViewPager whose adapter
 * adds and removes those same views. initWidget must run before the list is built, because it sets
 * the inflater and the page views. A page is added at the front only for one package name. The
 * start button on the last page stores the app version under "is_use", opens LoginActivity2 and
 * finishes this activity.
 */
package com.albeza.albeza_shop.activity;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.shop_library.utils.ABAppUtil;
import com.albeza.shop_library.utils.PreferenceUtils;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
    LayoutInflater inflater;
    /**
     * Page order for the pager; the adapter reads it for its count and for each position.
     */
    private ArrayList<View> pageViews;
    private ImageView imageView;

    private ViewGroup main;
    private ViewPager viewPager;
    private View guideItem00View;
    private View guideItem01View;
    private View guideItem02View;
    private View guideItem03View;
    private Button mStartBtn;
    /**
     * Set to this activity in initView and used by the start button to read the app version.
     */
    private Context mContext;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        mContext = this;
        pageViews = new ArrayList<>();

        initWidget();

        //判断为该包名的应用，则显示添加导航页
        if("com.albeza.albeza_shop_ylst".equals(getPackageName())){
            // For this package the guide has four pages instead of three.
            pageViews.add(guideItem00View);
        }

        pageViews.add(guideItem01View);
        pageViews.add(guideItem02View);
        pageViews.add(guideItem03View);

        // The layout is inflated again here and passed to setContentView below, which replaces the
        // current content. The pager is looked up in this new copy.
        main = (ViewGroup) inflater.inflate(R.layout.activity_guide, null);
        viewPager = (ViewPager) main.findViewById(R.id.guidePages);
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setPadding(8, 0, 8,0);
        }

        setContentView(main);
        viewPager.setAdapter(new GuidePageAdapter());
    }

    /*此方法用来初始化*/
    protected void initWidget() {
        inflater = getLayoutInflater();

        // Inflated without a parent so the pager can add each view itself in instantiateItem.
        guideItem00View = inflater.inflate(R.layout.guide_item00, null);
        guideItem01View = inflater.inflate(R.layout.guide_item01, null);
        guideItem02View = inflater.inflate(R.layout.guide_item02, null);
        guideItem03View = inflater.inflate(R.layout.guide_item03, null);
    }

    @Override
    protected void eventOnClick() {

    }

    @Override
    public boolean isShowCustomView() {
        return false;
    }

    class GuidePageAdapter extends PagerAdapter {
        //判断view对象 和  obj对象 代表的是不是同一个页面
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Works because instantiateItem returns the page view itself as the key.
            return view == obj;
        }

        //这个方法类似于 BaseAdapter 中的getCount
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Removes the view from the pager only; it stays in pageViews and can be added again when
         * the user swipes back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // Only the last position wires the start button; e.g. with four pages that is position
            // 3.
            if (position == pageViews.size() - 1) {
                View lastPage = pageViews.get(pageViews.size() - 1);
                mStartBtn = (Button) lastPage.findViewById(R.id.btn_start_use);
                mStartBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //存储当前版本号到sp中去
                        PreferenceUtils.saveParam("is_use", ABAppUtil.getAppVersion(mContext));
                        // Finishing means Back from the login screen does not return to the guide.
                        goActivity(LoginActivity2.class);
                        finish();
                    }
                });
            }
            ((ViewPager) container).addView(pageViews.get(position));
            // The view itself is the key object, which isViewFromObject compares against.
            return pageViews.get(position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * Returns null and restoreState ignores its input, so no pager state is saved or restored.
         */
        @Override
        public Parcelable saveState() {

            return null;
        }

        @Override
        public void finishUpdate(View container) {
            // viewpager 加载完成时

        }

        @Override
        public void startUpdate(View container) {
            // viewpager 开始加载时

        }
    }
}
