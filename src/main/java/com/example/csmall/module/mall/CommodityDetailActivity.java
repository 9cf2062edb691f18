/*
 * Shows one commodity whose code arrives in the launching Intent. onCreate binds the views and
 * listeners, shows a loading dialog and asks CommodityDataHelper for the data. mNetListener then
 * fills the title, prices, banner images, specification list and a four-page ViewPager, or
 * finishes the activity on failure. The scroll position of svMain drives a fixed second tab bar,
 * the go-to-top button and whether the scroll view intercepts touches, and page fragments call
 * onFragmentUp to return to the top. The buy, cart and specification buttons open
 * SpecificationActivity for a result, and onActivityResult keeps the chosen specification,
 * refreshes the list and updates the price.
 */
package com.example.csmall.module.mall;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.PriceHelper;
import com.example.csmall.Util.ShareUtil;
import com.example.csmall.Util.StringHelper;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.Utils;
import com.example.csmall.business.CallHelper;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.dao.FavoriteDataHelper;
import com.example.csmall.business.dao.mall.CommodityDataHelper;
import com.example.csmall.business.specification.SpecificationHelper;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.component.ReportManager;
import com.example.csmall.model.mall.CommodityModel;
import com.example.csmall.module.cart.ShoppingCartActivity;
import com.example.csmall.ui.BaseActivity;
import com.example.csmall.ui.util.DensityUtil;
import com.example.csmall.ui.util.SpaceUtil;
import com.example.csmall.ui.util.ViewUtil;
import com.example.csmall.ui.view.CommodityDetailTab;
import com.example.csmall.ui.view.DisplayAllListView;
import com.example.csmall.ui.view.InsensitiveScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * @description 商品详情
 */
public class CommodityDetailActivity extends BaseActivity implements FragmentScrollListener
{
    /**
     * Intent extra key for the commodity code. onCreate finishes the activity when this extra is
     * missing or empty.
     */
    public static final String BUNDLE_KEY_PARAM = "BUNDLE_KEY_PARAM";
    /**
     * LOG标识
     */
    private static final String TAG = "CommodityDetailActivity";
    /**
     * 顶部View：标题
     */
    private TextView tvTopTitle;
    /**
     * Progress view that stays visible until mNetListener has filled the page or has failed.
     */
    private View loadingView;

    /**
     * Bound only when the loaded commodity has specification values, so it stays null otherwise;
     * onActivityResult checks for null before refreshing it.
     */
    DisplayAllListView dalvSpecification;
    private ImageView ivTopLove;
    /**
     * Banner starts with the single mHeadFirst placeholder from onCreate, and mNetListener
     * replaces its data with the list from createImageView.
     */
    BGABanner bHead;
    /**
     * Square image created in onCreate as the banner's placeholder page; createImageView reuses it
     * as the page for the first commodity image.
     */
    ImageView mHeadFirst;
    private Dialog mProgressDialog;
    /**
     * Gets a strike-through in onCreate and is hidden, together with its sign, when the market
     * price is "0".
     */
    TextView tvPriceOriginal;

    private TextView tvPriceOriginalSign;
    TextView tvPriceReal;
    TextView tvCommodityName;
    /**
     * Scroll container whose scroll callback decides tab visibility, touch interception and the
     * go-to-top button.
     */
    InsensitiveScrollView svMain;
    /**
     * Go-to-top button, visible whenever the scroll offset is not zero.
     */
    View vGoTop;
    /**
     * Row that opens the specification chooser; hidden when the commodity has no specification
     * values.
     */
    private View vSpecification;
    /**
     * 详情、评论、品牌和服务页
     */
    ViewPager mViewPager;
    /**
     * Viewpager 适配器，管理
     * 详情、评论、品牌和服务页
     */
    AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    /**
     * 移动的Tab
     */
    CommodityDetailTab mTabMove;
    /**
     * 静止的Tab
     */
    CommodityDetailTab mTabStill;
    /**
     * 移动的Tab在Y轴上的位置
     */
    private int mYTabMove;

