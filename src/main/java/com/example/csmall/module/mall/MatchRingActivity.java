/*
 * Shows one diamond, fetched by the code passed in the intent, together with the rings it can be
 * set in, and lets the user filter, sort and check one ring, pick its stock spec, then put the
 * diamond with or without that ring into the cart. onCreate checks the extra, initView wires the
 * views, and DiamondDataHelper delivers the result to mDataListener, which fills the header and
 * the ring lists. The list adapter draws mRingList, which filter and sort rebuild from mBackupList
 * or reorder in place. Specs picked in RingSpecActivity come back through onActivityResult into
 * mMapSpec, and updateTotal adds the checked ring's price to the diamond price.
 */
package com.example.csmall.module.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.csmall.Activity.DiamondCustomeActivity;
import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.StringHelper;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.Utils;
import com.example.csmall.business.CallHelper;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.dao.DiamondDataHelper;
import com.example.csmall.business.dao.cart.CartHelper;
import com.example.csmall.business.specification.SpecificationHelper;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.component.ReportManager;
import com.example.csmall.model.diamond.DiamondModel;
import com.example.csmall.module.Specification.RingSpecActivity;
import com.example.csmall.module.cart.DiamondCommitActivity;
import com.example.csmall.ui.TopBarLoadActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the click listener for its own views and for the items of both popups, so every tap
 * is routed through onClick.
 */
public class MatchRingActivity extends TopBarLoadActivity implements View.OnClickListener {
    /**
     * One shared loader, used both for the diamond image in the header and for each row's ring
     * icon.
     */
    public static final ImageLoader imageLoader = ImageLoader.getInstance();
    private static final String TAG = "MatchRingActivity";
    /**
     * Passed to startActivityForResult when a row's spec button opens RingSpecActivity.
     */
    private static final int REQUEST_CODE_SPEC = 0;
    /**
     * Extra key carrying the diamond code into this screen; it is also reused to send a ring id to
     * RingActivity.
     */
    public static final String BUNDLE_KEY_PARAM = "BUNDLE_KEY_PARAM";

    private String mCode;
    private DiamondModel.DiamondDetail mDetailInfo;
    /**
     * The ring whose spec button was tapped last; onActivityResult reads it to know which ring the
     * returned spec belongs to.
     */
    private DiamondModel.RingModel mCurrentRing;
    private Map<String, String> mAttrList;
    /**
     * mBackupList keeps the server's order and content; mRingList is what the list shows and is
     * either a fresh copy of it or that copy filtered or sorted, so the backup itself is never
     * reordered or shortened.
     */
    private List<DiamondModel.RingModel> mBackupList;
    private List<DiamondModel.RingModel> mRingList;
    /**
     * Stock chosen for each ring, keyed by the ring object; a ring with no entry has no spec
     * chosen yet and shows its base price.
     */
    private Map<DiamondModel.RingModel, DiamondModel.StockInfo> mMapSpec = new HashMap<>();
    /**
     * Attribute values offered in the filter popup; a filter row's position indexes straight into
     * this list.
     */
    private List<String> mListFilter = new ArrayList<>();
    /**
     * Two fixed decimals, so 1234.5 is shown as 1234.50.
     */
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Parsed once from the diamond detail; it is the base that updateTotal adds a ring price to.
     */
    private double diamondPrice;
    private TextView tv_ring_code;
    private TextView tv_diamond_weight;
    private TextView tv_match_ring_color;
    private TextView tv_match_ring_quality;
    private TextView tv_match_ring_cutting;
    private TextView tv_match_ring_price;
    private ImageView iv_diamond_icon;
    private TextView tv_subscription;
    private TextView tv_price;
    private ListView lv_match_ring;
    private Button btn_choose_diamond;
    private PopupWindow mSortPopupWindow;
    private PopupWindow mFilterPopupWindow;
    private TextView tv_match_ring_purchase;
    private TextView tv_filter;
    private FilterAdapter mFilterAdapter;
    private TextView tv_sort;
    private MatchRingAdapter mrAdapter;
    private Context mContext;
    private LinearLayout ll_customer_service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a non-empty code the screen toasts and finishes before any view is bound or any
        // request is sent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_ring);

