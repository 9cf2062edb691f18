/*
 * Runs the checkout screen for diamond-gold (钻金) orders by overriding steps of
 * CommitOrderActivity. onCreate installs the payment-way list, the pay listener and the cart
 * adapter before calling the parent's onCreate. getData loads the diamond cart into mCartListener,
 * which fills the footer prices and keeps the result in mCartResultCrowdFund. commitOrder sends
 * the order, and mOrderListener then starts WeChat pay, closes for pay on delivery, or starts
 * Alipay, using the returned order id. When payment succeeds or fails, the screen opens
 * DiamondOrderActivity and finishes.
 */
package com.example.csmall.module.cart;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.PriceHelper;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.dao.cart.CartHelper;
import com.example.csmall.business.network.ImageUrlHelper;
import com.example.csmall.business.pay.PayData;
import com.example.csmall.business.pay.PayManager;
import com.example.csmall.business.pay.aliPay.AliPayTask;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.component.ReportManager;
import com.example.csmall.model.cart.CartResult;
import com.example.csmall.model.cart.CartResultCrowdFund;
import com.example.csmall.model.cart.CommitOrderParam;
import com.example.csmall.model.cart.CommitOrderResult;
import com.example.csmall.module.order.DiamondOrderActivity;
import com.example.csmall.wxapi.WxPayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

/**
 * 提交钻金订单 页面
 */
public class DiamondCommitActivity extends CommitOrderActivity {
    private static final String TAG = "DiamondCommitActivity";
    private TextView tvPriceDiamond, tvPriceTotalReal, tvPriceDiamondKey;
    /**
     * Stays null until mCartListener gets a result, and is set even when that result is null;
     * mOrderListener reads its subscription as the amount to pay.
     */
    private CartResultCrowdFund mCartResultCrowdFund;