    /**
     * 商品编码
     */
    private String mCode;
    /**
     * 商品对象
     */
    private CommodityModel.Data mCommodity;
    /**
     * Favorite flag, false until isFavCommodity answers. The favorite listeners set it, and a
     * heart click reads it to choose between cancel and add.
     */
    private boolean mStoreIsLove;
    /**
     * The favorite and data listeners are held in fields because the helpers get them only through
     * WeakReferences; without a strong reference here a listener could be collected before its
     * callback runs.
     */
    private DataListener<Boolean> mIsFavListener=new DataListener<Boolean>(){
        @Override
        public void onFailure(int code,
                              String msg) {

        }

        @Override
        public void onSucess(boolean isLocal, Boolean result) {
            // The pressed heart icon marks a favorited commodity, and the icon follows the
            // reported state.
            mStoreIsLove=result;
            if(mStoreIsLove){
                ivTopLove.setImageResource(R.drawable.icon_love_pr);
            }else{
                ivTopLove.setImageResource(R.drawable.icon_love);
            }
        }
    };
    /**
     * Called back by FavoriteDataHelper.cancelFavCommodity through a weak reference.
     */
    private AsyncListener mCancelFavListener=new AsyncListener(){

        @Override
        public void onSucceed() {
            // Clearing the flag makes the next heart click add the favorite again.
            mStoreIsLove=false;
            ivTopLove.setImageResource(R.drawable.icon_love);
            ToastUtil.show("取消收藏成功",Toast.LENGTH_SHORT);
        }

        @Override
        public void onFail(int errorCode,
                           String msg) {
            // On failure the flag and icon are left unchanged, so the heart still shows the
            // favorited state.
            ToastUtil.show(getResources().getString(R.string.commodity_detail_favorite_cancel_fail));
        }};
    /**
     * 收藏监听器
     */
    private AsyncListener mDoFavListener=new AsyncListener(){

        @Override
        public void onSucceed() {

            // Setting the flag makes the next heart click cancel the favorite.
            mStoreIsLove=true;
            ivTopLove.setImageResource(R.drawable.icon_love_pr);
            ToastUtil.show("收藏成功",Toast.LENGTH_SHORT);
        }

        @Override
        public void onFail(int errorCode,
                           String msg) {
            // On failure the flag stays false and the icon unchanged.
            ToastUtil.show(getApplicationContext(),
                    getResources().getString(R.string.commodity_detail_favorite_fail));
        }};
    /**
     * Receives the commodity requested in onCreate; success fills every data-dependent view,
     * failure ends the activity.
     */
    private DataListener<CommodityModel.Data> mNetListener=new DataListener<CommodityModel.Data>()
    {

        @Override
        public void onFailure(int code,
                              String msg)
        {
            // The dialog shown in onCreate is closed on every outcome, including the null-result
            // path that comes back through here.
            mProgressDialog.dismiss();
            ToastUtil.show("商品数据获取失败。没有网络，或该商品已下架");
            loadingView.setVisibility(View.GONE);
            // The page is never shown without data, and mCommodity stays null.
            finish();
        }

        @Override
        public void onSucess(boolean isLocal,
                             CommodityModel.Data result)
        {
            mProgressDialog.dismiss();
            if(result==null)
            {
                LogHelper.e(TAG,"result == null");
                // A null result is handled the same way as a network failure: toast, then finish.
                onFailure(0,"result == null");
            } else {
                // Stored before the price check, so a rejected price still leaves mCommodity set
                // while the activity finishes.
                mCommodity = result;
                // 商品价格检测
                if(!PriceHelper.checkPrice(mCommodity.price)) {
                    ToastUtil.show("对不起。商品价格有误，请稍后再试。");
                    // The report carries the requested code and the rejected price string.
                    ReportManager.getInstance().reportFail(TAG, "价格：" + mCode + " : " + mCommodity.price);
                    finish();
                    return;
                }
                //检查收藏状态
                FavoriteDataHelper.isFavCommodity(mCommodity.id,new WeakReference<DataListener<Boolean>>
                        (mIsFavListener));
                tvTopTitle.setText(mCommodity.name);
                mTabMove.setCommentCount(mCommodity.commentCount);
                mTabStill.setCommentCount(mCommodity.commentCount);
                // The adapter is attached only now because AppSectionsPagerAdapter.getItem
                // dereferences mCommodity and would throw a NullPointerException before data
                // arrives.
                mViewPager.setAdapter(mAppSectionsPagerAdapter);
                // A market price of exactly "0" means there is no original price, so the
                // struck-through price and its sign both disappear. Any other string is shown as
                // is.
                if(mCommodity.marketPrice.equals("0")){
                    tvPriceOriginal.setVisibility(View.GONE);
                    tvPriceOriginalSign.setVisibility(View.GONE);
                }else{
                    tvPriceOriginal.setText(mCommodity.marketPrice);
                }
                tvPriceReal.setText(mCommodity.price);
                tvCommodityName.setText(mCommodity.name);
                // Replaces the single placeholder page with one page per commodity image, or with
                // no pages when the commodity has none.
                bHead.setData(createImageView());
                // No specification values hides the whole row. Otherwise the list is bound to an
                // adapter over the same value list.
                if(mCommodity.specification.value.isEmpty()){
                    vSpecification.setVisibility(View.GONE);
                } else {
                    dalvSpecification = (DisplayAllListView) findViewById(R.id.dalv_commodity_specification);
                    dalvSpecification.setAdapter(new BaseAdapter() {
                        @Override
                        public int getCount() {
                            // One row per specification entry, read live from mCommodity, so
                            // notifyChange after a selection redraws from current data.
                            return mCommodity.specification.value.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return mCommodity.specification.value.get(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position,
                                            View convertView,
                                            ViewGroup parent) {

                            if (convertView == null) {
                                // Rows are recycled. A row is inflated only when convertView is
                                // null, and both texts are set again on every call so a reused row
                                // shows no stale values.
                                convertView = getLayoutInflater().inflate(R.layout.item_commodity_info, parent, false);
                            }
                            TextView tvKey = (TextView) convertView.findViewById(R.id.tv_item_commodity_key);
                            TextView tvValue = (TextView) convertView.findViewById(R.id.tv_item_commodity_value);
                            tvKey.setText(mCommodity.specification.value.get(position).name);
                            // Before any selection comes back, a row shows all option values of
                            // its entry, formatted by StringHelper.contentToString with the
                            // separator "、".
                            if (mSpecificationResult == null) {
                                tvValue.setText(StringHelper.contentToString(mCommodity.specification.value.get(position).values, "、"));
                            } else {
                                // 兼容 mSpecificationResult.mMap.get(mCommodity.specification.value.get(position).key)==null
                                String result = mSpecificationResult.mMap.get(mCommodity.specification.value.get(position).key);
                                // After a selection, the value chosen for this entry's key is
                                // shown. A missing or empty map entry falls back to the full
                                // option list.
                                if (TextUtils.isEmpty(result)) {
                                    tvValue.setText(StringHelper.contentToString(mCommodity.specification.value.get(position).values, "、"));

                                } else {
                                    tvValue.setText(result);
                                }
                            }
                            return convertView;
                        }
                    });
                }
                // 让头部Banner获取焦点
                bHead.setFocusable(true);
                bHead.setFocusableInTouchMode(true);
                bHead.requestFocus();
                // The loading view is hidden only after every view above has been filled.
                loadingView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * 全局点击事件
     */
    private View.OnClickListener mClickListener=new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Dispatches by view id. Every bound button shares this single listener.
            switch (v.getId())
            {
                //加入购物车
                case R.id.tv_commodity_to_cart:
                    // Cart, purchase and specification all open the chooser. Their distinct
                    // request codes set its mode and come back to onActivityResult.
                    startSpecificationForResult(REQUEST_CODE_TO_CART);
                    break;
                //购物车
                case R.id.layout_commodity_detail_cart:
                    // Opens the cart with the application context rather than this activity.
                    Intent i = new Intent(MyApplication.getApplication(), ShoppingCartActivity.class);
                    startActivity(i);
                    break;
                //在线客服
                case R.id.layout_commodity_detail_customer_service:
                    CallHelper.getInstance().callService(CommodityDetailActivity.this);
                    break;
                //立即购买
                case R.id.tv_commodity_purchase:
                    startSpecificationForResult(REQUEST_CODE_PURCHASE);
                    break;
                //显示选取的规格
                case R.id.layout_commodity_specification:
                    startSpecificationForResult(REQUEST_CODE_SPECIFICATION);
                    break;
                //返回顶部
                case R.id.iv_commodity_top:
                    // The still tab and the button are hidden at once instead of waiting for the
                    // scroll callback to catch up.
                    svMain.smoothScrollTo(0, 0);
                    mTabStill.setVisibility(View.GONE);
                    vGoTop.setVisibility(View.GONE);
                    break;
                case R.id.iv_top_love:
                    // Nothing happens unless checkAndLogin returns true, and nothing while the
                    // commodity data has not arrived.
                    if(LoginManager.getInstance().checkAndLogin(CommodityDetailActivity.this))
                    {
                        if(mCommodity!=null)
                        {
                            // Chooses the action from the current flag. The icon changes only when
                            // the matching listener reports success.
                            if(mStoreIsLove)
                            {
                                FavoriteDataHelper.cancelFavCommodity(mCommodity.id,
                                        new WeakReference<AsyncListener>(mCancelFavListener));
                            } else {
                                FavoriteDataHelper.favCommodity(mCommodity.id,
                                        new WeakReference<AsyncListener>(mDoFavListener));
                            }
                        }
                    }
                    break;
                case R.id.iv_top_share:
                    // Sharing needs loaded data, because the shared page link is built from the
                    // commodity code and the title from its name.
                    if(mCommodity==null)
                    {
                        LogHelper.e(TAG,"mCommodity == null");
                        ToastUtil.show("商品信息获取失败");
                    } else {
                        new ShareUtil(CommodityDetailActivity.this, null, mCommodity.name,
                                String.format("http://m.store.example/product/item/%s.html",mCommodity.code),
                                "http://app.store.example/public/image/logo.png");
                        ShareUtil.shareUtil();
                    }
                    break;
            }

        }
    };

    private Handler mHandler = new Handler();

    /**
     * Called by a page fragment through FragmentScrollListener. It restores touch interception,
     * scrolls to the top and hides the still tab, so the moving tab is the visible one again.
     */
    @Override
    public void onFragmentUp() {
        svMain.interceptTouch(true);
        svMain.smoothScrollTo(0, 0);
        mTabStill.setVisibility(View.GONE);
    }

    @Override
    public void onFragmentDown() {
    }

    /**
     * 规格请求码
     */
    private static final int REQUEST_CODE_SPECIFICATION = 1;
    /**
     * 购买请求码
     */
    private static final int REQUEST_CODE_PURCHASE = 2;
    /**
     * 到购物车请求码
     */
    private static final int REQUEST_CODE_TO_CART = 3;
    /**
     * 规格返回结果
     */
    private SpecificationFragmentResult mSpecificationResult;

    /**
     * Activity结果处理
     */

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        // Only a RESULT_OK result that carries data is used. Anything else is logged and the
        // previous selection is kept.
        if (resultCode != RESULT_OK) {
            LogHelper.e(TAG, "resultCode != RESULT_OK");
        } else if (data == null) {
            LogHelper.e(TAG, "data == null");
        } else {
            // The selection is kept so later chooser launches pass it back as param.mResult and
            // the specification rows show the chosen values.
            mSpecificationResult = (SpecificationFragmentResult) data.getExtras().get(
                    "BUNDLE_KEY_RESULT");
            if (dalvSpecification != null) {
                // Null when the commodity had no specification values, because the list is then
                // never bound.
                dalvSpecification.notifyChange();
            }
            // Looks up the stock entry for the chosen specificationId. When found, its price
            // replaces the displayed real price; when not found, the previous price stays.
            CommodityModel.SpecificationStock stock
                    = SpecificationHelper.findSpecificationStock(mCommodity.specification,
                    mSpecificationResult.specificationId);
            if (stock != null) {
                tvPriceReal.setText(String.valueOf(stock.price));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the intent checks, so onDestroy and mNetListener always find a dialog.
        mProgressDialog =  FunctionUtil.createLoadingDialog( this, "加载中");
        // Every launch is registered, including ones finished below for a missing code; onDestroy
        // removes it again.
        CommodityDeatilActivityManager.addList(this);
        CommodityDeatilActivityManager.checkActivity();
        Intent intent = getIntent();
        // A missing intent or code ends the activity before setContentView, so no view fields are
        // bound on that path.
        if (intent == null) {
            ToastUtil.show("详情页intent参数为空，无法打开");
            finish();
        } else {
            String code = intent.getStringExtra(BUNDLE_KEY_PARAM);
            mCode = code;

            if (TextUtils.isEmpty(code)) {
                ToastUtil.show("详情页code参数为空，无法打开");
                finish();
            } else {
                // 默认隐藏软键盘
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // All findViewById calls below depend on this layout being set first.
                setContentView(R.layout.activity_commodity_detail);
                View vTop = findViewById(R.id.layout_commodity_top);
                tvTopTitle = (TextView) vTop.findViewById(R.id.top_bar_title);
                ImageView backView=(ImageView)vTop.findViewById(R.id.top_bar_left_img);
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                ivTopLove = (ImageView) vTop.findViewById( R.id.iv_top_love);
                ImageView ivTopShare = (ImageView) vTop.findViewById( R.id.iv_top_share);
                ivTopLove.setOnClickListener(mClickListener);
                ivTopShare.setOnClickListener(mClickListener);

                //事件设置
                findViewById(R.id.tv_commodity_purchase).setOnClickListener(mClickListener);
                findViewById(R.id.tv_commodity_to_cart).setOnClickListener(mClickListener);
                findViewById(R.id.layout_commodity_detail_cart).setOnClickListener(mClickListener);
                findViewById(R.id.layout_commodity_detail_customer_service).setOnClickListener(mClickListener);
                loadingView = findViewById(R.id.mall_progress);
                vGoTop = findViewById(R.id.iv_commodity_top);
                vGoTop.setOnClickListener(mClickListener);
                svMain = (InsensitiveScrollView) findViewById(R.id.sv_main);
                svMain.setOnScrollListener(new InsensitiveScrollView.OnScrollListener() {
                    @Override
                    public void onScroll(int scrollY) {
                        // The moving tab's bottom is read on each scroll rather than cached once,
                        // so layout changes are picked up.
                        mYTabMove = mTabMove.getBottom();
                        LogHelper.i(TAG, "onScroll:" + "scrollY:" + scrollY + " " + "mYTabMove:" + mYTabMove);
                        // With the moving tab's bottom at 800, the still copy is hidden for
                        // scrollY below 800 and shown from 800 on, once the moving tab has
                        // scrolled out of view.
                        if (scrollY < mYTabMove) {
                            mTabStill.setVisibility(View.GONE);
                        } else {
                            mTabStill.setVisibility(View.VISIBLE);
                        }
                        // With bottom 800 and tab height 100, the scroll view intercepts touches
                        // while scrollY < 680 (800 - 100 - 20). From 680 on it stops intercepting,
                        // so touches reach the pager content.
                        if(scrollY < (mYTabMove - mTabMove.getHeight() - 20))
                        {
                            svMain.interceptTouch(true);
                        }else{
                            svMain.interceptTouch(false);
                        }
                        if(0 == scrollY){
                            vGoTop.setVisibility(View.GONE);
                        } else {
                            vGoTop.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Make the header space depend on the container size.
                svMain.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Runs once, after the first layout gives the container a real
                                // height. SpaceUtil receives that height, and the pager's height
                                // is set to UIHelper.getHeightMiddle().
                                View container = findViewById(R.id.layout_commoditydetail_container);
                                SpaceUtil.setContainerHeight(container.getHeight());
                                ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
                                lp.height = UIHelper.getHeightMiddle();
                                mViewPager.setLayoutParams(lp);
                                // Remove the listener for assume no content change.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    svMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    svMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }
                        }
                );
                mTabMove = (CommodityDetailTab) findViewById(R.id.cdb_move);
                mTabStill = (CommodityDetailTab) findViewById(R.id.cdb_still);
                // Both tab bars share one listener, so a click on either selects the same pager
                // page index.
                CommodityDetailTab.OnClickListener cdtClickListener = new CommodityDetailTab.OnClickListener() {
                    @Override
                    public void onClick(int no) {
                        mViewPager.setCurrentItem(no);
                    }
                };
                mTabMove.setOnClickListener(cdtClickListener);
                mTabStill.setOnClickListener(cdtClickListener);
                vSpecification = findViewById(R.id.layout_commodity_specification);
                vSpecification.setOnClickListener(mClickListener);
                bHead = (BGABanner) findViewById(R.id.banner_commodity_head);
                List<View> v = new ArrayList<View>();
                // Placeholder page so the banner is not empty while data loads.
                mHeadFirst = ViewUtil.createSquareImageView(this);
                v.add(mHeadFirst);
                bHead.setData(v);
                // Created here but attached to the pager only in mNetListener, once mCommodity
                // exists.
                mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
                mViewPager = (ViewPager) findViewById(R.id.pager);
                mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {

                        // Both tab bars are checked on every page change so the moving and still
                        // copies stay in sync, whether the change came from a swipe or a tab
                        // click.
                        mTabMove.setChecked(position);
                        mTabStill.setChecked(position);
                    }
                });
                tvPriceOriginal = (TextView) findViewById(R.id.commoditydetail_tv_price_original);
                // The strike-through flag is added to the paint's existing flags.
                tvPriceOriginal.getPaint().setFlags(tvPriceOriginal.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvPriceOriginalSign = (TextView) findViewById(R.id.commoditydetail_tv_price_original_sign);
                // The currency sign gets the same strike-through as the original price.
                tvPriceOriginalSign.getPaint().setFlags(tvPriceOriginalSign.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvPriceReal = (TextView) findViewById(R.id.commoditydetail_tv_price_real);
                tvCommodityName = (TextView) findViewById(R.id.commoditydetail_tv_name);

                // Shown just before the request and dismissed in both mNetListener callbacks.
                mProgressDialog.show();
                // Only a weak reference is passed, with mNetListener keeping the listener
                // reachable.
                CommodityDataHelper.getData(code, new WeakReference<DataListener<CommodityModel.Data>>
                        (mNetListener));
            }
        }
    }

    /**
     * 动态添加序列图
     */
    private List<View> createImageView() {
        // An empty or null image list returns an empty list, so the banner loses even its
        // placeholder page.
        List<View> views = new ArrayList<View>();
        if (mCommodity.images == null || mCommodity.images.size() == 0) {
        } else {
            // With 3 images, mHeadFirst shows image 0 and two new square views are added for
            // images 1 and 2, each loaded at screen width by screen width.
            views.add(mHeadFirst);
            ImageLoader.getInstance().displayImage(
                    Utils.LoadImgHaveHead(mCommodity.images.get(0).imgUrl, DensityUtil
                            .getScreenWidth(), DensityUtil.getScreenWidth(), 90), mHeadFirst);

            // Starts at 1 because index 0 is already covered by mHeadFirst, so views.get(i) is
            // always the view just added.
            for (int i = 1; i < mCommodity.images.size(); i++) {
                views.add(ViewUtil.createSquareImageView(this));
                ImageView iv = (ImageView) views.get(i);
                ImageLoader.getInstance().displayImage(
                        Utils.LoadImgHaveHead(mCommodity.images.get(i).imgUrl, DensityUtil
                                .getScreenWidth(), DensityUtil.getScreenWidth(), 90), iv);
            }
        }
        return views;
	}

    /**
     * 启动选择规格页面
     *
     * @param requestCode
     */

    private void startSpecificationForResult(int requestCode) {
        // The request code selects the chooser mode: purchase, to-cart, or plain choose for
        // anything else, including REQUEST_CODE_SPECIFICATION.
        Intent intent = new Intent(this, SpecificationActivity.class);
        SpecificationFragmentParam param = new SpecificationFragmentParam();
        switch (requestCode) {
            case REQUEST_CODE_PURCHASE:
                param.mMode = SpecificationFragmentParam.BUNDLE_VALUE_MODE_PURCHASSE;
                break;
            case REQUEST_CODE_TO_CART:
                param.mMode = SpecificationFragmentParam.BUNDLE_VALUE_MODE_TO_CART;
                break;
            default:
                param.mMode = SpecificationFragmentParam.BUNDLE_VALUE_MODE_CHOOSE;
        }
        // A click before data arrives leaves mCommodity null. The resulting NullPointerException
        // is reported, and the chooser is not started.
        try {
            param.mSpecification = mCommodity.specification;
            param.mName = mCommodity.name;
            param.mPrice = mCommodity.price;
            // Passing the last selection lets the chooser start from what the user already chose.
            param.mResult = mSpecificationResult;
            param.mCode = mCode;
            intent.putExtra("BUNDLE_KEY", param);
            startActivityForResult(intent, requestCode);
            // The chooser slides in, and this activity gets no exit animation.
            overridePendingTransition(R.anim.slide_in, 0);
        } catch (NullPointerException npe) {
            ReportManager.getInstance().reportException(null, npe);
        }
    }

	/**
	 * View Pager Adapter
	 * 
	 */
	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Pages are created on demand from mCommodity, so this adapter must not be attached before
		 * data loads.
		 */
		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Page 0 gets a parcel with brand, description images, extend and code. Page 1 gets
			// the commodity id, page 2 the brand id, and every other index, which is only 3 given
			// getCount, gets the code.
			Fragment f;
			Bundle bundle;
			bundle = new Bundle();
			switch (i) {
			case 0:
				CommodityDetailParam p = new CommodityDetailParam();
				p.brand = mCommodity.brand;
				p.descImages = mCommodity.descImages;
				p.extend = mCommodity.extend;
				p.code = mCommodity.code;
				f = new CommodityDetailFragment();
				bundle.putParcelable("CommodityDetailFragment", p);
				break;
			case 1:
				f = new CommentFragment();
				bundle.putString("BUNDLE_KEY_PARAM", mCommodity.id);
				break;
			case 2:
				f = new BrandFragment();
				bundle.putString("BUNDLE_KEY_PARAM",
						mCommodity.brand.id);
				break;
			default:
				f = new ServiceFragment();
				bundle.putString("BUNDLE_KEY_PARAM", mCommodity.code);
				break;
			}
			// Every branch stores its value in the same fresh bundle, so each fragment receives
			// exactly one argument.
			f.setArguments(bundle);
			return f;
		}

		@Override
		public int getCount() {
			// Fixed at four pages, matching the cases handled in getItem.
			return 4;
		}

	}

	/**
	 * 管理详情页Activity生命周期
	 */
	@Override
	protected void onDestroy() {
		// Unregisters from CommodityDeatilActivityManager and dismisses the dialog if it is still
		// showing, so no dialog window outlives the activity.
		super.onDestroy();
		CommodityDeatilActivityManager.removeList(this);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

}