        Intent intent = getIntent();
        if (intent != null) {
            mCode = intent.getStringExtra(BUNDLE_KEY_PARAM);
            if (TextUtils.isEmpty(mCode)) {
                ToastUtil.show("code参数为空，无法打开");
                finish();
            } else {
                initView();
                // The listener is a field, so the weak reference stays reachable as long as this
                // activity is.
                DiamondDataHelper.getDiamondDetail(mCode, new WeakReference<>(mDataListener));
            }
        } else {
            ToastUtil.show("intent参数为空，无法打开");
            finish();
        }
    }

    /**
     * Runs before data arrives; the adapter reports zero rows while mRingList is still null and is
     * refreshed by mDataListener.
     */
    private void initView() {
        mContext = this;
        ll_customer_service = (LinearLayout) findViewById(R.id.ll_customer_service);
        tv_ring_code = (TextView) findViewById(R.id.tv_ring_code);
        tv_diamond_weight = (TextView) findViewById(R.id.tv_diamond_weight);
        tv_match_ring_color = (TextView) findViewById(R.id.tv_match_ring_color);
        tv_match_ring_quality = (TextView) findViewById(R.id.tv_match_ring_quality);
        tv_match_ring_cutting = (TextView) findViewById(R.id.tv_match_ring_cutting);
        tv_match_ring_price = (TextView) findViewById(R.id.tv_match_ring_price);
        tv_subscription = (TextView) findViewById(R.id.tv_subscription);
        tv_price = (TextView) findViewById(R.id.tv_price);
        iv_diamond_icon = (ImageView) findViewById(R.id.iv_diamond_icon);
        lv_match_ring = (ListView) findViewById(R.id.lv_match_ring);
        btn_choose_diamond = (Button) findViewById(R.id.btn_choose_diamond);
        tv_match_ring_purchase = (TextView) findViewById(R.id.tv_match_ring_purchase);
        tv_filter = (TextView) findViewById(R.id.tv_filter);
        tv_sort = (TextView) findViewById(R.id.tv_sort);

        mrAdapter = new MatchRingAdapter(this);
        lv_match_ring.setAdapter(mrAdapter);
        tv_filter.setOnClickListener(this);
        tv_sort.setOnClickListener(this);
        tv_match_ring_purchase.setOnClickListener(this);
        btn_choose_diamond.setOnClickListener(this);
        ll_customer_service.setOnClickListener(this);
    }

    /**
     * The popup is built on the first tap only and then reused, so its adapter and item listener
     * are set up once.
     */
    private void showFilterWindow(View v) {
        if (mFilterPopupWindow == null) {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_match_ring_filter, null);
            TextView tv_filter_all = (TextView) contentView.findViewById(R.id.tv_filter_all);

            ListView lv_filter = (ListView) contentView.findViewById(R.id.lv_filter);
            mFilterAdapter = new FilterAdapter(MatchRingActivity.this);
            lv_filter.setAdapter(mFilterAdapter);
            tv_filter_all.setOnClickListener(this);

            lv_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
                        mFilterPopupWindow.dismiss();
                    }
                    // Each pick starts again from the full list, so filters do not stack; a ring
                    // is dropped when its second spec config's enabled values do not contain the
                    // picked attribute text as a substring.
                    mRingList = new ArrayList<DiamondModel.RingModel>(mBackupList);
                    for (int i = 0; i < mBackupList.size(); i++) {
                        String value = mBackupList.get(i).specConfig.get(1).enabledValueList;
                        Log.i(TAG, "***" + value);
                        if (!value.contains(mListFilter.get(position))) {
                            mRingList.remove(mBackupList.get(i));
                        }
                    }
                    mrAdapter.notifyDataSetChanged();
                }
            });

            // The width matches the tapped anchor view, and the window is focusable so it takes
            // input while shown.
            mFilterPopupWindow = new PopupWindow(
                    contentView,
                    v.getWidth(),
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    true);
            mFilterPopupWindow.setTouchable(true);
            mFilterPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.commodity_sort_bg));
        }
        mFilterPopupWindow.showAsDropDown(v, 0, 0);
    }

    /**
     * Built once like the filter popup; its three options are handled in onClick through this
     * activity as listener.
     */
    private void showSortWindow(View v) {
        if (mSortPopupWindow == null) {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_match_ring_sort, null);
            TextView comprehensive = (TextView) contentView.findViewById(R.id.comprehensive);
            TextView priceHighToLow = (TextView) contentView.findViewById(R.id.price_high_to_low);
            TextView priceLowToHigh = (TextView) contentView.findViewById(R.id.price_low_to_high);

            comprehensive.setOnClickListener(this);
            priceHighToLow.setOnClickListener(this);
            priceLowToHigh.setOnClickListener(this);

            mSortPopupWindow = new PopupWindow(
                    contentView,
                    v.getWidth(),
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    true);
            mSortPopupWindow.setTouchable(true);
            mSortPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.commodity_sort_bg));
        }
        mSortPopupWindow.showAsDropDown(v, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Restores the server order by copying the backup, which also clears any filter in
            // effect.
            case R.id.comprehensive:
                mRingList = new ArrayList<DiamondModel.RingModel>(mBackupList);
                if (mSortPopupWindow != null && mSortPopupWindow.isShowing()) {
                    mSortPopupWindow.dismiss();
                }
                mrAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_filter:
                showFilterWindow(v);
                break;
            // Shows every ring again, dropping the current filter but keeping nothing of an
            // earlier sort.
            case R.id.tv_filter_all:
                mRingList = new ArrayList<DiamondModel.RingModel>(mBackupList);
                if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
                    mFilterPopupWindow.dismiss();
                }
                mrAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_sort:
                showSortWindow(v);
                break;
            case R.id.ll_customer_service:
                CallHelper.getInstance().callService(MatchRingActivity.this);
                break;
            case R.id.price_high_to_low:
                // Sorts the currently shown list in place by RingModel's own ordering reversed, so
                // an active filter is kept; "comprehensive" undoes both.
                Collections.sort(mRingList, Collections.reverseOrder());
                if (mSortPopupWindow != null && mSortPopupWindow.isShowing()) {
                    mSortPopupWindow.dismiss();
                }
                mrAdapter.notifyDataSetChanged();
                break;
            case R.id.price_low_to_high:
                Collections.sort(mRingList);
                if (mSortPopupWindow != null && mSortPopupWindow.isShowing()) {
                    mSortPopupWindow.dismiss();
                }
                mrAdapter.notifyDataSetChanged();
                break;
            // Goes back to choosing a diamond and closes this screen.
            case R.id.btn_choose_diamond:
                Intent intent = new Intent(MatchRingActivity.this, DiamondCustomeActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_match_ring_purchase:
                ReportManager.getInstance().reportClick("CLICK_RING_LIST_SUBSCRIBE");
                // Nothing happens unless the user is logged in. With no ring checked, only the
                // diamond goes to the cart; a checked ring without a chosen spec stops with a
                // toast; otherwise the chosen stock id is sent with the diamond.
                if (LoginManager.getInstance().checkAndLogin(this)) {
                    if (mrAdapter.getChecked() == null) {
                        CartHelper.toCartDiamond(mDetailInfo.specId, null, new WeakReference<AsyncListener>(mCartListener));
                    } else {
                        DiamondModel.RingModel mRing = mrAdapter.getChecked();
                        DiamondModel.StockInfo mRingStock = mMapSpec.get(mRing);
                        if (mRingStock == null) {
                            ToastUtil.show("请先选择戒托属性。");
                            break;
                        } else {
                            String ringId = mRingStock.id;
                            CartHelper.toCartDiamond(
                                    mDetailInfo.specId,
                                    ringId,
                                    new WeakReference<AsyncListener>(mCartListener));
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * On success it stores the data and fills the header; on failure it toasts and switches the
     * loading view to its error state.
     */
    private DataListener<DiamondModel.Data> mDataListener = new DataListener<DiamondModel.Data>() {
        @Override
        public void onFailure(int code, String msg) {
            ToastUtil.show("戒托列表获取失败");
            lvLoad.onError(null);
        }

        @Override
        public void onSucess(boolean isLocal, DiamondModel.Data o) {
            mListFilter = o.ringAttr;
            mDetailInfo = o.detail;
            mAttrList = o.detail.attrList;
            mBackupList = o.ringList;
            // A copy, so later filtering and sorting of mRingList leave the server's list
            // untouched.
            mRingList = new ArrayList<DiamondModel.RingModel>(mBackupList);

            topBar.setTitle(mDetailInfo.name);
            tv_ring_code.setText(mDetailInfo.code);
            imageLoader.displayImage(mDetailInfo.image, iv_diamond_icon, DisplayImageOptionsUnits.getIns().displayImageOptions());
            // Diamond attributes are looked up by their fixed Chinese keys for weight, colour,
            // clarity and cut.
            tv_diamond_weight.setText(mAttrList.get("钻重"));
            tv_match_ring_color.setText(mAttrList.get("颜色"));
            tv_match_ring_quality.setText(mAttrList.get("净度"));
            tv_match_ring_cutting.setText(mAttrList.get("切工"));
            tv_subscription.setText("¥" + mDetailInfo.subscription);
            tv_price.setText("¥" + mDetailInfo.price);
            // The total starts as the diamond price alone, for example "5000" shows as ¥5000.00
            // until a ring is checked.
            diamondPrice = Double.valueOf(mDetailInfo.price);
            tv_match_ring_price.setText("¥" + df.format(diamondPrice));
            lvLoad.onFinish();
            mrAdapter.notifyDataSetChanged();
        }
    };

    /**
     * After the cart call succeeds it opens the order confirmation screen; on failure it only
     * shows a toast.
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

    /**
     * Rows show the strings of mListFilter; getItem returns null because the click handler reads
     * mListFilter by position itself.
     */
    public class FilterAdapter extends BaseAdapter {
        private Activity activity;

        public FilterAdapter(Activity a) {
            activity = a;
        }

        @Override
        public int getCount() {
            return mListFilter == null ? 0 : (mListFilter.size());
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int i, View v, ViewGroup parent) {
            View vi = v;
            if (v == null) {
                vi = activity.getLayoutInflater().inflate(R.layout.item_match_ring_filter, parent, false);
            }

            TextView tv_filter = (TextView) vi.findViewById(R.id.tv_filter);
            tv_filter.setText(mListFilter.get(i));
            return vi;
        }
    }

    /**
     * Draws mRingList and remembers the checked ring; the check is compared by object identity, so
     * it survives sorting and filtering while that object is still in the list.
     */
    public class MatchRingAdapter extends BaseAdapter {
        private Activity activity;
        private DiamondModel.RingModel mChecked;

        public MatchRingAdapter(Activity a) {
            activity = a;
        }

        public DiamondModel.RingModel getChecked() {
            return mChecked;
        }

        @Override
        public int getCount() {
            return mRingList == null ? 0 : (mRingList.size());
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a ring.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled, so every listener and every state is set again on each call, each
         * capturing this row's index i.
         */
        @Override
        public View getView(final int i, View v, ViewGroup parent) {
            View vi = v;
            if (v == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                vi = inflater.inflate(R.layout.item_match_ring, parent, false);
            }

            CheckBox checkbox_match_ring = (CheckBox) vi.findViewById(R.id.checkbox_match_ring);
            ImageView iv_match_ring_icon = (ImageView) vi.findViewById(R.id.iv_match_ring_icon);
            TextView tv_match_ring_name = (TextView) vi.findViewById(R.id.tv_match_ring_name);
            TextView tv_match_ring_realprice = (TextView) vi.findViewById(R.id.tv_match_ring_realprice);
            TextView tv_match_ring_marketPrice = (TextView) vi.findViewById(R.id.tv_match_ring_marketPrice);
            Button btn_choose = (Button) vi.findViewById(R.id.btn_choose);

            LogHelper.e("MatchRingActivity", "mRingList.get(i):" + mRingList.get(i) + ", id:" + mRingList.get(i).id);

            // With a chosen stock the button shows its spec values joined by ";" and the price
            // comes from that stock; otherwise the button asks for a choice and the ring's base
            // price is shown.
            DiamondModel.StockInfo s = mMapSpec.get(mRingList.get(i));
            if (s != null) {
                String spec = StringHelper.contentToString(s.specValue, ";");
                btn_choose.setText(spec);
                tv_match_ring_realprice.setText("¥" + s.getPriceFalse());
            } else {
                btn_choose.setText("选择商品属性");
                tv_match_ring_realprice.setText("¥" + mRingList.get(i).price);
            }
            btn_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开规格选择界面
                    mCurrentRing = mRingList.get(i);
                    LogHelper.e("MatchRingActivity", "btn_choose mCurrentRing:" + mCurrentRing + ", id:" + mCurrentRing.id);
                    Intent intent = new Intent(MyApplication.getApplication(),
                            RingSpecActivity.class);
                    // The ring's total stock, spec config, name, code, id and price are packed for
                    // the spec screen, which returns its pick to onActivityResult.
                    SpecificationFragmentParam param = new SpecificationFragmentParam();
                    param.stockList = mRingList.get(i).stockList.specTotalStock;
                    param.specConfig = mRingList.get(i).specConfig;
                    param.mName = mRingList.get(i).name;
                    param.mCode = mRingList.get(i).code;
                    param.mId = mRingList.get(i).id;
                    param.mPrice = mRingList.get(i).price;

                    intent.putExtra("BUNDLE_KEY", param);
                    startActivityForResult(intent, REQUEST_CODE_SPEC);
                    overridePendingTransition(R.anim.slide_in, 0);
                }
            });
            tv_match_ring_name.setText(mRingList.get(i).name);
            // Tapping the name opens the ring's details with both the diamond code and the ring
            // id.
            tv_match_ring_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MatchRingActivity.this, RingActivity.class);
                    intent.putExtra("BUNDLE_KEY_PARAM_DIAMOND", mCode);
                    intent.putExtra(BUNDLE_KEY_PARAM, mRingList.get(i).id);
                    startActivity(intent);
                }
            });

            checkbox_match_ring.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one ring is checked at a time; the refresh unchecks the row that was
                    // checked before. The total uses the chosen stock's price, else the ring's.
                    mChecked = mRingList.get(i);
                    DiamondModel.StockInfo chosen = mMapSpec.get(mChecked);
                    updateTotal(chosen == null ? mChecked.price : chosen.getPriceFalse());
                    MatchRingAdapter.this.notifyDataSetChanged();
                }
            });

            // Set on every bind because a recycled row would otherwise keep the checked state of
            // the ring it showed before.
            if (mRingList.get(i) == mChecked) {
                checkbox_match_ring.setChecked(true);
            } else {
                checkbox_match_ring.setChecked(false);
            }

            // The tag holds the image URL last loaded into this view, so rebinding the same ring
            // skips the reload; for a new ring the placeholder is set first so the previous ring's
            // picture does not linger.
            if (!mRingList.get(i).image.equals(iv_match_ring_icon.getTag())) {
                iv_match_ring_icon.setImageResource(R.drawable.no_pic);
                imageLoader.displayImage(Utils.LoadImgHaveHead(mRingList.get(i).image, 0, 0, 0), iv_match_ring_icon);
                iv_match_ring_icon.setTag(mRingList.get(i).image);
            }
            return vi;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            LogHelper.e(TAG, "resultCode != RESULT_OK");
            return;
        }
        if (data == null) {
            LogHelper.e(TAG, "data == null");
            return;
        }

        if (mCurrentRing == null) {
            LogHelper.e(TAG, "mCurrentRing == null");
            return;
        }

        LogHelper.e(TAG, "mCurrentRing:" + mCurrentRing + ", id:" + mCurrentRing.id);
        SpecificationFragmentResult result = (SpecificationFragmentResult) data.getExtras().get("BUNDLE_KEY_RESULT");
        // The returned spec id is matched against the current ring's total stock and stored for
        // that ring, replacing any earlier pick.
        DiamondModel.StockInfo s =
                SpecificationHelper.findStock(mCurrentRing.stockList.specTotalStock, result.specificationId);
        mMapSpec.put(mCurrentRing, s);
        mrAdapter.notifyDataSetChanged();

        // The total changes only if this ring is the checked one; otherwise the stored stock price
        // is used later when the ring gets checked.
        if (mCurrentRing == mrAdapter.getChecked()) {
            updateTotal(s.getPriceFalse());
        }
    }

    /**
     * A non-numeric ring price makes Double.valueOf throw NumberFormatException. Example: diamond
     * 5000 plus ring "1299.5" gives 6299.5, shown as ¥6299.50.
     */
    private void updateTotal(String ringPrice) {
        // 根据商品规格计算价格
        double dRingPrice = Double.valueOf(ringPrice);
        double allPrice = diamondPrice + dRingPrice;
        tv_match_ring_price.setText("¥" + df.format(allPrice));
    }
}
