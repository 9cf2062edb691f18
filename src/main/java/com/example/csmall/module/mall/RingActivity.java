/*
 * Shows a diamond ring's detail screen on top of the normal commodity screen. It needs a diamond
 * id extra in addition to the base parameters. The id is used for two loads: the diamond detail,
 * kept for adding to the cart, and the diamond's commodity data, whose parameters and price fill a
 * spec list and a price label. Buying requires login and loaded diamond data. With no ring spec
 * chosen yet, buying opens RingSpecActivity, and onSpecReturn adds to the cart when it comes back.
 * Otherwise the diamond is added at once, and success opens DiamondCommitActivity. Once commodity
 * data arrives, the pager is switched to RingPagerAdapter.
 */
package com.example.csmall.module.mall;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.ShareUtil;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.dao.DiamondDataHelper;
import com.example.csmall.business.dao.cart.CartHelper;
import com.example.csmall.business.dao.mall.CommodityDataHelper;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.component.ReportManager;
import com.example.csmall.model.diamond.DiamondModel;
import com.example.csmall.model.mall.CommodityModel;
import com.example.csmall.module.Specification.RingSpecActivity;
import com.example.csmall.module.cart.DiamondCommitActivity;
import com.example.csmall.ui.SimpleAdapter;
import com.example.csmall.ui.view.DisplayAllListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * “钻戒”详情
 */
public class RingActivity extends NormalCommodityActivity {
    /**
     * Intent extra key for the diamond id; read in onGetParam.
     */
    public static final String BUNDLE_KEY_PARAM_DIAMOND = "BUNDLE_KEY_PARAM_DIAMOND";

    private static final String TAG = "RingActivity";

    /**
     * Non-empty whenever onGetParam returned true. It is used for both data loads, the share link
     * and the matching-ring screen.
     */
    private String mParamDiamondId;

    private TextView tvDiamondPrice;
    private View layoutToRingList;

    /**
     * Filled from the diamond commodity's extend list with empty entries removed. It is null until
     * then, so the spec list shows no rows.
     */
    private List<CommodityModel.CommodityParam> mListCommodityParam;
    private DisplayAllListView dalvDiamondInfo;

    /**
     * Set by mDiamondListener, and its detail.specId is sent to the cart. It stays null until
     * loaded, and the purchase click refuses while it is null.
     */
    private DiamondModel.Data mDiamondData;

