/*
 * Hosts several MyWebViewActivity instances as swipeable tabs in one screen, using a
 * LocalActivityManager to start each child and a ViewPager whose pages are the children's decor
 * views. The tabs come from the "layout" array inside the "jsonData" extra. initData fills three
 * parallel lists (tab beans, child activities and page views) that share one index per tab. The
 * TabPageIndicator draws the tab strip from the adapter's titles and from styling in AppConfig. On
 * each tab change, the selected child re-fills the host top bar from its own bean, so only the
 * visible tab drives the shared top bar.
 */
package com.selsanor.common.activity.webview;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.viewpagerindicator.TabPageIndicator;
import com.selsanor.common.R;
import com.selsanor.common.activity.MyWebViewActivity;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.bean.ConfigMultiTabViewBean;
import com.selsanor.common.bean.MultiViewLayoutBean;
import com.selsanor.common.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 通过webviewtab加载多个WebViewAtivity 实现多tab效果
 */
public class MyWebViewMultiTabActivity extends BaseActivity {
    private List<MultiViewLayoutBean> list = new ArrayList<MultiViewLayoutBean>();
    private LocalActivityManager manager;
    private ArrayList<View> listPagerView = new ArrayList<>();
    private TabPageIndicator indicator;
    private TabPageIndicatorAdapter adapter;
    private ArrayList<MyWebViewActivity> listActivity = new ArrayList<>();

    @Override
    protected void initInstanceState(Bundle savedInstanceState) {
        super.initInstanceState(savedInstanceState);

        // requestWindowFeature only takes effect before a content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The manager must exist before initData, which starts every child through it;
        // dispatchCreate hands the saved state on to those embedded activities.
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setMyContentView(R.layout.webview_tab);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        adapter = new TabPageIndicatorAdapter();
        pager.setAdapter(adapter);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);

        //设置多tab配置数据
        ConfigMultiTabViewBean bean = AppConfig.getInstance(ctx).getMultiTabBean();
        indicator.setConfig(bean.getBgc(), bean.getFc(), bean.getTfc(), bean.getBorder(), bean.getLinec(), bean.getStyle());
        indicator.setViewPager(pager);
    }

    @Override
    protected void initListener() {
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Hidden first so the previous tab's action button does not linger; the selected
                // child then sets up the top bar from its own bean.
                topbar.getActionBtn().setVisibility(View.INVISIBLE);
                //重新保存数据，刷新按钮数据
                MultiViewLayoutBean bean = list.get(position);
                // position indexes list and listActivity alike, because both were filled in the
                // same loop.
                MyWebViewActivity act = listActivity.get(position);
                act.extraFunctionButtonJson(topbar, bean.getExtra());
                act.extraMultitabBean(bean);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void initData() {
        if (!getIntent().hasExtra("jsonData")) {
            finish();
        } else {
            String jsonData = getIntent().getStringExtra("jsonData");
            if (TextUtils.isEmpty(jsonData)) {//为空时提示后结束
                Toast.makeText(ctx, "数据为空", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // The JSON string is parsed once for the title and again for the layout array, and
                // each array element becomes one tab.
                String title = JSON.parseObject(jsonData).getString("title");
                topbar.setViewContent(title, null);
                String layout = JSON.parseObject(jsonData).getString("layout");
                list = JSON.parseArray(layout, MultiViewLayoutBean.class);

                //列表获取webview对象
                for (int i = 0; i < list.size(); i++) {
                    MultiViewLayoutBean bean = list.get(i);
                    Intent intent = new Intent(MyWebViewMultiTabActivity.this, MyWebViewActivity.class);
                    intent.putExtra("extra_function_button_json", bean.getExtra());
                    // Each child gets the id "pos" + i, such as "pos0" and "pos1". The returned
                    // Window's context is the child activity itself, and its decor view becomes
                    // the pager page.
                    Window w = manager.startActivity("pos" + i, intent);
                    MyWebViewActivity mwAct = (MyWebViewActivity) w.getContext();

                    // Children hide their own top bar, so only the host's top bar shows.
                    mwAct.getTopbar().setVisibility(View.GONE);

                    listActivity.add(mwAct);
                    listPagerView.add(w.getDecorView());
                }

                // getCount was 0 until list was replaced, so both the pager and the tab strip must
                // be told that pages now exist.
                adapter.notifyDataSetChanged();
                indicator.notifyDataSetChanged();

                //设置按钮数据
                if (!list.isEmpty()) {
                    MultiViewLayoutBean bean = list.get(0);
                    MyWebViewActivity act = listActivity.get(0);
                    act.extraFunctionButtonJson(topbar, bean.getExtra());
                    act.extraMultitabBean(bean);
                }
            }
        }
    }

    @Override
    protected void refreshData(int flag) {
    }

    // The embedded tab activities follow the host's lifecycle.
    @Override
    protected void onResume() {
        super.onResume();
        manager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing is passed on so the children know whether they are being finished too.
        manager.dispatchPause(isFinishing());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager.dispatchDestroy(isFinishing());
    }


    /**
     * Pages are the pre-built decor views in listPagerView, and each view is also its own key
     * object, which is why isViewFromObject compares identity.
     */
    final class TabPageIndicatorAdapter extends PagerAdapter {
        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position).getTabname();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager pViewPager = ((ViewPager) container);
            // The same View is re-added whenever its page comes back into range. destroyItem only
            // detaches it, so the child activity and its loaded page persist.
            pViewPager.addView(listPagerView.get(position));
            return listPagerView.get(position);
        }

        @Override
        public int getCount() {
            // Counts from list, which equals listPagerView's size once initData's loop has run.
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager pViewPager = ((ViewPager) container);
            pViewPager.removeView(listPagerView.get(position));
        }
    }
}
