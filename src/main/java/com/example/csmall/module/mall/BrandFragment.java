/*
 * Shows a brand's logo, introduction and optional promotion banner. The brand id from the
 * arguments is appended to UrlHelper.sBrandInfo and fetched once through HttpHelper, and the JSON
 * reply is parsed into BrandModel. Views are looked up and bound only inside the success callback,
 * where the empty placeholder is swapped for the main layout. Pull-down only calls
 * mActivity.onFragmentUp() and ends the indicator after 500 ms, so it never refetches; the
 * all-brands button opens CommodityListActivity for this brand.
 */
package com.example.csmall.module.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.Activity.CommodityListActivity;
import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.CsmallUtils;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.Util.Utils;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.business.network.ImageUrlHelper;
import com.example.csmall.model.mall.BrandModel;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 产品的 商品详情 服务网点 品牌信息 评论 的<strong>提供具体view实现</strong>Fragment
 */
public class BrandFragment extends TabFragment {

    /**
     * TAG
     */
    private static final String TAG = "BrandFragment";

    /**
     * 传递品牌id
     */
    public static final String BUNDLE_KEY_PARAM = "BUNDLE_KEY_PARAM";

    private static final String WEB_VIEW_URL_NAME = "webUrl";

    /**
     * Static, so every BrandFragment instance shares the same loader singleton.
     */
    public static final ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * These view fields stay null until a successful reply arrives; onSuccess assigns them before
     * anything reads them.
     */
    private Button btn_allBrand; // 查看全部品牌

    private LinearLayout ll_brand_ex;

    private TextView tv_brand;

    private ImageView iv_brand; // 品牌logo
    private ImageView iv_brand_ex;

    //品牌数据模型
    private BrandModel brandModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_brand, container, false);

        //设置刷新事件
        mPullToRefreshBase = (PullToRefreshBase) rootView.findViewById(R.id.sv_main);
        // Refresh wiring is done before the argument checks, so the pull gesture works even when
        // no request is sent.
        mPullToRefreshBase.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                mActivity.onFragmentUp();
                mPullToRefreshBase.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshBase.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        });
        // A missing bundle or an empty id returns the inflated layout untouched, so the layout's
        // initial state stays on screen and no request is made.
        Bundle args = getArguments();
        if (args == null) {
            LogHelper.e(TAG, "bundle == null");
            return rootView;
        }
        // Holds the value AppSectionsPagerAdapter stored from mCommodity.brand.id.
        String code = args.getString(BUNDLE_KEY_PARAM);
        if (TextUtils.isEmpty(code)) {
            LogHelper.e(TAG, "bundle == null");
            return rootView;
        }
        HttpHelper.get(UrlHelper.sBrandInfo + code, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A reply rejected by cheakIsOperaSuccess is dropped without a message, leaving
                // the placeholder layout as it was.
                if (!FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                    return;
                }
                rootView.findViewById(R.id.layout_empty).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_main).setVisibility(View.VISIBLE);
                Gson gson = new Gson();
                // Kept in a field because both click listeners below read it later, at click time.
                brandModel = gson.fromJson(responseInfo.result, BrandModel.class);
                LogHelper.d(TAG, "*--------------------------------"+brandModel.data.logo);
                iv_brand = (ImageView) rootView.findViewById(R.id.iv_brand);
                tv_brand = (TextView) rootView.findViewById(R.id.tv_brand);
                btn_allBrand = (Button) rootView.findViewById(R.id.btn_allBrand);
                ll_brand_ex = (LinearLayout) rootView.findViewById(R.id.ll_brand_ex);
                iv_brand_ex = (ImageView) rootView.findViewById(R.id.iv_brand_ex);
                // 加载图片
                if (TextUtils.isEmpty(brandModel.data.logo)) {
                    iv_brand.setImageResource(R.drawable.no_pic);
                } else {
                    String logoUrl = ImageUrlHelper.checkUrl(brandModel.data.logo, 0, 0);
                    imageLoader.displayImage(logoUrl, iv_brand);
                }
                tv_brand.setText(brandModel.data.intro);
                // The banner section is made visible only when the reply carries an activity;
                // otherwise ll_brand_ex keeps its layout-defined visibility.
                if(brandModel.data.activity != null){
                    LogHelper.d(TAG, "*--------------------------------"+brandModel.data.activity.imgUrl);
                    ll_brand_ex.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(Utils.LoadImgHaveHead(brandModel.data.activity.imgUrl, 0, 0, 0), iv_brand_ex);
                    iv_brand_ex.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 跳转到指定页面
                            Log.i(TAG, "------------------------------" + brandModel.data.code);
                            // Where the tap leads is decided by hrefType and hrefValue from the
                            // reply.
                            CsmallUtils.switchOtherActivity(getActivity(), brandModel.data.activity.hrefType,brandModel.data.activity.hrefValue);
                        }
                    });
                }
                btn_allBrand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //根据品牌id获取此品牌下的所有产品信息
                        String brandId = brandModel.data.id;
                        // The id is checked when the button is tapped; an empty id shows a toast
                        // instead of opening the list.
                        if(TextUtils.isEmpty(brandId)){
                            Toast.makeText(MyApplication.getApplication(),"品牌内容为空",Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(BrandFragment.this.getActivity(),
                                    CommodityListActivity.class);
                            // The pair key "b" and the brand id as value is the only input handed
                            // to CommodityListActivity.
                            intent.putExtra("key", "b");
                            intent.putExtra("value", brandId);
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Failures are only logged; the screen keeps its initial layout and the user sees
                // no message.
                LogHelper.e(TAG, s, e);
            }
        });
        return rootView;
    }
}
