/*
 * Drives the order-confirmation screen shared by concrete checkout variants: onCreate checks
 * login, lets the subclass build its layout and footer through initView, wires the address header,
 * payment footer and cart list, then calls getData. The delivery address comes either from the
 * default-address request or from the address pickers, and a manual choice blocks later default
 * results. Tapping finish turns the chosen address and payment row into a CommitOrderParam for the
 * subclass's commitOrder. mOrderListener then starts Alipay or WeChat payment based on
 * mPayWayChecked and getPayType. Subclasses supply cart loading, filterData, commitOrder and
 * getPayType, and must set mListPayWayUiInfo, mCartAdpater and footer before the base onCreate
 * uses them.
 */
package com.example.csmall.module.cart;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.dao.AddressDataHelper;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.pay.PayData;
import com.example.csmall.business.pay.PayWayUiInfo;
import com.example.csmall.business.pay.aliPay.AliPayTask;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.model.address.AddressListModel;
import com.example.csmall.model.cart.CartResult;
import com.example.csmall.model.cart.CommitOrderParam;
import com.example.csmall.model.cart.CommitOrderResult;
import com.example.csmall.module.address.AddressNewActivity;
import com.example.csmall.module.address.AddressOperateActivity;
import com.example.csmall.ui.BaseActivity;
import com.example.csmall.ui.SimpleAdapter;
import com.example.csmall.ui.util.DensityUtil;
import com.example.csmall.ui.view.DisplayAllListView;
import com.example.csmall.wxapi.WxPayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 提交订单 Activity 基类
 */
public abstract class CommitOrderActivity extends BaseActivity {
    private static final String TAG = "CommitOrderActivity";
    private static final int REQUEST_CODE_ADDRESS_CHOOSE = 1; // 选择地址
    private static final int REQUEST_CODE_ADDRESS_NEW = 2; // 新增地址

    // 支付方式为正常支付
    protected static final int ORDINARY_PAY_TYPE = 1000;

    // 支付方式为众筹支付
    protected static final int CROWD_FUND_PAY_TYPE = 1001;

    // 支付方式为钻石支付
    protected static final int DIAMOND_PAY_TYPE = 1002;

    /**
     * Pixel size of the square item thumbnail, read once from the application's resources when the
     * class loads, for subclasses to size cart images.
     */
    protected static final int sItemImageSquare = MyApplication.getApplication().getResources()
            .getDimensionPixelSize(R.dimen.commit_header_square);

    /**
     * 支付结果监听器
     */
    protected AsyncListener mPayListener;

    /**
     * 提交订单对话框
     */
    protected Dialog mDialog = null;

    /**
     * 同步数据对话框
     */
    protected Dialog mDialogSync = null;

    /**
     * 购物车数据 Adapter
     */
    protected BaseAdapter mCartAdpater;

    /**
     * 购物车数据
     */
    protected CartResult mCartResult;

    /**
     * 购物车数据 Item 数据
     */
    protected List<CartResult.CartItem> mListCart = new ArrayList<>();

    private DisplayAllListView dalvPay;

    /**
     * Payment choices shown in the footer. onCreate reads entry 0 for the preview row, so
     * subclasses must fill it with at least one entry before calling the base onCreate.
     */
    protected List<PayWayUiInfo> mListPayWayUiInfo;
    /**
     * Index into mListPayWayUiInfo, not a pay type id. It stays 0 until the user picks another row
     * in the expanded list, so by default the first entry is submitted and paid with.
     */
    protected int mPayWayChecked = 0;

    /**
     * 已选择地址
     */
    private AddressListModel.AddressInfo mAddress;
    private TextView tvAddressDetail;
    private TextView tvAddressName;
    private TextView tvAddressPhone;
    /**
     * Current-address row in the list header. It is hidden when the default address cannot be
     * loaded and shown again when an address is added.
     */
    View layoutAddressCurrent;
    private View layout_commitorder_more_pay;
    private View vPayFirst;
    protected View footer;
    protected TextView tvPriceTotalList;
    protected TextView tvPriceTotal;
    protected TextView tvPriceSale;
    protected TextView tvPriceSaleName;
    protected TextView tvCountKind;

    private boolean mDontResumeAddress = false; // 已手动选择地址，不再获取默认地址

