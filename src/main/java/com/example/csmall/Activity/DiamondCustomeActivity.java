/*
 * Shows a paged diamond list that the user can sort and filter, with a logo image in the list
 * header. onCreate builds the header and list, fetches the logo, and loads page 1 sorted by price
 * descending through initData. The four sort buttons go through choiceRadioBtn, which flips the
 * sort direction and reloads. The top bar opens a filter popup built from the attribute list of
 * the last loaded response; edits there preview a result count, and OK reloads the list. The sort
 * fragment (initUrlParam), the filter fragment (mNowSearchUrlParam), mInitDataUrl and mPage are
 * shared by loading, previewing and pull-up paging.
 */
package com.example.csmall.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.JSONUtils;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.adapter.DiamodCustomAdapter;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.model.mall.DiamodCustomModel;
import com.example.csmall.ui.TopBarLoadActivity;
import com.example.csmall.ui.util.DensityUtil;
import com.example.csmall.ui.util.ViewUtil;
import com.example.csmall.ui.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  钻石订制的下拉列表
 **/
public class DiamondCustomeActivity extends TopBarLoadActivity implements View.OnClickListener{

    private static final String TAG = DiamondCustomeActivity.class.getSimpleName();

    private ImageView mDiamonLogo;                                  // 钻石LOGO
    private LinearLayout mNoDataLine;
    private PullToRefreshListView mDiamonListView;                  // 下拉刷新 ListView
    private RadioButton mPriceRadioBtn;
    private RadioButton mDiamonHeavyRadioBtn;
    private RadioButton mDiamonColorRadioBtn;
    private RadioButton mCleanLinessRadioBtn;
    /**
     * True when the clicked view's id equals mLastClick. choiceRadioBtn reads it to decide between
     * flipping the current button's direction and switching to a new button with descending order.
     */
    private boolean mDoubleClick = false;                           // 是否连续点击了相同的 RadioButton
    /**
     * Current sort fragment, such as "&order=price_desc". choiceRadioBtn replaces it, and the
     * filter OK handler and getSelectUrlTotal prefix it to the filter fragment.
     */
    private String initUrlParam;                                    // 排序参数
    private PopupWindow mScreenPopupWindow;
    private Activity mActivity;
    private RadioGroup mRadioGroup;
    private DiamodCustomModel mDiamodCustomModel;
    private View mHeadView;
    private final static String DIAMOND_SHAPE = "shape";            // 钻石形状
    private final static String DIAMOND_COLOR = "color";            // 钻石颜色
    private final static String DIAMOND_NEATNESS = "neatness";      // 钻石净度
    private final static String DIAMOND_CUT = "cut";                // 切工
    private Dialog mNotifdialog;                                    // 正在加载
    private LoadingView mLoadingView;                               // 加载出错
    /**
     * Starts as R.id.price in initView, so the very first tap on the price button counts as a
     * repeat and flips it to ascending.
     */
    private int mLastClick ;                                        // 最后点击的是哪个 RadioButton
    /**
     * Query suffix of the last initData call, without the page part. pullUpToRefreshData appends
     * it after the next page number so later pages keep the same sort and filters.
     */
    private String mInitDataUrl;                                    // 初始化数据的URL
    /**
     * Maps shape names to drawables. Only names found here get a button in the shape section of
     * the filter popup.
     */
    private Map<String,Integer> mDiamondImageMap = new HashMap<String,Integer>();
    private DiamodCustomAdapter diamodCustomAdapter;
    /**
     * One-based page number. Sort changes and filter OK reset it to 1, pull-up increments it, and
     * a failed pull-up decrements it again.
     */
    private int mPage = 1;
    /**
     * Each of these four holds a query fragment such as "&cut=X", or null when nothing is chosen.
     * Reset nulls them, and the OK handler and getSelectUrlTotal append them in the order shape,
     * cut, neatness, color.
     */
    private String mUrlParameShape;                                 // 钻石形状
    private String mUrlParameColor;                                 // 点击的颜色参数字符串
    private String mUrlParameCut;                                   // 点击的切工参数字符串
    private String mUrlParameNeatness;                              // 点击的净度参数字符串
    /**
     * Filter fragment saved by the OK button, so that a later sort click reloads with the same
     * filters before the new order fragment.
     */
    private String mNowSearchUrlParam;                              // 当前搜索的参数
    private TextView mSelectTotalSize;
    private RadioGroup mColorRadioGroup;
    private EditText mDiamondPriceLow;
    private EditText mDiamondPriceHigh;
    private EditText mDiamondKaratLow;
    private EditText mDiamondKaratHigh;
    private TextView mDiamondHeavyTitle;
    private TextView mDiamondPriceTitle;
    private RadioGroup mCutRadioGroup;
    private RadioGroup mNeatnessGroupGroup;
    private RadioGroup mShapeRadiGroup;
    private Button mResetBtn;
    private Button mOkBtn;