    @Override
    protected void initView() {
        // The parent's fields tvPriceTotalList and tvPriceSale are bound to views in the diamond
        // footer, so any code writing to them updates this footer.
        setContentView(R.layout.activity_commit_crowdfund);
        footer = View.inflate(this, R.layout.footer_commit_diamond, null);
        tvPriceDiamondKey = (TextView) footer.findViewById(R.id.tv_price_total_key_diamond);
        tvPriceDiamond = (TextView) footer.findViewById(R.id.tv_price_total_diamond);
        tvPriceTotalList = (TextView) footer.findViewById(R.id.tv_price_total);
        tvPriceSale = (TextView) footer.findViewById(R.id.tv_commit_price_minus);
        tvPriceTotalReal = (TextView) footer.findViewById(R.id.tv_price_total_real);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // These fields are assigned before super.onCreate further down, so they already exist when
        // the parent's onCreate runs.
        mListPayWayUiInfo = PayManager.getPayListSubscribe();
        // Both outcomes open the diamond order list and close this screen; only the toast differs,
        // and onFail also logs the message.
        mPayListener = new AsyncListener() {
            @Override
            public void onSucceed() {
                ToastUtil.show("客户端支付成功");
                Intent intent = new Intent(MyApplication.getApplication(), DiamondOrderActivity.class);
                startActivity(intent);
                finish();

            }

            @Override
            public void onFail(int errorCode, String msg) {
                Log.d(TAG, "MSG = "+msg);
                ToastUtil.show("支付失败");
                Intent intent = new Intent(MyApplication.getApplication(), DiamondOrderActivity.class);
                startActivity(intent);
                finish();

            }
        };

        // Rows come from mListCart; getItem returns null and getItemId returns 0, so rows cannot
        // be looked up through the adapter.
        mCartAdpater = new BaseAdapter() {
            @Override
            public int getCount() {
                return mListCart.size();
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
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are rebound completely, and each optional view has its visibility
                // set in both branches, so a reused row never keeps another item's state.
                if (convertView==null)
                    {
                    convertView=View.inflate(MyApplication.getApplication(),R.layout.item_commit_crowdfund,null);
                }
                ImageView ivHead=(ImageView)convertView.findViewById(R.id.iv_item_commit_head);
                TextView tvName=(TextView)convertView.findViewById(R.id.tv_item_commit_name);
                TextView tvPrice=(TextView)convertView.findViewById(R.id.tv_item_commit_price);
                TextView tvSpecification=(TextView)convertView.findViewById(R.id.tv_item_commit_specification);
                TextView tvPriceFalse=(TextView)convertView.findViewById(R.id.tv_item_commit_price_false);


                    CartResult.CartItem item=mListCart.get(position);
                    String url=ImageUrlHelper.checkUrl(item.image,sItemImageSquare,sItemImageSquare);
                    ImageLoader.getInstance().displayImage(url,ivHead);

                    tvName.setText(item.name);
                    // If PriceHelper.checkPrice accepts the deposit, price "100" with deposit "20"
                    // shows "￥100  定金￥20"; otherwise it shows only "￥100".
                    if (PriceHelper.checkPrice(item.subscriptionPrice))
                    {
                    tvPrice.setText(String.format("￥%s  定金￥%s",item.price,item.subscriptionPrice));
                    }else{
                    tvPrice.setText(String.format("￥%s",item.price));
                    }
                    // The comparison is on strings, so "100" and "100.00" count as different and
                    // would show a struck-out original price.
                    if (item.marketPrice!=null&&!item.marketPrice.equals(item.price))
                    {
                    tvPriceFalse.setVisibility(View.VISIBLE);
                    tvPriceFalse.setText(String.format("原价￥%s",item.marketPrice));
                    }else{
                    tvPriceFalse.setVisibility(View.GONE);
                    }
                    // OR-ing the flag in on every bind leaves it set once and never clears it.
                    tvPriceFalse.getPaint().setFlags(tvPriceFalse.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    if(TextUtils.isEmpty(item.specValue)){
                    tvSpecification.setVisibility(View.GONE);
                    }else{
                    tvSpecification.setVisibility(View.VISIBLE);
                    tvSpecification.setText(item.specValue);
                    }

                    return convertView;
                    }
                    };
                    super.onCreate(savedInstanceState);
                    }

            @Override
            protected void getData() {
                // The listener is passed as a WeakReference, so the field mCartListener is what
                // keeps it reachable while the request runs.
                super.getData();
                CartHelper.getCartListDiamond(new WeakReference<DataListener<CartResultCrowdFund>>(mCartListener));
            }

            protected DataListener<CartResultCrowdFund> mCartListener = new DataListener<CartResultCrowdFund>() {
                @Override
                public void onFailure(int rc, String msg) {
                    ToastUtil.show("同步失败");
                    mDialogSync.dismiss();
                }

                @Override
                public void onSucess(boolean isLocal, CartResultCrowdFund result) {
                    mCartResultCrowdFund = result;
                    onCartResult(result);
                    if (result == null) {
                        return;
                    }
                    tvPriceTotal.setText(String.valueOf(result.subscription));
                    tvPriceTotalList.setText(String.valueOf(result.marketAmount));
                    tvPriceTotalReal.setText(String.valueOf(result.totalAmount));
                    try {
                        // Savings are market minus real total: "120.00" and "100.00" give 20.0,
                        // formatted by PriceHelper.DF_NORMAL; an unparsable amount is reported and
                        // shown as "0.00".
                        double marketAmount = Double.parseDouble(result.marketAmount);
                        double priceReal = Double.parseDouble(result.totalAmount);
                        double priceSale = marketAmount - priceReal;
                        tvPriceSale.setText(PriceHelper.DF_NORMAL.format(priceSale));
                    } catch (NumberFormatException nfe) {
                        ReportManager.getInstance().reportException(null, nfe);
                        tvPriceSale.setText("0.00");
                    }
                    tvPriceDiamond.setText(String.valueOf(result.subscription));
                }
            };

            @Override
            protected void filterData() {
                mListCart.clear();
                mListCart.addAll(mCartResult.list);
            }

            @Override
            protected void commitOrder(CommitOrderParam param) {
                CartHelper.commitDiamond(param, new WeakReference<DataListener<CommitOrderResult.Data>>(mOrderListener));
            }

            /**
             * Held in a field because commitDiamond receives only a weak reference to it.
             */
            protected DataListener<CommitOrderResult.Data> mOrderListener = new DataListener<CommitOrderResult.Data>() {
                @Override
                public void onFailure(int rc, String msg) {
                    mDialog.dismiss();
                    LogHelper.e(TAG, "mCommitOrder.onFail:" + rc + " " + msg);
                    ToastUtil.show("提交订单失败");
                }

                @Override
                public void onSucess(boolean isLocal, CommitOrderResult.Data data) {
                    // The loading dialog is closed before payment starts, so no payment branch has
                    // to close it.
                    mDialog.dismiss();

                    // payData is used only by the Alipay branch; WeChat pay receives the listener
                    // and order id directly.
                    PayData payData = new PayData();
                    payData.mWrListener = new WeakReference<AsyncListener>(mPayListener);
                    payData.mActivity = DiamondCommitActivity.this;
                    payData.money = mCartResultCrowdFund.subscription;
                    payData.mOrderId = data.orderId;

                    // 1 starts WeChat pay, 2 (pay on delivery) finishes without opening the order
                    // list, and any other value starts Alipay.
                    switch (mPayWayChecked) {
                        case 1: // WeChat pay
                            WxPayUtils wxPayUtils = new WxPayUtils(DiamondCommitActivity.this, mPayListener);
                            wxPayUtils.pay(UrlHelper.DiamondWeixinpay, data.orderId);
                            break;
                        case 2: // pay on delivery
                            ToastUtil.show("提交成功，请等待收货");
                            finish();
                            break;
                        default:
                            Log.d(TAG, "mPayListener = "+mPayListener);
                            String url = UrlHelper.DiamondAlipay;
                            // When DiamondAlipay is null, no payment starts and the screen stays
                            // open.
                            if (url != null) {
                                AliPayTask aliPayTask = new AliPayTask(url, data.orderId, DiamondCommitActivity.this
                                        , new WeakReference<AsyncListener>(mPayListener), payData);
                                aliPayTask.excecute();
                            }
                            break;
                    }
                }
            };

            @Override
            protected int getPayType() {
                return DIAMOND_PAY_TYPE;//钻金
            }

        }