    /**
     * 订单提交监听器
     */
    protected DataListener<CommitOrderResult.Data> mOrderListener = new
            DataListener<CommitOrderResult.Data>() {
        @Override
        public void onFailure(int code, String msg) {
            // The loading dialog was created and shown by the finish click before commitOrder, so
            // it is dismissed on both outcomes.
            mDialog.dismiss();
            LogHelper.e(TAG, "mCommitOrder.onFail:" + code + " " + msg);
            ToastUtil.show("提交订单失败");
        }

        @Override
        public void onSucess(boolean isLocal, CommitOrderResult.Data result) {
            mDialog.dismiss();

            PayData payData = new PayData();
            payData.mWrListener = new WeakReference<>(mPayListener);
            payData.mActivity = CommitOrderActivity.this;
            // The amount to pay is the cart total from the last cart sync, so mCartResult must
            // already have been set by onCartResult.
            payData.money = mCartResult.totalAmount;
            payData.mOrderId = result.orderId;

            // The branch is chosen by list position: 1 opens WeChat pay, 2 finishes without online
            // payment, and every other index, including the default 0, takes Alipay. For example,
            // with mPayWayChecked 0 and getPayType() returning ORDINARY_PAY_TYPE, Alipay runs
            // against UrlHelper.AliPayGet.
            switch (mPayWayChecked) {
                default:
                    // 支付宝支付
                    Log.d(TAG, "mPayListener = " + mPayListener);
                    String payUrl = null;
                    if (getPayType() == CROWD_FUND_PAY_TYPE) {
                        payUrl = UrlHelper.CrowdFoundAliPayGet;
                    } else if (getPayType() == ORDINARY_PAY_TYPE) {
                        payUrl = UrlHelper.AliPayGet;
                    } else if (getPayType() == DIAMOND_PAY_TYPE) {
                        payUrl = UrlHelper.DiamondAlipay;
                    }
                    Log.d(TAG, "getPayType() = " + getPayType());
                    // When getPayType() matches none of the three constants, payUrl stays null and
                    // no payment starts; the dialog is already dismissed by then.
                    if (payUrl != null) {
                        AliPayTask aliPayTask = new AliPayTask(payUrl, result.orderId,
                                CommitOrderActivity.this,
                                new WeakReference<>(mPayListener), payData);
                        aliPayTask.excecute();
                    }
                    break;
                case 1:
                    // 微信支付
                    WxPayUtils wxPayUtils = new WxPayUtils(CommitOrderActivity.this, mPayListener);
                    // Same mapping as the Alipay branch: the subclass's pay type selects the
                    // WeChat endpoint, and an unknown type starts nothing.
                    if (getPayType() == CROWD_FUND_PAY_TYPE) {
                        wxPayUtils.pay(UrlHelper.WeiXinCrowdFundPayGet, result.orderId);
                    } else if (getPayType() == ORDINARY_PAY_TYPE) {
                        wxPayUtils.pay(UrlHelper.WeiXinPayGet, result.orderId);
                    } else if(getPayType() == DIAMOND_PAY_TYPE) {
                        wxPayUtils.pay(UrlHelper.DiamondWeixinpay, result.orderId);
                    }
                    break;
                case 2:
                    ToastUtil.show("提交成功，请等待收货");
                    finish();
                    break;
            }
        }
    };

    /**
     * 地址监听器
     */
    private DataListener<AddressListModel.AddressInfo> mAddressListener = new
            DataListener<AddressListModel.AddressInfo>() {
        @Override
        public void onFailure(int code, String msg) {
            // Once the user has picked or added an address, a late default-address response is
            // ignored so it cannot replace the manual choice.
            if (mDontResumeAddress) {
                return;
            }
            ToastUtil.show("默认地址获取失败");
            layoutAddressCurrent.setVisibility(View.GONE);
        }

        @Override
        public void onSucess(boolean isLocal, AddressListModel.AddressInfo result) {
            if (mDontResumeAddress) {
                return;
            }
            // A successful response with no address is treated like a failure, which hides the
            // address row.
            if (result == null) {
                // 地址为空
                onFailure(0, "数据为空");
                return;
            }

            mAddress = result;
            layoutAddressCurrent.setVisibility(View.VISIBLE);
            tvAddressName.setText(mAddress.consignee);
            tvAddressPhone.setText(mAddress.mobile);
            // Area and street are joined without a separator here, while the order parameter puts
            // a space between them.
            tvAddressDetail.setText(mAddress.area + mAddress.address);
        }
    };