    /**
     * Shared by the four range EditTexts. Each time any of them gains or loses focus, the range
     * titles are refreshed and a new result count is requested, so typed values take effect once
     * focus moves away.
     */
    private View.OnFocusChangeListener mOnFacusChangedListen = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            setEditTextChanged();
            getSelectUrlTotal();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "筛选" text is added to the top bar, but the click listener goes on the whole top bar.
        // onClick matches that bar's id to open the filter popup.
        TextView screenView = topBar.addTextView("筛选");
        screenView.setBackgroundResource(R.drawable.btn_match_ring);
        screenView.setPadding(20,10,20,10);
        topBar.setOnClickListener(this);
        setContentView(R.layout.activity_diamond_custom);

        // The dialog must exist before initData runs, because initData shows it unconditionally.
        mNotifdialog = FunctionUtil.createLoadingDialog(this,"数据加载中...");
        // 8 is the value of View.GONE, so the inherited loading view starts hidden while the
        // dialog signals loading.
        lvLoad.setVisibility(8);
        // initView runs before initData so the list view and loading view are in place when the
        // response callbacks use them.
        initView();
        loadLogoImage();
        // Initial order matches the price button that initView leaves checked, with its white
        // text.
        initUrlParam = "&order=price_desc";
        initData(initUrlParam);

