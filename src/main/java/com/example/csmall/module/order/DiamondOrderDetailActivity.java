/*
 * Shows one diamond order's details, fetched by the id passed in the launching intent, and lets
 * the user pay the deposit or the remaining balance through WeChat or Alipay. onCreate starts the
 * fetch, and its success callback stores the parsed model in mDiamondOrderDetail and fills the
 * inherited views through initData, which picks button states from payStatus. A tap on the deposit
 * or balance button records payType before the shared pay popup opens, and the Alipay handler
 * later reads payType to choose the amount. After a successful payment mPayListener fetches the
 * detail again so the status views update.
 */
package com.example.csmall.module.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.example.csmall.Activity.OrderManagement.StageOrderDetailActivity;
import com.example.csmall.R;
import com.example.csmall.Util.DateUtil;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.JSONUtils;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.business.pay.PayData;
import com.example.csmall.business.pay.aliPay.AliPayTask;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.model.order.DiamondOrderDetailModel;
import com.example.csmall.model.order.StageOrderDetailModel;
import com.example.csmall.wxapi.WxPayUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

public class DiamondOrderDetailActivity extends StageOrderDetailActivity implements View.OnClickListener
{
    private static final String TAG = "DiamondOrderDetail";
    /**
     * Kept as a field so mPayListener can reload the same order after a payment.
     */
    private String id;

    /**
     * Null until the first fetch succeeds; both pay handlers read data.id from it, so they depend
     * on the detail having loaded.
     */
    private DiamondOrderDetailModel mDiamondOrderDetail;