    /**
     * 点击监听器
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.layout_commitorder_more_pay:
                    // A fresh adapter is installed on each tap, and every getView call inflates a
                    // new row instead of reusing one.
                    dalvPay.setAdapter(new SimpleAdapter() {
                        @Override
                        public int getCount() {
                            return mListPayWayUiInfo.size();
                        }

                        @Override
                        public View getView(int i, View view, ViewGroup viewGroup) {
                            final int position = i;

                            PayWayUiInfo info = mListPayWayUiInfo.get(i);
                            View item = View.inflate(MyApplication.getApplication(),
                                    R.layout.item_pay, null);
                            View.OnClickListener clickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Tapping a row only records its position. notifyChange then
                                    // redraws the list so that only the row at mPayWayChecked
                                    // shows its check mark.
                                    mPayWayChecked = position;
                                    dalvPay.notifyChange();
                                }
                            };
                            item.setOnClickListener(clickListener);
                            ImageView ivLogo = (ImageView) item.findViewById(R.id.iv_pay_logo);
                            ImageView ivCheck = (ImageView) item.findViewById(R.id.iv_pay_check);
                            TextView tvTitle = (TextView) item.findViewById(R.id.tv_pay_title);
                            ivLogo.setImageResource(info.mImageId);
                            tvTitle.setText(info.mTitle);
                            if (mPayWayChecked == i) {
                                ivCheck.setVisibility(View.VISIBLE);
                            } else {
                                ivCheck.setVisibility(View.GONE);
                            }
                            return item;
                        }
                    });
                    // Expanding swaps the single preview row and the more button for the full
                    // list; nothing here collapses it again.
                    dalvPay.setVisibility(View.VISIBLE);
                    layout_commitorder_more_pay.setVisibility(View.GONE);
                    vPayFirst.setVisibility(View.GONE);
                    break;
                case R.id.layout_address_current:
                    intent = new Intent(MyApplication.getApplication(),
                            AddressOperateActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_ADDRESS_CHOOSE);
                    break;
                case R.id.tv_address_new:
                    // 新增地址
                    intent = new Intent(MyApplication.getApplication(), AddressNewActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_ADDRESS_NEW);
                    break;
                case R.id.tv_commitorder_finish:
                    // 完成
                    if (mAddress == null) {
                        ToastUtil.show("地址信息为空");
                        LogHelper.e(TAG, "地址信息为空");

                        return;
                    }
                    mDialog = FunctionUtil.createLoadingDialog(CommitOrderActivity.this, "提交订单中..");
                    mDialog.show();
                    CommitOrderParam param = new CommitOrderParam();
                    param.consigneeMobile = mAddress.mobile;
                    param.consigneeName = mAddress.consignee;
                    param.deliveryAddress = mAddress.area + " " + mAddress.address;
                    param.deliveryType = "logistics";
                    // The payment row at mPayWayChecked supplies the server pay type id and
                    // account id. The same index later picks the payment branch in mOrderListener.
                    PayWayUiInfo payWayUiInfo = mListPayWayUiInfo.get(mPayWayChecked);
                    param.payType = payWayUiInfo.typeId;
                    param.payAccountId = payWayUiInfo.accountId;
                    commitOrder(param);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called by subclasses with their cart response. The sync dialog is dismissed first, so it
     * closes even on a null result. A null result leaves mCartResult untouched, and a result with
     * a null list is stored but not copied into mListCart. Otherwise filterData rebuilds mListCart
     * and the adapter is refreshed.
     */
    protected void onCartResult(CartResult result) {
        mDialogSync.dismiss();

        if (result == null) {
            return;
        }

        mCartResult = result;
        if (mCartResult.list == null) {
            return;
        }

        filterData();
        mCartAdpater.notifyDataSetChanged();
    }