    @Override
    protected boolean onGetParam() {
        // The diamond id is checked only after the base parameters pass. An empty id shows a toast
        // and the method returns false.
        if (super.onGetParam()) {
            mParamDiamondId = getIntent().
                    getStringExtra(RingActivity.BUNDLE_KEY_PARAM_DIAMOND);

            if (TextUtils.isEmpty(mParamDiamondId)) {
                ToastUtil.show("详情页mParamDiamondId参数为空，无法打开");
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 转到购物车结果监听
     */
    private AsyncListener mCartListener = new AsyncListener() {
        @Override
        public void onSucceed() {
            Intent intent = new Intent(MyApplication.getApplication(), DiamondCommitActivity.class);
            startActivity(intent);
        }

        @Override
        public void onFail(int errorCode, String msg) {
            ToastUtil.show("与后台通信失败。请检查网络重试，或反馈给我们。");
        }
    };

    @Override
    protected void onCreateView() {
        setContentView(R.layout.activity_diamond);

        dalvDiamondInfo = (DisplayAllListView) findViewById(R.id.dalv_dimaond_param);
        // The adapter is attached before any data exists; getCount returns 0 until
        // mListCommodityParam is set.
        dalvDiamondInfo.setAdapter(mDiamondAdapter);

        findViewById(R.id.tv_commodity_purchase).setOnClickListener(mClickListener);

        tvDiamondPrice = (TextView) findViewById(R.id.tv_diamond_price);
        layoutToRingList = findViewById(R.id.layout_diamond_chosen_header);
        // The chosen-diamond header opens MatchRingActivity with this diamond's id.
        layoutToRingList.setOnClickListener(mClickListener);

        ImageView ivTopShare = (ImageView) findViewById(R.id.layout_commodity_top).findViewById(R.id.iv_top_share);
        ivTopShare.setOnClickListener(mClickListener);
    }

    /**
     * 钻石规格数组
     */
    private SimpleAdapter mDiamondAdapter = new SimpleAdapter() {
        @Override
        public int getCount() {
            return mListCommodityParam == null ? 0 : mListCommodityParam.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A new row is inflated only when no recycled view is offered.
                view = getLayoutInflater().inflate(R.layout.item_commodity_info, viewGroup, false);
            }
            TextView tvKey = (TextView) view.findViewById(R.id.tv_item_commodity_key);
            TextView tvValue = (TextView) view.findViewById(R.id.tv_item_commodity_value);

            tvKey.setText(mListCommodityParam.get(i).name);
            tvValue.setText(mListCommodityParam.get(i).value);
            return view;
        }
    };

    /**
     * 响应点击事件
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_commodity_purchase:
                    ReportManager.getInstance().reportClick("CLICK_RING_SUBSCRIBE");
                    // When checkAndLogin returns false, the rest of the purchase path is skipped.
                    if (LoginManager.getInstance().checkAndLogin(RingActivity.this)) {

                        // The diamond detail loads asynchronously, so a click before it arrives
                        // only shows a toast.
                        if (mDiamondData == null) {
                            ToastUtil.show("钻石数据为空，请稍后再试。");
                            return;
                        }
                        // 打开规格
                        if (mSpecificationResult == null) {
                            // BUY_DIRECT tells onSpecReturn to add to the cart once the spec screen
                            // returns.
                            toBuy = BUY_DIRECT;
                            startSpecificationForResult(REQUEST_CODE_PURCHASE);
                            return;
                        }

                        // When a ring spec is already chosen, the diamond's specId and the ring's
                        // specificationId go to the cart together right away.
                        CartHelper.toCartDiamond(
                                mDiamondData.detail.specId,
                                mSpecificationResult.specificationId,
                                new WeakReference<AsyncListener>(mCartListener));
                    }
                    break;
                case R.id.layout_diamond_chosen_header:
                    Intent intent = new Intent(MyApplication.getApplication(), MatchRingActivity.class);
                    intent.putExtra("BUNDLE_KEY_PARAM", mParamDiamondId);
                    startActivity(intent);
                    break;
                case R.id.iv_top_share:
                    // mCommodity stays null until commodity data has loaded, so sharing is refused
                    // before that.
                    if (mCommodity == null) {
                        LogHelper.e(TAG, "mCommodity == null");
                        ToastUtil.show("商品信息获取失败");
                        return;
                    }
                    // The share link embeds the commodity id and the diamond id through
                    // String.format, and the commodity name is used as the title.
                    new ShareUtil(RingActivity.this, null, mCommodity.name, String.format("http://m.shop.example/dDiy/ring.php?id=%s&diamondId=%s", mCommodity.id, mParamDiamondId), "http://app.shop.example/public/image/logo.png");
                    ShareUtil.shareUtil();
                    break;
            }
        }
    };

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        List<String> titles = new ArrayList<String>();
        titles.add("商品详情");
        titles.add("累计评价");
        titles.add("品牌介绍");
        titles.add("服务保障");
        // Both tab bars get the same four titles: details, reviews, brand, service. Their order
        // matches the page indices 0 to 3 of RingPagerAdapter.
        mTabMove.init(titles);
        mTabStill.init(titles);

        // Both requests use the diamond id, and their responses may arrive in either order. Each
        // listener is passed weakly and kept alive by its field.
        DiamondDataHelper.getDiamondDetail(mParamDiamondId, new WeakReference<DataListener<DiamondModel.Data>>(mDiamondListener));
        CommodityDataHelper.getData(mParamDiamondId, new WeakReference<DataListener<CommodityModel.Data>>(mNetDiamondListener));
    }

    /**
     * 钻石详情监听
     */
    private DataListener<DiamondModel.Data> mDiamondListener = new DataListener<DiamondModel.Data>() {
        @Override
        public void onSucess(boolean isLocal, DiamondModel.Data result) {
            // Stores the result as given, even null, and ignores isLocal. onFailure does nothing,
            // so the purchase click keeps showing its toast.
            mDiamondData = result;
        }

        @Override
        public void onFailure(int code, String msg) {

        }
    };

    /**
     * 填充钻石网络数据
     */
    private DataListener<CommodityModel.Data> mNetDiamondListener = new DataListener<CommodityModel.Data>() {
        @Override
        public void onSucess(boolean isLocal, CommodityModel.Data result) {
            // A null result is sent to onFailure so the user sees the same toast as for a network
            // failure.
            if (result == null) {
                LogHelper.e(TAG, "result == null");
                onFailure(0, "result == null");
                return;
            }

            // The chosen-diamond header and info sections are made visible only once this data has
            // arrived.
            findViewById(R.id.layout_diamond_chosen_header).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_diamond_chosen_info).setVisibility(View.VISIBLE);

            mListCommodityParam = CommodityDataHelper.filterEmpty(result.extend);
            // Tells the list to redraw now that mListCommodityParam holds the filtered parameters.
            dalvDiamondInfo.notifyChange();
            // For example, a price of 5000 is shown as "￥5000".
            tvDiamondPrice.setText(String.format("￥%s", result.price));
        }

        @Override
        public void onFailure(int code, String msg) {
            ToastUtil.show("钻石数据获取失败。没有网络，或该商品已下架");
        }
    };

    @Override
    protected void onNetDataCommodity() {
        super.onNetDataCommodity();
        // This runs after super, so RingPagerAdapter is the adapter left in
        // mAppSectionsPagerAdapter.
        mAppSectionsPagerAdapter = new RingPagerAdapter(getSupportFragmentManager(), mCommodity);
    }

    @Override
    protected void onSpecReturn() {
        super.onSpecReturn();

        // Only BUY_DIRECT (set by the purchase click after mDiamondData was checked as non-null) adds
        // to the cart. toBuy is reset to BUY_INIT afterwards, so a later spec return does not add again.
        switch (toBuy) {
            case BUY_DIRECT:
                CartHelper.toCartDiamond(
                        mDiamondData.detail.specId,
                        mSpecificationResult.specificationId,
                        new WeakReference<AsyncListener>(mCartListener));
                break;
        }
        toBuy = BUY_INIT;

        // The displayed price is refreshed from mStock after every spec return, whatever toBuy
        // was.
        tvPriceReal.setText(mStock.getPriceFalse());
    }

    @Override
    protected void startSpecificationForResult(int requestCode) {
        // Without commodity data there is no specification to show, so the call only logs and
        // returns.
        if (mCommodity == null) {
            LogHelper.e(TAG, "mCommodity == null");
            return;
        }
        Intent intent = new Intent(MyApplication.getApplication(), RingSpecActivity.class);
        SpecificationFragmentParam param = new SpecificationFragmentParam();
        param.mSpecification = mCommodity.specification;
        param.mName = mCommodity.name;
        param.mPrice = mCommodity.price;
        // The previous selection is passed along; it is null on the first open.
        param.mResult = mSpecificationResult;
        param.mCode = mCode;
        intent.putExtra("BUNDLE_KEY", param);
        startActivityForResult(intent, requestCode);
        // The spec screen slides in, and the current screen has no exit animation.
        overridePendingTransition(R.anim.slide_in, 0);
    }
}
