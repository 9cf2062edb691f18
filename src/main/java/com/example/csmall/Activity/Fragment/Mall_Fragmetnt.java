/*
 * Shows the mall home screen as a pull-to-refresh list. Its two header views hold an image
 * carousel plus a block of menu icons, three booth images and a banner, and its rows come from
 * "middle" data and paged products. onActivityCreated attaches the headers and starts the top and
 * middle requests through MallDataHelper. The listeners parse JSON into mMallTopData,
 * mMallMiddleData and mMallProducts, which the init methods and MallDataAdapter then read. Pulling
 * down resets the product page and reloads top and middle data; pulling up fetches the next
 * products page, which reaches the list only once the middle-data adapter exists. A LoadingView
 * overlay shows progress, or an error whose click reruns both loads.
 */
package com.example.csmall.Activity.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.Activity.CommodityListActivity;
import com.example.csmall.Activity.WebView.WebViewActivity;
import com.example.csmall.MainActivity;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.CsmallUtils;
import com.example.csmall.Util.JSONUtils;
import com.example.csmall.Util.NetHelper;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.Util.Utils;
import com.example.csmall.adapter.MallDataAdapter;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.dao.MallDataHelper;
import com.example.csmall.model.mall.MallMiddleData;
import com.example.csmall.model.mall.MallProducts;
import com.example.csmall.model.mall.MallTopData;
import com.example.csmall.module.cart.ShoppingCartActivity;
import com.example.csmall.module.mall.CommodityDetailActivity;
import com.example.csmall.ui.util.DensityUtil;
import com.example.csmall.ui.util.ViewUtil;
import com.example.csmall.ui.view.LoadingView;
import com.example.csmall.ui.view.RollViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Mall_Fragmetnt extends Fragment implements View.OnClickListener {
    private static final String TAG = "Mall_Fragmetnt";
    private HttpUtils httpUtils;
    private EditText searchEditText;
    private ImageView searchImageView;
    private ImageView backView;
    private ImageView topBar_rightIv;
    private BitmapUtils mBitmapUtils;
    private View mMallTopView;//列表头部view
    private View mCarouselView;
    private Context mContext;
    private MallTopData mMallTopData;
    private ArrayList<View> dotList;
    private LinearLayout dotLl;
    private ArrayList<String> urlList;
    /**
     * Replaced by a new RollViewPager on every successful top-data response; see initCarousel.
     */
    private RollViewPager mViewPager;
    private int indexBooth;
    /**
     * Reassigned on each pass of the menu loop; each icon's tag holds its own item object, so
     * later reassignment does not change what earlier icons open.
     */
    private MallTopData.SmallTopDataItem mTopMenuItem;
    /**
     * Page index appended to the products URL. It is reset to 0 on pull-down and incremented
     * before each pull-up fetch, so the first pull-up asks for page 1.
     */
    private int mProductsPage = 0;
    private MallMiddleData mMallMiddleData;
    private MallProducts mMallProducts;
    /**
     * Set to the number of middle-data entries on each successful middle load.
     */
    private int mInitMiddleDataSize;

    private PullToRefreshListView mListView;
    private Handler mHandler = new Handler();
    private MallDataAdapter mMallDataAdapter;
    /**
     * ScrollY of the inner list captured when the last visible position is exactly 10; the scroll
     * listener subtracts it at idle.
     */
    private int downInit;
    /**
     * Overlay that shows the loading state, or the error message with a retry click.
     */
    private LoadingView mFragmentLayout;


    /**
     * The framework re-creates fragments through a public no-argument constructor, so it must
     * stay.
     */
    public Mall_Fragmetnt() {
    }

    /**
     * Passes no arguments bundle; all data is fetched after the view exists.
     */
    public static Fragment newInstance() {

        return new Mall_Fragmetnt();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpUtils = new HttpUtils();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.activity_mall_fragment, container, false);
        // Both header views are inflated without a parent so onActivityCreated can later add them
        // to the list as header views.
        mMallTopView = View.inflate(getActivity(), R.layout.mall_top_view, null);
        mCarouselView = View.inflate(getActivity(), R.layout.layout_roll_view, null);
        // Must run before the editor listener below, because it assigns searchEditText.
        initView(v);

        // 键盘搜索
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard search action is consumed; returning false for any other
                // action leaves the default behaviour in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchGoods();// 搜索
                    handled = true;
                }
                return handled;
            }
        });
        return v;
    }

    private void initView(View view) {
        searchEditText = (EditText) view.findViewById(R.id.top_bar_searchev);
        searchImageView = (ImageView) view.findViewById(R.id.top_bar_searchiv);
        backView = (ImageView) view.findViewById(R.id.top_bar_left_img);
        topBar_rightIv = (ImageView) view.findViewById(R.id.top_bar_right_img);
        backView.setImageResource(R.drawable.main_top_left_icon);
        backView.setOnClickListener(this);
        topBar_rightIv.setOnClickListener(this);
        searchImageView.setOnClickListener(this);
        mListView = (PullToRefreshListView) view.findViewById(R.id.mall_list_view);
        // BOTH enables pull-down and pull-up, and each gesture is routed to its own callback in
        // mListViewOnRefreshListen.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(mListViewOnRefreshListen);
        mListView.setOnScrollListener(mListViewScrollListen);
        mContext = getActivity();
        mFragmentLayout = (LoadingView) view.findViewById(R.id.mall_progress);
    }

    @Override
    public void onClick(View v) {
        // The menu ids and the banner id carry tags set by initTopMenuView and initBannerView. The
        // menu case checks for a null tag because the icons exist before the top data arrives; the
        // banner gets its listener only after its tag is set.
        switch (v.getId()) {
            case R.id.top_bar_left_img:
                Activity activity = getActivity();
                // Toggles the side menu only when the host is MainActivity; in any other host the
                // tap does nothing.
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.menu.toggle();
                }
                break;
            case R.id.top_bar_searchiv:
                searchGoods();
                break;

            case R.id.top_bar_right_img:
                Intent intent = new Intent(MyApplication.getApplication(),
                        ShoppingCartActivity.class);
                startActivity(intent);
                break;

            case R.id.top_menu_one:
            case R.id.top_menu_two:
            case R.id.top_menu_three:
            case R.id.top_menu_four:
                MallTopData.SmallTopDataItem itemMenu = (MallTopData.SmallTopDataItem) v.getTag();
                if (itemMenu != null) {
                    Log.i(TAG, "Mall_Fragment:" + itemMenu.hrefType + "," + itemMenu.hrefValue);
                    switchToOther(itemMenu.hrefType, itemMenu.hrefValue);
                }
                break;
            case R.id.mall_banner:
                MallTopData.SmallTopDataItem banner = (MallTopData.SmallTopDataItem) v.getTag();

                // An html type opens the web view with hrefValue as the URL, a product type opens
                // the detail screen with hrefValue as its parameter, and every other type goes to
                // switchToOther.
                if (banner.hrefType.equals("html")) {
                    Intent intent1 = new Intent(mContext, WebViewActivity.class);
                    intent1.putExtra("webUrl", banner.hrefValue);
                    mContext.startActivity(intent1);
                } else if (banner.hrefType.equals("product")) {
                    Intent intent2 = new Intent(mContext, CommodityDetailActivity.class);
                    intent2.putExtra("BUNDLE_KEY_PARAM", banner.hrefValue);
                    mContext.startActivity(intent2);
                } else {
                    switchToOther(banner.hrefType, banner.hrefValue);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 商品搜索
     */
    private void searchGoods() {
        // Trim removes outer whitespace, then every remaining space is dropped. For example " red
        // shoe " becomes "redshoe"; other whitespace inside the text, such as tabs, is kept.
        String searchContent = searchEditText.getText().toString().trim()
                .replaceAll(" ", "");
        if (TextUtils.isEmpty(searchContent)) {
            Toast.makeText(MyApplication.getApplication(), "搜索内容为空", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Intent intent = new Intent(MyApplication.getApplication(),
                    CommodityListActivity.class);
            // The list screen receives the fixed key "k" with the cleaned text as its value.
            intent.putExtra("key", "k");
            intent.putExtra("value", searchContent);
            startActivity(intent);

        }

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Headers are added here, before the middle-data listener sets an adapter; on older
        // platform versions ListView accepts headers only before setAdapter.
        mListView.getRefreshableView().addHeaderView(mCarouselView);
        mListView.getRefreshableView().addHeaderView(mMallTopView);
        mBitmapUtils = new BitmapUtils(getActivity());
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at
        // the cost of any alpha channel.
        mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // The two requests run independently, and their responses may arrive in either order.
        loadTopData();
        loadMiddleData();
        Log.d(TAG, "mallMiddleData url = " + UrlHelper.mallMiddleData);
    }

    /**
     * 中间页面对应的监听器，也是list的底部adapter param
     */
    private DataListener<String> mMallMiddleDataListen = new DataListener<String>() {
        @Override
        public void onFailure(int code, String msg) {
            Log.d(TAG, "FAIL loadMiddleData " + msg);
            if (mListView != null) {
                // Ends the pull indicator whether the load was started by a pull or by
                // onActivityCreated.
                mListView.onRefreshComplete();
            }
            showErrorLoading(true);
        }

        @Override
        public void onSucess(boolean isLocal, String result) {
            Log.d(TAG, "loadMiddleData SUCESS ");
            if (mListView != null) {
                mListView.onRefreshComplete();
            }
            // An empty body is handled like a failure and shows the retry overlay.
            if (result.equals("")) {
                showErrorLoading(true);
            } else {
                mMallMiddleData = JSONUtils.changeGsonToBean(result, MallMiddleData.class);

                // A null parse result or success=false also leads to the error overlay.
                if (mMallMiddleData != null && mMallMiddleData.success) {
                    showLoading(false);
                    mInitMiddleDataSize = mMallMiddleData.data.size();
                    // getActivity is null once the fragment is detached; a late response then
                    // parses but creates no adapter.
                    if (getActivity() != null) {
                        mMallDataAdapter = new MallDataAdapter(getActivity(), mMallMiddleData, mMallProducts);
                        mListView.setAdapter(mMallDataAdapter);
                    }
                } else {
                    showErrorLoading(true);
                }

            }
        }
    };

    /**
     * 显示加载数据页面
     *
     * @param show true 显示   false  隐藏
     */
    private void showLoading(Boolean show) {
        // The overlay is null before initView runs, so any call that early is ignored.
        if(mFragmentLayout != null) {

            if (show) {
                mFragmentLayout.setVisibility(View.VISIBLE);
            } else {
                mFragmentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示加载错误
     *
     * @param show
     */
    private void showErrorLoading(Boolean show) {
        if(mFragmentLayout != null) {
            if (show) {
                // Shows the message on the overlay; the click listener is installed again on each
                // error.
                mFragmentLayout.onError("网络出错，点击图片重新加载");
                //点击重新加载
                mFragmentLayout.setErrorClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // onLoad puts the overlay back into its loading state before both requests
                        // are repeated.
                        mFragmentLayout.onLoad();
                        loadTopData();
                        loadMiddleData();
                    }
                });
            } else {
                mFragmentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 顶部广告页面的头部监听器
     */
    private DataListener<String> mTopDataListen = new DataListener<String>() {
        @Override
        public void onFailure(int code, String msg) {
            Log.d(TAG, "FAIL loadTopData " + msg);
        }

        @Override
        public void onSucess(boolean isLocal, String result) {
            Log.d(TAG, "TOP Data  onSucess");
            if (!result.equals("")) {
                mMallTopData = JSONUtils.changeGsonToBean(result, MallTopData.class);
                if (mMallTopData != null && mMallTopData.success && getActivity() != null) {
                    initCarousel();
                    initTopMenuView();
                    initTopBoothView();
                    initBannerView();
                }
            }
        }
    };


    /**
     * 加载顶部中间数据
     */
    private void loadMiddleData() {
        // The helper receives only a weak reference. The listener stays reachable through this
        // fragment's field for as long as the fragment instance lives.
        MallDataHelper.getData(UrlHelper.mallMiddleData, MallDataHelper.MALL_MIDDLE_DATA,
                new WeakReference<DataListener<String>>(mMallMiddleDataListen));
    }

    /**
     * 加载顶部数据
     */
    private void loadTopData() {
        MallDataHelper.getData(UrlHelper.mallTopData, MallDataHelper.MALL_TOP_DATA,
                new WeakReference<DataListener<String>>(mTopDataListen));
    }

    /**
     * 上面的广告位
     */
    private void initBannerView() {
        // The banner image URL is built with the window width passed for both size arguments.
        ImageView bannerImage = (ImageView) mMallTopView.findViewById(R.id.mall_banner);
        String imageUrl = Utils.LoadImgHaveHead(mMallTopData.data.banner.imgUrl,
                Utils.getWindowWidth(getActivity()), Utils.getWindowWidth(getActivity()), 80);
        mBitmapUtils.display(bannerImage, imageUrl);
        bannerImage.setTag(mMallTopData.data.banner);
        bannerImage.setOnClickListener(this);
    }

    /**
     * 3张横向的广告位
     */
    private void initTopBoothView() {
        LinearLayout boothLinear = (LinearLayout) mMallTopView.findViewById(R.id.mall_top_booth);
        // Clearing first keeps reloads from appending: without it, two successful loads would
        // leave six booth images.
        boothLinear.removeAllViews();
        // boothList must hold at least three items, since get(i) throws for a missing index; any
        // items after the third are not shown.
        for (int i = 0; i < 3; i++) {
            final MallTopData.SmallTopDataItem item = mMallTopData.data.boothList.get(i);
            indexBooth = i;
            ImageView boothImage = new ImageView(getActivity());
            // Each booth image gets a factor of one third; all three are added to the same row.
            ViewUtil.modifyMatchWidthView(boothImage, 1.0f / 3);
            boothImage.setAdjustViewBounds(true);
            String imageUrl = Utils.LoadImgHaveHead(item.imgUrl, Utils.getWindowWidth(getActivity()),
                    Utils.getWindowWidth(getActivity()), 80);
            mBitmapUtils.display(boothImage, imageUrl);
            boothImage.setTag(item);
            boothImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MallTopData.SmallTopDataItem itemBooth = (MallTopData.SmallTopDataItem) view.getTag();
                    switchToOther(itemBooth.hrefType, itemBooth.hrefValue);
                }
            });
            boothLinear.addView(boothImage);
        }
    }

    /**
     * 4个功能模块
     */
    private void initTopMenuView() {
        // Four fixed image slots take the first four icon items. An item at index 4 or higher
        // leaves imageView null and is skipped, and the fourth slot's row is made visible only
        // when a fourth item exists.
        LinearLayout linearLayout = (LinearLayout) mMallTopView.findViewById(R.id.mall_top_menu);
        for (int i = 0; i < mMallTopData.data.iconList.size(); i++) {
            ImageView imageView = null;
            mTopMenuItem = mMallTopData.data.iconList.get(i);
            Log.d(TAG, "image = " + mTopMenuItem.imgUrl);
            Log.d(TAG, "title = " + mTopMenuItem.title);
            if (i == 0) {
                imageView = (ImageView) mMallTopView.findViewById(R.id.top_menu_one);
            } else if (i == 1) {
                imageView = (ImageView) mMallTopView.findViewById(R.id.top_menu_two);
            } else if (i == 2) {
                imageView = (ImageView) mMallTopView.findViewById(R.id.top_menu_three);
            } else if (i == 3) {
                imageView = (ImageView) mMallTopView.findViewById(R.id.top_menu_four);
                LinearLayout linearLayout1 = (LinearLayout) mMallTopView.findViewById(R.id.top_menu_four_line);
                linearLayout1.setVisibility(View.VISIBLE);
            }

            //加载图片
            if (imageView != null) {
                // Icons are requested at a quarter of the window width; on a 1080 px wide screen
                // that is 270 by 270.
                String imageUrl = Utils.LoadImgHaveHead(mTopMenuItem.imgUrl, Utils.getWindowWidth(getActivity()) / 4,
                        Utils.getWindowWidth(getActivity()) / 4, 80);
                Log.d(TAG, ">> imageUrl = " + imageUrl);
                Log.d(TAG, ">> type = " + mTopMenuItem.hrefType);
                mBitmapUtils.display(imageView, imageUrl);
                // The tag carries the item to onClick, which reads hrefType and hrefValue from it.
                imageView.setTag(mTopMenuItem);
                imageView.setOnClickListener(this);
            }
        }
    }

    /**
     * 在上面的轮播视图下面加 小白点
     *
     * @param size 要加的 小白点的数量
     */
    private void initDot(int size) {
        // Builds a fresh dotList on each call, and the clear below removes the previous dots. Only
        // the first dot starts in the focused state.
        dotList = new ArrayList<View>();
        dotLl.removeAllViews();
        for (int i = 0; i < size; i++) {
            // Each dot is 6 dp square, converted to pixels, with 10 raw pixels of margin on the
            // left and right.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(6), DensityUtil.dip2px(6));
            params.setMargins(10, 0, 10, 0);
            View dot = new View(mContext);
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.dot_focus);
            } else {
                dot.setBackgroundResource(R.drawable.dot_normal);
            }
            dot.setLayoutParams(params);
            dotLl.addView(dot);
            dotList.add(dot);

        }
    }

    /**
     * 初始化 轮播广告位
     */
    private void initCarousel() {

        // Resizes the carousel container using a factor of 0.43.
        ViewUtil.modifyMatchView((LinearLayout) mCarouselView.findViewById(R.id.top_news_viewpager), 0.43f);

        mViewPager = null;
        urlList = null;
        dotLl = (LinearLayout) mCarouselView.findViewById(R.id.dots_ll);
        urlList = new ArrayList<String>();
        Log.d(TAG, "mMallTopData.data.popList size =  " + mMallTopData.data.popList.size());
        for (MallTopData.SmallTopDataItem item : mMallTopData.data.popList) {
            Log.d(TAG, " item.imgUrl =" + item.imgUrl);
            // Carousel images are requested at full window width and a third of it in height; on a
            // 1080 px screen that is 1080 by 360.
            String imageUrl = Utils.LoadImgHaveHead(item.imgUrl, Utils.getWindowWidth(getActivity()),
                    Utils.getWindowWidth(getActivity()) / 3, 80);
            Log.d(TAG, " imageUrl =" + imageUrl);
            urlList.add(imageUrl);
        }
        // Dot count, URL count and popList size are equal, so the dots, pages and click positions
        // line up one to one.
        initDot(mMallTopData.data.popList.size());
        //图片轮播
        mViewPager = new RollViewPager(mContext, dotList, R.drawable.dot_focus, R.drawable.dot_normal,
                new RollViewPager.OnPagerClickCallback() {
                    @Override
                    public void onPagerClick(int position) {
                        Log.d(TAG, "onPagerClick position = " + position);
                        switchToOther(mMallTopData.data.popList.get(position).hrefType,
                                mMallTopData.data.popList.get(position).hrefValue);
                    }
                });
        mViewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mViewPager.setUriList(urlList);

        mViewPager.startRoll();
        LinearLayout viewPageCraousel = (LinearLayout) mCarouselView.findViewById(R.id.top_news_viewpager);
        // Removes the pager from any earlier load before adding the new one, so only one carousel
        // is shown.
        viewPageCraousel.removeAllViews();
        viewPageCraousel.addView(mViewPager);
    }



    /**
     * Both gestures act on the main thread after a 2000 ms delay. Pull-down checks connectivity
     * inside the delayed task; pull-up checks before posting it.
     */
    PullToRefreshBase.OnRefreshListener2 mListViewOnRefreshListen = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (NetHelper.isConnected()) {
                        // Reset so the next pull-up starts again at page 1.
                        mProductsPage = 0;
                        loadTopData();
                        loadMiddleData();
                    } else {
                        if (mListView != null) {
                            mListView.onRefreshComplete();
                        }
                        ToastUtil.show("请连接网络");
                    }
                }
            }, 2000);

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            if (NetHelper.isConnected()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Incremented before the request: the first pull-up loads page 1, the next
                        // page 2, and so on. The counter is never decremented, even when a request
                        // fails.
                        mProductsPage++;
                        loadProductsData();
                    }
                }, 2000);
            } else {
                // Without a network the toast appears at once, but the indicator ends only after
                // the same 2000 ms delay.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mListView != null) {
                            mListView.onRefreshComplete();
                        }
                    }
                }, 2000);
                ToastUtil.show("无网络连接，请稍后再试...");

            }
        }
    };

    /**
     * 加载产品Products
     */
    private void loadProductsData() {
        // The URL is the products base plus "/" plus the page; page 3 gives mallProducts + "/3".
        String productsUrl = UrlHelper.mallProducts + "/" + String.valueOf(mProductsPage);
        Log.d(TAG, ">> productsUrl = " + productsUrl);
        MallDataHelper.getData(productsUrl, MallDataHelper.MALL_PRODUCT_DATA,
                new WeakReference<DataListener<String>>(mProductDataListen));
    }

    int initDown;

    /**
     * 加载下面的图片数据
     */
    private DataListener<String> mProductDataListen = new DataListener<String>() {
        @Override
        public void onFailure(int code, String msg) {
            Log.d(TAG, "FAIL loadProductsData " + msg);
            if (mListView != null) {
                mListView.onRefreshComplete();
            }
        }

        @Override
        public void onSucess(boolean isLocal, String result) {
            Log.d(TAG, "FAIL loadProductsData onSucess");
            if (mListView != null) {
                mListView.onRefreshComplete();
            }
            // An empty body is ignored, and the pull indicator has already been ended above.
            if (!result.equals("")) {
                mMallProducts = JSONUtils.changeGsonToBean(result, MallProducts.class);
                // 中间数据未加载成功时还没有adapter
                if (mMallProducts != null && mMallProducts.success && mMallDataAdapter != null) {
                    // Hands the newly parsed products object to the adapter and redraws the list.
                    mMallDataAdapter.setMallProducts(mMallProducts);
                    mMallDataAdapter.notifyDataSetChanged();
                }

            }
        }
    };

    /**
     * 设置组合的ListView的高度
     *
     * @param listView 设置高度的ListView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        //获取ListView的adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Sums the measured height of every row built by the adapter, plus one divider between
        // each pair, and writes the total into the list's layout height. Measuring with 0, 0
        // passes unspecified specs, so each row reports its natural size.
        if (listAdapter != null) {
            //总的高度
            int totalHeight = 0;
            //长度
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) {
                //单个视图
                View listItem = listAdapter.getView(i, null, listView);
                //强制填充listItem的宽和高
                listItem.measure(0, 0);
                //获取高度
                totalHeight += listItem.getMeasuredHeight();
            }
            //获取ListView配置参数
            android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
            // For example, three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    /**
     * 图片点击跳转到相对应 的详情页
     *
     * @param type
     * @param value
     */
    private void switchToOther(String type, String value) {
        //指定跳转到不同界面
        CsmallUtils.switchOtherActivity(getActivity(), type, value);
    }

    int moveYPosition;
    /**
     * onScroll keeps recording the inner list's scrollY. When scrolling goes idle, the
     * pull-to-refresh view is scrolled by the difference between the latest value and downInit.
     */
    private AbsListView.OnScrollListener mListViewScrollListen = new AbsListView.OnScrollListener() {
        /**
         * 停止滚动时按记录的位移修正列表位置
         *
         * @param view        The view whose scroll state is being reported
         * @param scrollState The current scroll state. One of {@link #SCROLL_STATE_TOUCH_SCROLL} or {@link #SCROLL_STATE_IDLE}.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                Log.d(TAG, "onScrollStateChanged IDLE");

                // For example, scroolPosition 40 and downInit 0 give scrollBy(0, 40) on the outer
                // view. downInit stays 0 until the last visible position has once been 10.
                mListView.scrollBy(0, scroolPosition - downInit);
            }
        }

        // Latest scrollY seen by onScroll; it is read only when the state turns idle.
        private int scroolPosition;

        /**
         * Callback method to be invoked when the list or grid has been scrolled. This will be
         * called after the scroll has completed
         * <p>
         * This callback will also be called if visible item range changes after a layout
         * calculation. In that case, scrollState will be reported as SCROLL_STATE_IDLE
         *
         * @param absListView      The view whose scroll state is being reported
         * @param firstVisibleItem the index of the first visible cell (ignore if visibleItemCount ==
         *                         0)
         * @param visibleItemCount the number of visible cells
         * @param totalItemCount   the number of items in the list adaptor
         */
        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Matches only when the last visible position is exactly 10; no other value updates
            // downInit.
            if (mListView.getRefreshableView().getLastVisiblePosition() == 10) {
                //未下拉的Y坐标
                downInit = absListView.getScrollY();

            }
            scroolPosition = absListView.getScrollY();
        }
    };

}
