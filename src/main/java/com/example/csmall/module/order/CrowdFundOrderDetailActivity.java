/*
 * Shows one presale order, loading it by the id passed as the intent extra "value". onCreate
 * starts the detail fetch, whose success callback stores mCrowdFundOrderDetail and then fills the
 * labels, pay buttons and item list. The deposit and balance buttons set payType to 1000 or 1001;
 * the balance button does so only after a server-time check against the pay window. The WeChat and
 * Alipay overrides of StageOrderDetailActivity methods branch on payType. Every pay path reports
 * to mPayListener, whose success reloads the detail so the screen shows the new state.
 */
package com.example.csmall.module.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.csmall.Activity.OrderManagement.StageOrderDetailActivity;
import com.example.csmall.LogHelper;
import com.example.csmall.R;
import com.example.csmall.Util.DateUtil;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.JSONUtils;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.Util.Utils;
import com.example.csmall.business.dao.ServiceDataUtils;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.business.pay.PayData;
import com.example.csmall.business.pay.aliPay.AliPayTask;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.model.order.CrowdFundOrderDetail;
import com.example.csmall.model.order.StageOrderDetailModel;
import com.example.csmall.wxapi.WxPayUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrowdFundOrderDetailActivity extends StageOrderDetailActivity implements View.OnClickListener {
    private static final String TAG = "CrowdFundOrderDetail";
    protected String id;
    private SimpleDateFormat mSimpleDateFormat;
    private LinearLayout mContentView;
    protected PopupWindow popuWindow;
    protected View popwinView;

    /**
     * Replaces the parent's content view with the crowdfunding order layout.
     */
    @Override
    protected View initContentView() {
        return View.inflate(this, R.layout.activity_crowd_fund_order_detail, null);
    }

    private CrowdFundOrderDetail mCrowdFundOrderDetail;
    private OrderDetailAdapter orderDetailAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = (LinearLayout) findViewById(R.id.content_view);
        // The popup view is built once here, with its title hidden.
        popwinView = View.inflate(this, R.layout.popwin_choose, null);
        popwinView.findViewById(R.id.tv_choose_title).setVisibility(View.GONE);
        id = getIntent().getStringExtra("value");
        topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
        topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
        topBar_titleTv.setText("订单详情");
        topBar_leftIv.setImageResource(R.drawable.btn_back);
        topBar_leftIv.setVisibility(View.VISIBLE);
        topBar_leftIv.setOnClickListener(this);

        // Without an id nothing is fetched and the order fields stay unfilled.
        if (id != null) {
            getCrowdFundDetailData(id);
        }
    }

    /**
     * Shared by both pay methods. A success refetches the detail with the same id so the status
     * texts and buttons are rebuilt; a failure only shows a toast.
     */
    AsyncListener mPayListener = new AsyncListener() {
        @Override
        public void onSucceed() {
            Log.d(TAG, "SUCCEED ....");
            getCrowdFundDetailData(id);
        }

        @Override
        public void onFail(int errorCode, String msg) {
            ToastUtil.show("支付失败... ");
        }
    };

    @Override
    protected void weixinPayOnclick() {
        String payUrl = null;
        String orderId = null;
        // The deposit button sets 1000, which pays against data.id with the crowdfunding URL. The
        // balance button sets 1001, which pays against data.orderId. Any other value starts no
        // WeChat payment.
        if (payType == 1000) {
            payUrl = UrlHelper.WeiXinCrowdFundPayGet;
            orderId = mCrowdFundOrderDetail.data.id;
        } else if (payType == 1001) {
            payUrl = UrlHelper.WeiXinPayGet;
            orderId = mCrowdFundOrderDetail.data.orderId;
        }

        if (payUrl != null) {
            WxPayUtils wxPayUtils = new WxPayUtils(this, mPayListener);
            wxPayUtils.pay(payUrl, orderId);
        }
    }

    @Override
    protected void alipPayOnclick() {
        // mOrderId is data.id in both branches; only the task's own order id and the amount depend
        // on payType.
        PayData payData = new PayData();
        payData.mWrListener = new WeakReference<>(mPayListener);
        payData.mActivity = this;
        payData.mOrderId = mCrowdFundOrderDetail.data.id;
        String payUrl = null;
        String orderId = null;
        if (payType == 1000) {
            payUrl = UrlHelper.CrowdFoundAliPayGet;
            orderId = mCrowdFundOrderDetail.data.id;
            // The deposit branch charges the subscription string as it is.
            payData.money = mCrowdFundOrderDetail.data.subscription;
        } else if (payType == 1001) {
            payUrl = UrlHelper.AliPayGet;

            // The balance is the order amount minus the deposit; parseDouble throws if either
            // string is null or not numeric.
            Double payMoney = Double.parseDouble(mCrowdFundOrderDetail.data.amountForShow);
            Double subscriptionMoney = Double.parseDouble(mCrowdFundOrderDetail.data.subscription);

            // The difference is taken in decimal arithmetic, e.g. 1000.0 - 200.0 gives "800.0".
            payData.money = BigDecimal.valueOf(payMoney).subtract(BigDecimal.valueOf(subscriptionMoney)).toPlainString();
            orderId = mCrowdFundOrderDetail.data.orderId;

            Log.d(TAG, "payData.money = " + payData.money);
        }
        // The listener is passed in a WeakReference here as well as inside payData.
        AliPayTask aliPayTask = new AliPayTask(payUrl, orderId, this, new WeakReference<AsyncListener>(mPayListener), payData);
        aliPayTask.excecute();
    }

    private void getCrowdFundDetailData(String id) {
        Log.d(TAG, "URL = " + UrlHelper.CrowdFundDetail + id);

        // The id is appended directly to the detail URL.
        HttpHelper.get(UrlHelper.CrowdFundDetail + id, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d(TAG, "onSuccess  " + responseInfo.result);
                // The content is made visible on any HTTP success, whether or not the body parses
                // or reports success.
                mContentView.setVisibility(View.VISIBLE);
                mCrowdFundOrderDetail = JSONUtils.changeGsonToBean(responseInfo.result, CrowdFundOrderDetail.class);
                Log.d(TAG, "mCrowdFundOrderDetail = " + mCrowdFundOrderDetail);
                if (mCrowdFundOrderDetail != null && mCrowdFundOrderDetail.success) {
                    Log.d(TAG, "***********************");
                    // mCrowdFundOrderDetail must be assigned before these calls, since setPayState
                    // and setPayBalance read that field rather than the data argument.
                    initData(mCrowdFundOrderDetail.data);
                    initPayView(mCrowdFundOrderDetail.data);

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d(TAG, "onFailure result = " + msg);
                ToastUtil.show("获取网络数据失败");
            }
        });
    }

    /**
     * 布局更新
     *
     * @param data
     */
    private void initPayView(StageOrderDetailModel.OrderDetailData data) {
        // The two checks run in order, so when both match, the second one's text "支付完成" is what
        // remains.
        if (data.payStatus == 3) {
            mOrderDeposit.setText("已支付定金");
            mOrderDeposit.setEnabled(false);
            mOrderDeposit.setBackground(null);
        }

        if (mCrowdFundOrderDetail.data.orderPayStatus == 3
               ) {
            mOrderDeposit.setText("支付完成");
            mOrderDeposit.setEnabled(false);
            mOrderDeposit.setBackground(null);
            // The express line appears only when the delivery text is present.
            if (data.deliveryStatusText != null) {
                mExpress.setVisibility(View.VISIBLE);
                mExpress.setText("物流信息： " + data.deliveryStatusText);
            }
        }
    }

    /**
     * 设置定金
     */
    private void setPayState() {
        // Any payStatus other than 1 or 3 leaves mPayMoney unchanged.
        if (mCrowdFundOrderDetail.data.payStatus ==  3) {
            mPayMoney.setText("已付定金：" + mCrowdFundOrderDetail.data.subscription);
        } else if (mCrowdFundOrderDetail.data.payStatus ==  1) {
            mPayMoney.setText("应付定金：" + mCrowdFundOrderDetail.data.subscription);
        }
    }

    /**
     * 设置尾款
     */
    private void setPayBalance() {
        // The balance button is offered only when payStatus is 3 and orderPayStatus is not 3.
        if (mCrowdFundOrderDetail.data.payStatus == 3 &&
                mCrowdFundOrderDetail.data.orderPayStatus != 3) {
            mPayBalance.setVisibility(View.VISIBLE);
            mPayBalance.setOnClickListener(this);
        } else {
            mPayBalance.setVisibility(View.GONE);
        }

        // This check runs after the first one and hides the button for these five orderPayStatus
        // values even if it was just shown. For example, payStatus 3 with orderPayStatus 5 ends
        // hidden.
        if (mCrowdFundOrderDetail.data.orderPayStatus == 5
                || mCrowdFundOrderDetail.data.orderPayStatus == 3
                || mCrowdFundOrderDetail.data.orderPayStatus == 4
                || mCrowdFundOrderDetail.data.orderPayStatus == 21
                || mCrowdFundOrderDetail.data.orderPayStatus == 12)
            mPayBalance.setVisibility(View.GONE);
    }

    private void initData(StageOrderDetailModel.OrderDetailData data) {
        this.mNewOrder.setText(data.statusText);

        setPayState();
        setPayBalance();
        mOrderPrice.setText("订单金额：" + data.amountForShow);
        wait_Pay_tv.setText("编号:" + data.code);
        wait_time_tv.setText(DateUtil.getTimes(data.time));
        nameTextView.setText(data.consigneeName);
        phoneTextView.setText("手机号码:" + data.consigneeMobile);
        addressTextView.setText("收货地址:" + data.deliveryAddress);
        // Each row calls super.getViewInit first, then overwrites the name, price, count and image
        // and clears the pay state text.
        orderDetailAdapter = new OrderDetailAdapter<StageOrderDetailModel.DataList>(data.list, this) {

            @Override
            public void getViewInit(final ViewHolder holder, int position) {
                super.getViewInit(holder, position);
                StageOrderDetailModel.DataList proList = getCfItem(position);
                holder.wait_goods_Name.setText(proList.name);
                holder.wait_goods_Price.setText("¥" + proList.price);
                holder.wait_goods_Count.setText("共 " + proList.count + " 件");
                holder.my_pay_state_t.setText("");
                this.urlId = proList.code;
                ImageLoader imageLoader = ImageLoader.getInstance();
                // The image is requested at a third of the window width on both sides, e.g. 360 by
                // 360 for a 1080px-wide window.
                String imageUrl = Utils.LoadImgHaveHead(proList.pic, Utils.getWindowWidth(CrowdFundOrderDetailActivity.this) / 3
                        , Utils.getWindowWidth(CrowdFundOrderDetailActivity.this) / 3, 80);

                // An empty URL from the helper falls back to the no_pic drawable instead of
                // calling the loader.
                if (TextUtils.isEmpty(imageUrl)) {
                    holder.wait_goods_Image.setImageResource(R.drawable.no_pic);
                } else {
                    imageLoader.displayImage(imageUrl, holder.wait_goods_Image, DisplayImageOptionsUnits.getIns().displayImageOptions(), null);
                }

                LogHelper.i(TAG, "proList.pic:" + proList.pic);

            }


        };

        listView.setAdapter(orderDetailAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The deposit needs no time check: it sets payType 1000 and opens the pay popup at
            // once.
            case R.id.pay_deposit:
                payType = 1000;
                showPayPopuWindow(v);
                break;
            case R.id.pay_balance:
                Log.d(TAG, "PAY BALANCE...");
                // The balance window is checked against the server's clock, not the device's. If
                // that request fails, nothing happens beyond a log line.
                ServiceDataUtils.getInstance().getServiceNowTime(new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d(TAG, "NOW TIME = " + responseInfo.result);

                        // All three times are scaled by 1000L into long milliseconds, as the Date
                        // constructor below expects.
                        long nowTime = getServiceTime(responseInfo.result) * 1000L;
                        long canPayTime = mCrowdFundOrderDetail.data.canPayTime * 1000L;
                        long canPayEndTime = mCrowdFundOrderDetail.data.canPayEndTime * 1000L;

                        Log.d(TAG, "canPayTime = " + canPayTime + " canPayEndTime = " + canPayEndTime);
                        // The window is inclusive at both ends. E.g. with canPayTime 1000s and
                        // canPayEndTime 2000s, a server time of 2000s opens the popup with payType
                        // 1001. A time of 2001s instead writes the window dates onto the balance
                        // button.
                        if (!(canPayTime <= nowTime && nowTime <= canPayEndTime)) {
                            mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                            Date datepay = new Date(canPayTime); //毫秒数换成Date
                            Date dateEndPay = new Date(canPayEndTime); //毫秒数换成Date

                            String canPayString = mSimpleDateFormat.format(datepay); //Date换成字符串
                            String canPayEndString = mSimpleDateFormat.format(dateEndPay); //Date换成字符串

                            mPayBalance.setText("亲爱的用户，支付日期为：" + canPayString + " 至 " + canPayEndString);
                        } else {
                            payType = 1001;
                            showPayPopuWindow(v);
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.d(TAG, "onFailure NOW TIME = " + msg);
                    }
                });
                break;
            case R.id.top_bar_left_img:
                this.finish();
                break;
            default:
                break;
        }
    }
}