        // The map is filled after the request starts. It is only read when the filter popup is
        // built, which requires a loaded model, so the map is ready by then.
        mDiamondImageMap.put("圆形",R.drawable.diamond_circle_bg);
        mDiamondImageMap.put("公主方",R.drawable.diamond_princess_bg);
        mDiamondImageMap.put("祖母绿",R.drawable.diamond_emerald_bg);
        mDiamondImageMap.put("橄榄型",R.drawable.diamond_olive_bg);
        mDiamondImageMap.put("椭圆形",R.drawable.diamond_oval_bg);
        mDiamondImageMap.put("雷迪恩",R.drawable.diamond_meredith_bg);
        mDiamondImageMap.put("梨型",R.drawable.diamond_pear_bg);
        mDiamondImageMap.put("心型",R.drawable.diamond_heart_bg);
        mDiamondImageMap.put("三角形",R.drawable.diamond_triangle_bg);
        mDiamondImageMap.put("火焰玫瑰/垫型",R.drawable.diamond_rose_bg);
    }

    /**
     * Parses the logo response. When "success" is present and true, it takes "imageUrl" from the
     * first element of the "data" array and shows it in the header logo. An empty array or missing
     * key raises JSONException, which is only logged, so the logo stays empty.
     */
    private void loadLogoImage(String result){
        try {
            JSONObject customJson = new JSONObject(result);
            if(!customJson.isNull("success") && customJson.getBoolean("success")){
                JSONArray jsonArrayBean = customJson.getJSONArray("data");
                JSONObject beanJson = jsonArrayBean.getJSONObject(0);
                String imageUrl = beanJson.getString("imageUrl");
                Log.d(TAG,"logo imageUrl = " + imageUrl);
                ImageLoader.getInstance().displayImage(imageUrl,mDiamonLogo);
            }
        } catch (JSONException e) {
            Log.d(TAG,"JSONException  " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fetches the logo JSON asynchronously and hands the body to the parsing overload. A failure
     * is only logged.
     */
    private void loadLogoImage(){
        HttpHelper.get(UrlHelper.diamondLogoImage,new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadLogoImage(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d(TAG,"error = " + error + "  msg = " + msg);
            }
        });
    }

    /**
     * Loads the first page for the given query suffix and replaces the list adapter. The URL is
     * diamondList + "?page=" + mPage + suffix. For example, mPage 1 and "&order=price_desc" give
     * "?page=1&order=price_desc". Callers reset mPage to 1 first, except the retry paths, which
     * reuse the current value.
     */
    private void initData(final String urlString){
        if(mDiamonListView != null){
            // Re-enables pull-up paging, because an earlier result may have disabled it.
            mDiamonListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        mNotifdialog.show();
        mActivity = this;
        // Remembered so pull-up paging and retries use the same suffix.
        mInitDataUrl = urlString;
        final String url = UrlHelper.diamondList + "?page=" + mPage + urlString;
        Log.d(TAG,"URL = " + url);
        HttpHelper.get(url,new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(mNotifdialog != null){
                    mNotifdialog.dismiss();
                }
                if(mLoadingView != null){
                    mLoadingView.setVisibility(View.GONE);
                }
                mDiamodCustomModel = JSONUtils.changeGsonToBean(responseInfo.result, DiamodCustomModel.class);
                if(mDiamodCustomModel != null && mDiamodCustomModel.success){
                    // When the server's total is no larger than the count returned, no further
                    // page can exist, so pull-up is turned off. For example, totalLength 8 with
                    // length 20 disables it.
                    if(mDiamodCustomModel.data.totalLength <= mDiamodCustomModel.data.length){
                        mDiamonListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }

                    List<DiamodCustomModel.DataList> list = mDiamodCustomModel.data.list;
                    int size = list.size();
                    // An empty list still gets a fresh adapter so rows from the previous query
                    // disappear, and the no-data panel is shown above it.
                    if(size == 0){
                        if(mNoDataLine != null){
                            mNoDataLine.setVisibility(View.VISIBLE);
                        }
                        mDiamonListView.setAdapter(diamodCustomAdapter = new DiamodCustomAdapter(mActivity,list));
                    }else{
                        if(mNoDataLine != null){
                            mNoDataLine.setVisibility(View.GONE);
                        }
                        Log.d(TAG,"SUCCESS ..." + "" + mDiamodCustomModel.data.list.size());
                        // A new adapter is created on every first-page load. pullUpToRefreshData
                        // then appends to this instance, and its null check tells whether page 1
                        // has loaded yet.
                        diamodCustomAdapter = new DiamodCustomAdapter(mActivity,list);
                        mDiamonListView.setAdapter(diamodCustomAdapter);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if(mNotifdialog != null){
                    mNotifdialog.dismiss();
                }
                ToastUtil.show("数据加载出错...");
                // The error view's click handler retries with the same suffix. The retry runs only
                // while the dialog reference is set.
                mLoadingView.onError(getResources().getString(R.string.net_error));
                mLoadingView.setErrorClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mNotifdialog != null){
                            mNotifdialog.show();
                            initData(urlString);
                        }
                    }
                });
            }
        });
    }

    /**
     * The sort buttons, the radio group and the logo live in a header view inflated separately and
     * added to the ListView. The no-data panel, loading view and list are looked up in the
     * activity layout. Each sort button's Boolean tag starts true, meaning a repeat tap switches
     * it to ascending.
     */
    private void initView(){
        mHeadView = View.inflate(this,R.layout.diamond_custom_head_layout,null);
        mRadioGroup = (RadioGroup)mHeadView.findViewById(R.id.diamon_group);
        mNoDataLine = (LinearLayout)findViewById(R.id.diamond_no_data);
        mPriceRadioBtn = (RadioButton)mHeadView.findViewById(R.id.price);
        mPriceRadioBtn.setTag(true);
        mPriceRadioBtn.setOnClickListener(this);
        mDiamonHeavyRadioBtn = (RadioButton)mHeadView.findViewById(R.id.diamon_heavy);
        mDiamonHeavyRadioBtn.setTag(true);
        mDiamonHeavyRadioBtn.setOnClickListener(this);
        mDiamonColorRadioBtn = (RadioButton)mHeadView.findViewById(R.id.diamon_color);
        mDiamonColorRadioBtn.setTag(true);
        mDiamonColorRadioBtn.setOnClickListener(this);
        mCleanLinessRadioBtn = (RadioButton)mHeadView.findViewById(R.id.clean_liness);
        mCleanLinessRadioBtn.setTag(true);
        mCleanLinessRadioBtn.setOnClickListener(this);
        mLoadingView = (LoadingView) findViewById(R.id.lv_load);
        mDiamonListView = (PullToRefreshListView)findViewById(R.id.diamon_list_view);

        // Only pull-from-end is handled. The pull-down callback is empty because the mode set
        // below never enables pulling from the start.
        mDiamonListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullUpToRefreshData();
            }
        });
        mDiamonListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mDiamonLogo = (ImageView)mHeadView.findViewById(R.id.diamond_logo);
        // Sizes the logo through ViewUtil with factor 0.44.
        ViewUtil.modifyMatchView(mDiamonLogo,0.44f);
        mRadioGroup.check(R.id.price);
        mLastClick = R.id.price;
        mPriceRadioBtn.setTextColor(Color.WHITE);
        // The header is added after setMode and the listener, and before initData's callback sets
        // an adapter.
        mDiamonListView.getRefreshableView().addHeaderView(mHeadView);
    }

    /**
     * Loads the next page with the saved suffix and appends its rows to the current adapter. It
     * does nothing when no load has started yet, because mInitDataUrl is still null.
     */
    private void pullUpToRefreshData(){
        if(mInitDataUrl != null){
            // With no adapter there is nothing to append to, so the refresh indicator is closed
            // and page 1 is requested again with the current mPage.
            if(diamodCustomAdapter == null){// 第一页还没有加载成功，重新加载第一页
                mDiamonListView.onRefreshComplete();
                initData(mInitDataUrl);
                return;
            }
            // The increment happens before the request. On failure it is undone, so the next pull
            // asks for the same page. For example, page 2 fails, mPage returns to 1, and the next
            // pull requests 2 again.
            mPage ++;
            final String url = UrlHelper.diamondList + "?page=" + mPage + mInitDataUrl;
            Log.d(TAG,"URL >>> = " + url);

            HttpHelper.get(url,new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The refresh indicator is closed first so it stops on every response,
                    // including unparsable ones.
                    mDiamonListView.onRefreshComplete();
                    mDiamodCustomModel = JSONUtils.changeGsonToBean(responseInfo.result,DiamodCustomModel.class);
                    if(mDiamodCustomModel != null && mDiamodCustomModel.success){
                        if(mDiamodCustomModel.data.totalLength <= mDiamodCustomModel.data.length){
                            mDiamonListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                        List<DiamodCustomModel.DataList> list = mDiamodCustomModel.data.list;
                        if(list != null){
                            diamodCustomAdapter.addList(list);
                            diamodCustomAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mDiamonListView.onRefreshComplete();
                    mPage --;
                }
            });
        }
    }

    /**
     * Turns all four sort labels black. choiceRadioBtn then turns only the chosen one white.
     */
    private void cleanRadioBtn(){
        if(mCleanLinessRadioBtn != null){
            mCleanLinessRadioBtn.setTextColor(Color.BLACK);
        }
        if(mPriceRadioBtn != null){
            mPriceRadioBtn.setTextColor(Color.BLACK);
        }
        if(mDiamonHeavyRadioBtn != null){
            mDiamonHeavyRadioBtn.setTextColor(Color.BLACK);
        }
        if(mDiamonColorRadioBtn != null){
            mDiamonColorRadioBtn.setTextColor(Color.BLACK);
        }
    }

    /**
     * Handles the top bar, the four sort buttons, and the popup's reset and OK buttons. The
     * repeat-click flag is computed before the switch for every non-top-bar click, but only
     * choiceRadioBtn reads it.
     */
    @Override
    public void onClick(View v) {
        Log.d(TAG,"onClick ... ");
        if(v.getId() == topBar.getId()){
            showSortPopWindow(v);
        }else{
            int id = v.getId();
            if(mLastClick != id){
                mDoubleClick = false;
            }else{
                mDoubleClick = true;
            }
            switch (v.getId()){
                case R.id.price:
                    choiceRadioBtn(mPriceRadioBtn);
                    break;
                // Reset clears the range fields, the chosen attribute fragments and the radio
                // selections, then refreshes only the preview count. The list itself is reloaded
                // only by OK.
                case R.id.screen_reset:
                    mDiamondPriceLow.setText("");
                    mDiamondPriceHigh.setText("");
                    mDiamondKaratHigh.setText("");
                    mDiamondKaratLow.setText("");
                    mUrlParameShape = null;
                    mUrlParameColor = null;
                    mUrlParameNeatness = null;
                    mUrlParameCut = null;
                    if(mColorRadioGroup != null){
                        mColorRadioGroup.clearCheck();
                    }
                    if(mCutRadioGroup != null){
                        mCutRadioGroup.clearCheck();
                    }
                    if(mNeatnessGroupGroup != null){
                        mNeatnessGroupGroup.clearCheck();
                    }
                    if(mShapeRadiGroup != null){
                        mShapeRadiGroup.clearCheck();
                    }
                    getSelectUrlTotal();
                    break;
                // OK builds the filter fragment from non-empty range fields, then shape, cut,
                // neatness and color. For example, price low "5000" with cut "X" gives
                // "&ps=5000&cut=X". The list then reloads page 1 with the sort fragment first.
                case R.id.screen_ok:
                    String url = "";
                    String ps = mDiamondPriceLow.getText().toString();
                    String pe = mDiamondPriceHigh.getText().toString();
                    String karatLow = mDiamondKaratLow.getText().toString();
                    String karatHigh = mDiamondKaratHigh.getText().toString();
                    // Refreshes the range titles so they match the values being submitted.
                    setEditTextChanged();

                    if(!"".equals(ps)){
                        url += "&ps=" + ps;
                    }
                    if(!"".equals(pe)){
                        url += "&pe=" + pe;
                    }
                    if(!"".equals(karatLow)){
                        url += "&l_karat=" + karatLow;
                    }
                    if(!"".equals(karatHigh)){
                        url += "&r_karat=" + karatHigh;
                    }

                    // 形状
                    if(mUrlParameShape != null){
                        url += mUrlParameShape;
                    }

                    // 切工
                    if(mUrlParameCut != null){
                        url += mUrlParameCut;
                    }
                    // 净度
                    if(mUrlParameNeatness != null){
                        url += mUrlParameNeatness;
                    }
                    // 颜色
                    if(mUrlParameColor != null){
                        url += mUrlParameColor;
                    }

                    Log.d(TAG,"..... URL = " + url);
                    mPage = 1;
                    // Saved before loading so a later sort click keeps these filters.
                    mNowSearchUrlParam = url;
                    if(initUrlParam != null){
                        initData(initUrlParam + url);
                    }
                    // This handler is only reachable from buttons inside the popup, so the popup
                    // exists here.
                    if(mScreenPopupWindow.isShowing()){
                        mScreenPopupWindow.dismiss();
                    }
                    break;
                case R.id.diamon_heavy:
                    choiceRadioBtn(mDiamonHeavyRadioBtn);
                    break;
                case R.id.diamon_color:
                    choiceRadioBtn(mDiamonColorRadioBtn);
                    break;
                case R.id.clean_liness:
                    choiceRadioBtn(mCleanLinessRadioBtn);
                    break;
            }
        }
    }

    /**
     * Asks the server for page mPage with the current sort and the pending filters. It only writes
     * "totalLength个结果" into the popup's count label, and the list is left unchanged. The fragment
     * order is the same as the OK handler's, so the preview count matches what OK would load.
     * Failures are ignored, so the label keeps its last value.
     */
    private void getSelectUrlTotal(){
        String url = "";
        String ps = mDiamondPriceLow.getText().toString();
        String pe = mDiamondPriceHigh.getText().toString();
        String karatLow = mDiamondKaratLow.getText().toString();
        String karatHigh = mDiamondKaratHigh.getText().toString();
        if(!"".equals(ps)){
            url += "&ps=" + ps;
        }
        if(!"".equals(pe)){
            url += "&pe=" + pe;
        }
        if(!"".equals(karatLow)){
            url += "&l_karat=" + karatLow;
        }
        if(!"".equals(karatHigh)){
            url += "&r_karat=" + karatHigh;
        }

        // 形状
        if(mUrlParameShape != null){
            url += mUrlParameShape;
        }

        // 切工
        if(mUrlParameCut != null){
            url += mUrlParameCut;
        }
        // 净度
        if(mUrlParameNeatness != null){
            url += mUrlParameNeatness;
        }
        // 颜色
        if(mUrlParameColor != null){
            url += mUrlParameColor;
        }

        if(initUrlParam != null){
            String urlHttp = initUrlParam + url;
            String urlString = UrlHelper.diamondList + "?page=" + mPage + urlHttp;
            HttpHelper.get(urlString,new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    DiamodCustomModel diamondMode = JSONUtils.changeGsonToBean(responseInfo.result,DiamodCustomModel.class);
                    if(diamondMode != null && diamondMode.success){
                        if(mSelectTotalSize != null){
                            mSelectTotalSize.setText(diamondMode.data.totalLength + "个结果");
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });
        }
    }

    // 筛选的文字提示内容
    private void setEditTextChanged(){
        String ps = mDiamondPriceLow.getText().toString();
        String pe = mDiamondPriceHigh.getText().toString();
        String karatLow = mDiamondKaratLow.getText().toString();
        String karatHigh = mDiamondKaratHigh.getText().toString();
        if(ps.equals("")){
            ps = "1000";
        }
        if(pe.equals("")){
            pe = "200000";
        }
        mDiamondPriceTitle.setText("*从" + ps + "至" + pe + "RMB");

        if(karatLow.equals("")){
            karatLow = "0.3";
        }
        if(karatHigh.equals("")){
            karatHigh = "5";
        }
        mDiamondHeavyTitle.setText("*从" + karatLow + "至" + karatHigh + "ct");
    }

    /**
     *  筛选弹框
     *
     * */
    private void showSortPopWindow(View view){
        Log.d(TAG,"showScreenWindow ");
        if(mScreenPopupWindow != null){
            mScreenPopupWindow.showAsDropDown(view,0, 0);
        }else{
            if(mDiamodCustomModel != null){
                View contentView = LayoutInflater.from(this).inflate(R.layout.activity_diamond_screen, null);
                final LinearLayout popLine = (LinearLayout)contentView.findViewById(R.id.diamond_custome_pop_layout);
                // Touching the popup's background makes the container focusable and takes focus.
                // That pulls focus from any EditText, so the focus listener updates the titles and
                // count. Returning false lets the touch continue to other handlers.
                popLine.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        popLine.setFocusable(true);
                        popLine.setFocusableInTouchMode(true);
                        popLine.requestFocus();
                        return false;
                    }
                });



                mSelectTotalSize = (TextView)contentView.findViewById(R.id.total_size);
                mDiamondPriceLow = (EditText)contentView.findViewById(R.id.diamond_price_low);
                // All four range fields share one focus listener, which uses the title views and
                // count label. Those views are assigned in this same block before any focus change
                // can happen.
                mDiamondPriceLow.setOnFocusChangeListener(mOnFacusChangedListen);
                mDiamondPriceHigh = (EditText)contentView.findViewById(R.id.diamond_price_high);
                mDiamondPriceHigh.setOnFocusChangeListener(mOnFacusChangedListen);
                mDiamondKaratLow = (EditText)contentView.findViewById(R.id.diamond_heavy_low);
                mDiamondKaratLow.setOnFocusChangeListener(mOnFacusChangedListen);
                mDiamondKaratHigh = (EditText)contentView.findViewById(R.id.diamond_heavy_high);
                mDiamondKaratHigh.setOnFocusChangeListener(mOnFacusChangedListen);
                mDiamondHeavyTitle = (TextView)contentView.findViewById(R.id.diamond_heavy_title);
                mDiamondPriceTitle = (TextView)contentView.findViewById(R.id.diamond_price_title);
                mResetBtn = (Button)contentView.findViewById(R.id.screen_reset);
                mResetBtn.setOnClickListener(this);
                mOkBtn = (Button)contentView.findViewById(R.id.screen_ok);
                mOkBtn.setOnClickListener(this);


                int size = mDiamodCustomModel.data.attr.size();

                // Each attribute whose key is shape, color, neatness or cut reveals its section
                // and fills that section's radio group with one button per value. Sections for
                // keys not in the response stay in their layout state. The groups are stored so
                // reset can clear their selection.
                for(int i = 0 ; i < size ; i ++){
                    final DiamodCustomModel.DataAttr item = mDiamodCustomModel.data.attr.get(i);
                    LinearLayout line = null;
                    RadioGroup radioGroup = null;
                    if(item.key.equals(DIAMOND_COLOR)){
                        line = (LinearLayout)contentView.findViewById(R.id.screen_color);
                        radioGroup = (RadioGroup)contentView.findViewById(R.id.screen_color_ragiogroup);
                        mColorRadioGroup =  radioGroup;
                    }else if(item.key.equals(DIAMOND_NEATNESS)){
                        line = (LinearLayout)contentView.findViewById(R.id.screen_neatness);
                        radioGroup = (RadioGroup)contentView.findViewById(R.id.screen_neatness_ragiogroup);
                        mNeatnessGroupGroup = radioGroup;
                    }else if(item.key.equals(DIAMOND_CUT)){
                        line = (LinearLayout)contentView.findViewById(R.id.screen_cut);
                        radioGroup = (RadioGroup)contentView.findViewById(R.id.screen_cut_ragiogroup);
                        mCutRadioGroup = radioGroup;
                    }else if(item.key.equals(DIAMOND_SHAPE)){
                        line = (LinearLayout)contentView.findViewById(R.id.screen_shape);
                        radioGroup = (RadioGroup)contentView.findViewById(R.id.screen_shape_ragiogroup);
                        mShapeRadiGroup = radioGroup;
                    }

                    if(line != null){
                        line.setVisibility(View.VISIBLE);

                        // Shape buttons show the shape name as text over its drawable, and skip
                        // names with no drawable. The tapped button's text becomes the query
                        // value, for example "&shape=圆形".
                        if(item.key.equals(DIAMOND_SHAPE)){
                            for(String s : item.list){
                                Integer drawableID = mDiamondImageMap.get(s);
                                if(drawableID != null && drawableID != 0){
                                    RadioButton shapeImage = new RadioButton(this);
                                    RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(DensityUtil.dip2px(60),DensityUtil.dip2px(80));
                                    lp.setMargins(0,0,0,0);
                                    shapeImage.setLayoutParams(lp);
                                    shapeImage.setPadding(0,10,0,20);
                                    shapeImage.setGravity(Gravity.CENTER);
                                    shapeImage.setTag(false);
                                    shapeImage.setTextColor(Color.BLACK);
                                    shapeImage.setText(s);
                                    shapeImage.setCompoundDrawablesWithIntrinsicBounds(null,null,null,getResources().getDrawable(drawableID));
                                    // A transparent button drawable hides the radio circle, so
                                    // only the text or picture marks the option.
                                    shapeImage.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    shapeImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String shape = ((RadioButton)v).getText().toString();
                                            Log.d(TAG,"onclick shape = " + shape);
                                            mUrlParameShape = "&shape=" + shape;
                                            getSelectUrlTotal();
                                        }
                                    });
                                    radioGroup.addView(shapeImage);
                                }
                            }
                        }else{
                            for(String s : item.list){
                                RadioButton text = new RadioButton(this);
                                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                                lp.setMargins(5,5,5,5);
                                text.setLayoutParams(lp);
                                text.setMinWidth(DensityUtil.dip2px(60));
                                text.setGravity(Gravity.CENTER);
                                // Each value button carries its attribute as the tag. The
                                // shared-style click handler reads the key from it to pick which
                                // fragment to set, so choosing again within a section replaces the
                                // previous value.
                                text.setTag(item);
                                text.setTextColor(Color.BLACK);
                                text.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                                text.setText(s);
                                text.setBackgroundResource(R.drawable.activity_diamond_screen_text_bg);
                                text.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DiamodCustomModel.DataAttr it = (DiamodCustomModel.DataAttr) v.getTag();
                                        String s = ((TextView)v).getText().toString();
                                        Log.d(TAG,"key = " + it.key + " - " + s);
                                        if(it.key.equals(DIAMOND_COLOR)){
                                            mUrlParameColor = "&color=" + s;
                                        }else if(it.key.equals(DIAMOND_NEATNESS)){
                                            mUrlParameNeatness = "&neatness=" + s;
                                        }else if(it.key.equals(DIAMOND_CUT)){
                                            mUrlParameCut = "&cut=" + s;
                                        }
                                        getSelectUrlTotal();
                                    }
                                });
                                radioGroup.addView(text);
                            }
                        }
                    }
                }

                DisplayMetrics metrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                // The popup spans the screen width and the screen height minus the top bar's
                // height and 15 more pixels. The last argument makes the popup focusable so its
                // EditTexts can take input.
                mScreenPopupWindow = new PopupWindow(contentView, width,height - (topBar.getHeight() + 15),true);
                mScreenPopupWindow.setTouchable(true);
                mScreenPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_launcher));

                mScreenPopupWindow.showAsDropDown(view, 0, 0);
            }
        }
    }

    /**
     * Picks the sort direction for the tapped header button and reloads page 1. On a repeat tap, a
     * true tag means switch to ascending: the tag becomes false and the low arrow is shown. A
     * false tag goes back to descending and resets the tag to true. Tapping a different button
     * always starts descending and resets the other three buttons.
     */
    private void choiceRadioBtn(RadioButton radioButton){
        cleanRadioBtn();
        mPage = 1;
        Boolean tag = false;
        Log.d(TAG,"mDoubleClick = " + mDoubleClick);
        if(mDoubleClick){
            Boolean tagBoolean = (Boolean) radioButton.getTag();
            Log.d(TAG,"tag = " + tagBoolean);
            if((Boolean)radioButton.getTag()){
                Drawable domanLow = getResources().getDrawable(R.drawable.doman_low);
                radioButton.setTag(false);
                tag = true;
                radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, domanLow, null);
                radioButton.setCompoundDrawables(null, null, domanLow, null);
            }else{
                Drawable domanHight = getResources().getDrawable(R.drawable.doman_high);
                radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, domanHight, null);
                tag = false;
                radioButton.setTag(true);
            }
        }else{
            tag = false;
            initRadioButton(radioButton);
        }

        // The new order fragment goes after the saved filters, for example "&ps=5000" +
        // "&order=karat_desc". Both are kept so the filter OK handler can put the order first.
        String url = getUrlString(radioButton,tag);
        initUrlParam = url;
        if(url != null){
            if(mNowSearchUrlParam != null && !mNowSearchUrlParam.equals("")){
                initData(mNowSearchUrlParam + url);
            }else{
                initData(url);
            }
        }
        // Recorded after loading so the next tap on the same button counts as a repeat.
        mLastClick = radioButton.getId();
        radioButton.setTextColor(Color.WHITE);
    }

    /**
     * Maps the button id to its order key and adds "asc" when tag is true, otherwise "desc". For
     * example, the weight button with false gives "&order=karat_desc". An unknown id returns null
     * and choiceRadioBtn then skips the reload.
     */
    private String getUrlString(RadioButton radioButton,Boolean tag){
        String url = null;
        switch (radioButton.getId()){
            case R.id.price:
                url = "&order=price_";
                break;
            case R.id.diamon_heavy:
                url = "&order=karat_";
                break;
            case R.id.diamon_color:
                url = "&order=color_";
                break;
            case R.id.clean_liness:
                url = "&order=neatness_";
                break;
        }
        if(url != null){
            if(!tag){
                url += "desc";
            }else{
                url += "asc";
            }
        }
        return url;
    }

    /**
     * Gives every sort button other than the given one a true tag and the high arrow. The given
     * button is left untouched, so its next repeat tap switches it to ascending.
     */
    private void initRadioButton(RadioButton radioButton){
        if(radioButton != null){
            Log.d(TAG,"initRadioButton ... ");
            Drawable domanHight = getResources().getDrawable(R.drawable.doman_high);
            if(radioButton.getId() != mCleanLinessRadioBtn.getId()){
                mCleanLinessRadioBtn.setTag(true);
                mCleanLinessRadioBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, domanHight, null);
            }
            if(radioButton.getId() != mPriceRadioBtn.getId()){
                mPriceRadioBtn.setTag(true);
                mPriceRadioBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, domanHight, null);
            }
            if(radioButton.getId() != mDiamonHeavyRadioBtn.getId()){
                mDiamonHeavyRadioBtn.setTag(true);
                mDiamonHeavyRadioBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, domanHight, null);
            }
            if(radioButton.getId() != mDiamonColorRadioBtn.getId()){
                mDiamonColorRadioBtn.setTag(true);
                mDiamonColorRadioBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, domanHight, null);
            }
        }
    }
}