    /**
     * @return true则继续初始化Activity，否则直接finish
     */
    protected boolean onGetParam() {
        // Hook for subclasses to read launch parameters; returning false finishes the activity
        // before any view is built.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 检查登录状态
        if (!LoginManager.getInstance().checkLogin()) {
            ToastUtil.show("请先登录");
            finish();
            return;
        }

        if (!onGetParam()) {
            finish();
            return;
        }

        // The sync dialog cannot be dismissed by touching outside it; it is closed by onCartResult
        // or by the subclass's failure handling.
        mDialogSync = FunctionUtil.createLoadingDialog(this, "与后台同步数据..");
        mDialogSync.setCanceledOnTouchOutside(false);

        // initView must call setContentView and assign footer, because the lookups below read both
        // the content view and footer.
        initView();

        tvCountKind = (TextView) findViewById(R.id.tv_commit_count_kind);

        View vTop = findViewById(R.id.layout_commit_top);
        TextView tvTitle = (TextView) vTop.findViewById(R.id.top_bar_title);
        tvTitle.setText("提交订单");

        // 回退按钮
        ImageView ivBack = (ImageView) vTop.findViewById(R.id.top_bar_left_img);
        ivBack.setImageResource(R.drawable.btn_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ListView lvOrder = (ListView) findViewById(R.id.lv_commitorder_commodity); // 购物车列表
        tvPriceTotal = (TextView) findViewById(R.id.tv_commit_price);

        View header = View.inflate(this, R.layout.header_commit_order, null);
        layoutAddressCurrent = header.findViewById(R.id.layout_address_current);
        TextView tvAddressNew = (TextView) header.findViewById(R.id.tv_address_new);
        tvAddressDetail = (TextView) header.findViewById(R.id.tv_address_detail);
        tvAddressName = (TextView) header.findViewById(R.id.tv_address_name);
        tvAddressPhone = (TextView) header.findViewById(R.id.tv_address_phone);
        tvPriceSaleName = (TextView) footer.findViewById(R.id.tv_price_sale_name);
        tvPriceSale = (TextView) footer.findViewById(R.id.tv_commit_price_minus);
        tvPriceTotalList = (TextView) footer.findViewById(R.id.tv_price_total);
        dalvPay = (DisplayAllListView) footer.findViewById(R.id.dalv_commitorder_pay_list);
        layout_commitorder_more_pay = footer.findViewById(R.id.layout_commitorder_more_pay);
        vPayFirst = footer.findViewById(R.id.layout_commitorder_pay_first);
        View vFinish = findViewById(R.id.tv_commitorder_finish); // 完成

        layout_commitorder_more_pay.setOnClickListener(mClickListener);
        layoutAddressCurrent.setOnClickListener(mClickListener);
        tvAddressNew.setOnClickListener(mClickListener);
        vFinish.setOnClickListener(mClickListener);

        // Header and footer are added before setAdapter, as older platform ListView versions
        // require. The footer is added as not selectable.
        lvOrder.addHeaderView(header);
        lvOrder.addFooterView(footer, null, false);

        lvOrder.setAdapter(mCartAdpater);

        // The first payment way is shown as the collapsed preview row, matching the default
        // mPayWayChecked of 0.
        PayWayUiInfo payWayUiInfo = mListPayWayUiInfo.get(0);
        ImageView ivLogo = (ImageView) vPayFirst.findViewById(R.id.iv_pay_logo);
        TextView tvTitle2 = (TextView) vPayFirst.findViewById(R.id.tv_pay_title);
        ivLogo.setImageResource(payWayUiInfo.mImageId);
        tvTitle2.setText(payWayUiInfo.mTitle);

        // Data is loaded last, once all views exist, because the listeners write into the address
        // and price views.
        getData();
    }

    protected abstract void initView();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed picker leaves the current address and mDontResumeAddress
        // unchanged.
        if (resultCode != RESULT_OK) {
            LogHelper.e(TAG, "resultCode:" + resultCode);
            return;
        }

        AddressListModel.AddressInfo addressInfo;
        switch (requestCode) {
            case REQUEST_CODE_ADDRESS_CHOOSE:
                // 选择完地址后更新UI
                addressInfo = data.getParcelableExtra("RESULT_KEY_CHOOSE");
                updateAddress(addressInfo);
                break;
            case REQUEST_CODE_ADDRESS_NEW:
                // The row is made visible because a failed default-address request may have hidden
                // it.
                layoutAddressCurrent.setVisibility(View.VISIBLE);
                addressInfo = data.getParcelableExtra("RESULT_KEY");
                updateAddress(addressInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Stores and shows the picked address and sets mDontResumeAddress. This stops getData from
     * requesting the default again and makes mAddressListener ignore any pending result.
     */
    private void updateAddress(AddressListModel.AddressInfo addressInfo) {
        mAddress = addressInfo;
        tvAddressDetail.setText(addressInfo.area + addressInfo.address);
        tvAddressName.setText(addressInfo.consignee);
        tvAddressPhone.setText(addressInfo.mobile);
        mDontResumeAddress = true;
    }

    /**
     * 获取数据，未手动选择地址时获取默认地址
     */
    protected void getData() {
        // Called at the end of onCreate; subclasses override it and call super before loading
        // their cart. The listener is passed in a WeakReference.
        if (!mDontResumeAddress) {
            AddressDataHelper.getDefault(new WeakReference<DataListener<AddressListModel
                    .AddressInfo>>(mAddressListener));

        }
    }

    /**
     * Must rebuild mListCart from mCartResult; onCartResult calls it only when mCartResult.list is
     * non-null.
     */
    protected abstract void filterData();

    /**
     * 后台提交订单
     */
    protected abstract void commitOrder(CommitOrderParam param);

    /**
     * Must return one of the three pay type constants, which mOrderListener uses to choose the
     * payment endpoint.
     */
    protected abstract int getPayType();
}