    @Override
    protected View initContentView()
    {
        return View.inflate(this, R.layout.activity_crowd_fund_order_detail, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // DiamondOrderFragment puts the order id under this "value" key; without it there is
        // nothing to load, so the screen closes.
        id = getIntent().getStringExtra("value");
        if (id == null)
            finish();
        else
            getDiamondOrderDetailData(id);
    }

    @Override
    protected void weixinPayOnclick()
    {
        String url = UrlHelper.DiamondWeixinpay;
        // The WeChat path is keyed only by the order id and does not read payType.
        String id = mDiamondOrderDetail.data.id;
        if (url != null)
        {
            WxPayUtils wxPayUtils = new WxPayUtils(this, mPayListener);
            wxPayUtils.pay(url, id);
        }
    }

    @Override
    protected void alipPayOnclick()
    {
        Log.d(TAG, "payType = " + payType);
        PayData payData = new PayData();
        payData.mWrListener = new WeakReference<AsyncListener>(mPayListener);
        payData.mActivity = this;
        payData.mOrderId = mDiamondOrderDetail.data.id;

        String payUrl = null, orderId = null;
        // payType 1000 comes from the deposit button and pays just the subscription (deposit)
        // amount.
        if (payType == 1000)
        {
            payUrl = UrlHelper.DiamondAlipay;
            payData.money = mDiamondOrderDetail.data.subscription;
            orderId = mDiamondOrderDetail.data.id;
        }
        else if (payType == 1001)
        {
            payUrl = UrlHelper.DiamondAlipay;
            // The balance is amount minus subscription; parseDouble throws if either string is
            // null or not numeric. Example: amount "5000" and subscription "1200" give "3800.0".
            Double payMoney = Double.parseDouble(mDiamondOrderDetail.data.amount);
            Double subscriptionMoney = Double.parseDouble(mDiamondOrderDetail.data.subscription);
            // BigDecimal.valueOf works from each double's decimal string, so 0.3 minus 0.1 yields
            // 0.2 rather than 0.19999999999999998; doubleValue() + "" then turns the result back
            // into text.
            payData.money = BigDecimal.valueOf(payMoney).subtract(BigDecimal.valueOf(subscriptionMoney)).doubleValue() + "";
            orderId = mDiamondOrderDetail.data.id;
            Log.d(TAG, "payData.money = " + payData.money);
        }
        Log.d(TAG, "payUrl = "+payUrl);
        AliPayTask aliPayTask = new AliPayTask(payUrl, orderId, this, new WeakReference<AsyncListener>(mPayListener), payData);
        aliPayTask.excecute();
        popuWindow.dismiss();
    }

    private void setPayState(final StageOrderDetailModel.OrderDetailData data)
    {
        Log.d(TAG, "data.payStatus = " + data.payStatus);
        // Statuses other than 99, 1 and 3 leave these views as they were, which matters when the
        // same views are refilled after a payment.
        if (data.payStatus == 99)  //已付定金
        {
            mPayMoney.setText("已付定金：" + data.subscription);
            mOrderDeposit.setText("已支付定金");
            mOrderDeposit.setEnabled(false);
            mOrderDeposit.setBackground(null);
        }
        else if (data.payStatus == 1)
        {
            mPayMoney.setText("应付定金：" + data.subscription);
        }
        else if (data.payStatus == 3)
        {
            mOrderDeposit.setText("支付完成");
            mOrderDeposit.setEnabled(false);
            mOrderDeposit.setBackground(null);
            // Without delivery text, mExpress keeps whatever visibility it already had.
            if (data.deliveryStatusText != null)
            {
                mExpress.setVisibility(View.VISIBLE);
                mExpress.setText("物流信息： " + data.deliveryStatusText);
            }
        }
    }

    private void setPayBalance(final StageOrderDetailModel.OrderDetailData data)
    {
        // The balance button is offered only at status 99, and registering this activity as its
        // listener routes the tap to onClick, which sets payType 1001.
        if (data.payStatus == 99)
        {
            mPayBalance.setVisibility(View.VISIBLE);
            mPayBalance.setOnClickListener(this);
        }
        else
        {
            mPayBalance.setVisibility(View.GONE);
        }
    }

    private void initData(final StageOrderDetailModel.OrderDetailData data)
    {
        mNewOrder.setText(data.statusText);
        setPayState(data);
        setPayBalance(data);
        mOrderPrice.setText("订单金额：" + data.amount);
        wait_Pay_tv.setText("编号:" + data.code);
        wait_time_tv.setText(DateUtil.getTimes(data.time));
        nameTextView.setText(data.consigneeName);
        phoneTextView.setText("手机号码:" + data.consigneeMobile);
        addressTextView.setText("收货地址:" + data.deliveryAddress);
        // Each bind overwrites urlId with that row's product code, so after a full pass it holds
        // the code of the last row bound.
        OrderDetailAdapter<StageOrderDetailModel.DataList> orderDetailAdapter = new OrderDetailAdapter<StageOrderDetailModel.DataList>(data.list, this)
        {
            @Override
            public void getViewInit(ViewHolder holder, int position)
            {
                super.getViewInit(holder, position);
                StageOrderDetailModel.DataList proList = getCfItem(position);
                holder.wait_goods_Name.setText(proList.name);
                holder.wait_goods_Price.setText("¥" + proList.price);
                holder.wait_goods_Count.setText("共 " + proList.count + " 件");
                holder.my_pay_state_t.setText("");

                urlId = proList.code;

                ImageLoader imageLoader = ImageLoader.getInstance();
                if (TextUtils.isEmpty(proList.pic))
                    holder.wait_goods_Image.setImageResource(R.drawable.no_pic);
                else
                    imageLoader.displayImage(proList.pic, holder.wait_goods_Image, DisplayImageOptionsUnits.getIns().displayImageOptions(), null);
            }
        };
        listView.setAdapter(orderDetailAdapter);
    }

    protected void getDiamondOrderDetailData(String id)
    {
        HttpHelper.get(UrlHelper.DiamondOrderDetail + id, new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                // The content is shown before parsing, so it appears even when the body fails to
                // parse or reports failure; the views are then left unfilled.
                mContentView.setVisibility(View.VISIBLE);

                Log.d(TAG, "result = " + responseInfo.result);
                mDiamondOrderDetail = JSONUtils.changeGsonToBean(responseInfo.result, DiamondOrderDetailModel.class);
                if (mDiamondOrderDetail != null && mDiamondOrderDetail.success)
                    initData(mDiamondOrderDetail.data);
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                Log.d(TAG, "onFailure .." + msg);
                ToastUtil.show("获取网络数据失败");
            }
        });
    }

    AsyncListener mPayListener = new AsyncListener()
    {
        @Override
        public void onSucceed()
        {
            Log.d(TAG, "onSucceed ..");
            // Refetching updates payStatus, so setPayState and setPayBalance swap the buttons,
            // e.g. from deposit due to balance available.
            if (id != null)
                getDiamondOrderDetailData(id);
        }

        @Override
        public void onFail(int errorCode, String msg)
        {
            Log.d(TAG, "onFail .." + msg);
            ToastUtil.show("支付失败");
        }
    };

    private void initPayView(final StageOrderDetailModel.OrderDetailData data)
    {

    }

    @Override
    public void onClick(View v)
    {
        // The pay button's id decides payType before the shared popup opens; the top-bar back
        // arrow closes the screen.
        switch (v.getId())
        {
            case R.id.pay_deposit:
                payType = 1000;
                showPayPopuWindow(v);
                break;
            case R.id.pay_balance:
                payType = 1001;
                showPayPopuWindow(v);
                break;
            case R.id.top_bar_left_img:
                finish();
                break;
        }
    }
}
