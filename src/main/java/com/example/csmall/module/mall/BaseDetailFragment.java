/*
 * Shared base for commodity-detail tabs: it unpacks a CommodityDetailParam from the arguments and
 * inflates a pull-to-refresh list. The list header shows spec name/value rows, and the body shows
 * one full-width description image per row. Subclasses plug in through two hooks: initView, called
 * right after the list is found and before the header and adapters exist, and getData, called last
 * once both adapters are attached. Pulling down only calls mActivity.onFragmentUp() and closes the
 * indicator after 500 ms; no data is reloaded.
 */
package com.example.csmall.module.mall;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.business.dao.mall.CommodityDataHelper;
import com.example.csmall.model.mall.CommodityModel;
import com.example.csmall.ui.view.DisplayAllListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class BaseDetailFragment extends TabFragment {

    /**
     * TAG
     */
    private static final String TAG = "CommodityDetailFragment";

    /**
     * 传递产品code
     */
    public static final String BUNDLE_KEY_PARAM = TAG;

    /**
     * 产品推荐参数
     */
    protected CommodityDetailParam mParam;

    /**
     * 购物码
     */
    protected String code;

    ImageLoader imageLoader = ImageLoader.getInstance();
    protected PullToRefreshListView mListView;

    /**
     * 商品规格参数信息列表
     */
    private List<CommodityModel.CommodityParam> mListCommodityParam;

    /**
     * 商品详细描述图片地址列表
     */
    private List<String> mListImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }

        // The key read here is TAG, the same string as BUNDLE_KEY_PARAM, so
        // AppSectionsPagerAdapter's putParcelable under that constant is what arrives here.
        mParam = args.getParcelable(TAG);
        if (mParam == null) {
            ToastUtil.show("产品推荐参数为空");
            return null;
        }
        // descImages is used as-is by the image adapter's getCount, so it must be non-null; an
        // empty code aborts before any view is inflated.
        mListImage = mParam.descImages;
        code = mParam.code;

        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("产品推荐参数为空");
            return null;
        }


        View rootView = inflater.inflate(R.layout.fragment_commodity_detail, container, false);

        mListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_commodity_image);
        initView();

        //填充头部的商品信息(参数和规格)
        View foot = View.inflate(getActivity(), R.layout.layout_commodity_param, null);
        // Added as a header so the spec rows scroll together with the description images instead
        // of sitting fixed above them.
        mListView.getRefreshableView().addHeaderView(foot);
        DisplayAllListView lvCommodityInfo = (DisplayAllListView) foot.findViewById(R.id.lv_commodity_info);

        //设置刷新事件
        mPullToRefreshBase = mListView;
        // PULL_FROM_START allows only the pull-down gesture, so the empty onPullUpToRefresh below
        // is not triggered.
        mPullToRefreshBase.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mActivity.onFragmentUp();
                // Nothing is fetched on pull-down, so the indicator is closed on a fixed 500 ms
                // timer; without this it would stay open until something else completed the
                // refresh.
                mPullToRefreshBase.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshBase.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        // Computed once per onCreateView; the header adapter reads this field on every bind, so
        // replacing it later without notifying that adapter would leave rows stale.
        mListCommodityParam = CommodityDataHelper.filterEmpty(mParam.extend);
        lvCommodityInfo.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mListCommodityParam.size();
            }

            @Override
            public Object getItem(int position) {
                return mListCommodityParam.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                // Rows are recycled: item_commodity_info is inflated only when the list offers no
                // view, and both text views are rebound on every call.
                if (convertView == null) {
                    Activity activity = getActivity();
                    LayoutInflater inflater = activity.getLayoutInflater();
                    convertView = inflater.inflate(R.layout.item_commodity_info, parent, false);

                    view = convertView;
                } else {
                    view = convertView;
                }

                TextView tvKey = (TextView) view.findViewById(R.id.tv_item_commodity_key);
                TextView tvValue = (TextView) view.findViewById(R.id.tv_item_commodity_value);
                tvKey.setText(mListCommodityParam.get(position).name);
                tvValue.setText(mListCommodityParam.get(position).value);

                return view;
            }
        });

        mListView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return mListImage.size();
            }

            @Override
            public Object getItem(int position) {
                return mListImage.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                if (convertView == null) {
                    view = new ImageView(getActivity());
                } else {
                    view = convertView;
                }

                //对iv布局大小重新进行设置
                ImageView iv = (ImageView) view;
                // Width fills the row and height wraps. With adjustViewBounds the height follows
                // the image's aspect ratio, e.g. an 800x1600 image in a 400 px-wide row is shown
                // 800 px tall.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
                iv.setLayoutParams(lp);

                iv.setAdjustViewBounds(true); // set the ImageView bounds to match the Drawable's dimensions

                // The ImageView may be a recycled one, so each bind starts a new load for the URL
                // at the current position.
                imageLoader.displayImage(mListImage.get(position), iv, DisplayImageOptionsUnits.getIns().displayImageOptions2(), null);
                return view;
            }
        });

        // Runs only after both adapters are attached, so a subclass may change the data they read
        // and notify them.
        getData();
        return rootView;
    }

    /**
     * Hook run at the end of onCreateView, after mParam, code and both adapters are set.
     */
    protected abstract void getData();

    /**
     * Hook run right after mListView is found, before the header and adapters are installed and
     * before mPullToRefreshBase is assigned.
     */
    protected abstract void initView();
}
