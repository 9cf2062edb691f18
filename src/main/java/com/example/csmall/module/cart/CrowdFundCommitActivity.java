/*
 * Crowdfunding checkout built on CommitOrderActivity, in which the buyer pays a deposit. onCreate
 * fills the subscription pay list, the payment result listener and the cart adapter before
 * delegating to the base, which needs all three. getData adds a crowdfunding cart request whose
 * listener stores the response, hands it to onCartResult and shows the deposit as the total.
 * Submission goes to CartHelper.commitCrowdFund with this class's own mOrderListener, which pays
 * the deposit through the crowdfunding Alipay or WeChat endpoint. Whether payment succeeds or
 * fails, the user is sent to CrowdFundOrderActivity.
 */
package com.example.csmall.module.cart;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.dao.cart.CartHelper;
import com.example.csmall.business.network.ImageUrlHelper;
import com.example.csmall.business.pay.PayData;
import com.example.csmall.business.pay.PayManager;
import com.example.csmall.business.pay.aliPay.AliPayTask;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.model.cart.CartResult;
import com.example.csmall.model.cart.CartResultCrowdFund;
import com.example.csmall.model.cart.CommitOrderParam;
import com.example.csmall.model.cart.CommitOrderResult;
import com.example.csmall.module.order.CrowdFundOrderActivity;
import com.example.csmall.wxapi.WxPayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

public class CrowdFundCommitActivity extends CommitOrderActivity {
    private static final String TAG = "CrowdFundCommitActivity";

    /**
     * Latest crowdfunding cart response, kept alongside mCartResult for its subscription amount.
     */
    CartResultCrowdFund mCartResultCrowdFund;

    /**
     * 订单提交监听器
     */
    protected DataListener<CommitOrderResult.Data> mOrderListener = new
            DataListener<CommitOrderResult.Data>() {
                @Override
                public void onFailure(int code, String msg) {
                    mDialog.dismiss();
                    LogHelper.e(TAG, "mCommitOrder.onFail:" + code + " " + msg);
                    ToastUtil.show("提交订单失败");
                }

                @Override
                public void onSucess(boolean isLocal, CommitOrderResult.Data result) {
                    mDialog.dismiss();

                    PayData payData = new PayData();
                    payData.mWrListener = new WeakReference<>(mPayListener);
                    payData.mActivity = CrowdFundCommitActivity.this;
                    // Pays the deposit total from the crowdfunding cart rather than the base
                    // class's totalAmount.
                    payData.money = mCartResultCrowdFund.subscription;
                    payData.mOrderId = result.orderId;

                    // Same position-based choice as the base: 1 is WeChat, 2 finishes without
                    // paying, and any other index takes Alipay, always against crowdfunding
                    // endpoints.
                    switch (mPayWayChecked) {
                        default:
                            // 支付宝支付
                            Log.d(TAG, "mPayListener = " + mPayListener);
                            String payUrl = UrlHelper.CrowdFoundAliPayGet;
                            if (payUrl != null) {
                                AliPayTask aliPayTask = new AliPayTask(payUrl, result.orderId,
                                        CrowdFundCommitActivity.this,
                                        new WeakReference<>(mPayListener), payData);
                                aliPayTask.excecute();
                            }
                            break;
                        case 1:
                            // 微信支付
                            WxPayUtils wxPayUtils = new WxPayUtils(CrowdFundCommitActivity.this,
                                    mPayListener);
                            wxPayUtils.pay(UrlHelper.WeiXinCrowdFundPayGet, result.orderId);
                            break;
                        case 2:
                            ToastUtil.show("提交成功，请等待收货");
                            finish();
                            break;
                    }
                }
            };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_commit_crowdfund);

        // footer must be assigned here because the base onCreate looks up its views right after
        // initView returns. The price breakdown section is hidden for this checkout.
        footer = View.inflate(this, R.layout.footer_commitorder, null);
        footer.findViewById(R.id.layout_price_list).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything the base onCreate reads is set before super.onCreate: the pay list for its
        // preview row and the adapter it attaches to the list.
        mListPayWayUiInfo = PayManager.getPayListSubscribe();
        mPayListener = new AsyncListener() {
            @Override
            public void onSucceed() {
                ToastUtil.show("客户端支付成功");
                // On success and failure alike, the crowdfunding order list is opened and checkout
                // is closed, so the order can be seen whatever the payment result.
                Intent intent = new Intent(MyApplication.getApplication(),
                        CrowdFundOrderActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                Log.d(TAG, "MSG = " + msg);
                ToastUtil.show("支付失败");
                Intent intent = new Intent(MyApplication.getApplication(),
                        CrowdFundOrderActivity.class);
                startActivity(intent);
                finish();
            }
        };

        mCartAdpater = new BaseAdapter() {
            @Override
            public int getCount() {
                return mListCart.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A recycled row is reused when one is given; otherwise a new row is inflated.
                if (view == null) {
                    view = View.inflate(MyApplication.getApplication(), R.layout
                            .item_commit_crowdfund, null);
                }
                ImageView ivHead = (ImageView) view.findViewById(R.id.iv_item_commit_head);
                TextView tvName = (TextView) view.findViewById(R.id.tv_item_commit_name);
                TextView tvPrice = (TextView) view.findViewById(R.id.tv_item_commit_price);
                TextView tvSpecification = (TextView) view.findViewById(R.id
                        .tv_item_commit_specification);
                TextView tvPriceFalse = (TextView) view.findViewById(R.id
                        .tv_item_commit_price_false);

                final CartResult.CartItem item = mListCart.get(i);
                String url = ImageUrlHelper.checkUrl(item.image, sItemImageSquare, sItemImageSquare);
                ImageLoader.getInstance().displayImage(url, ivHead);

                tvName.setText(item.name);
                // Shows full price and deposit together; for example, price 299 and
                // subscriptionPrice 50 give "￥299 定金￥50".
                tvPrice.setText(String.format("￥%s 定金￥%s", item.price, item.subscriptionPrice));
                // The original price is shown only when it exists and differs from the current
                // price. Otherwise the text is cleared so a recycled row keeps no old value.
                if (item.marketPrice != null && !item.marketPrice.equals(item.price)) {
                    tvPriceFalse.setText(String.format("原价￥%s", item.marketPrice));
                } else {
                    tvPriceFalse.setText("");
                }
                // OR-ing the strike-through flag is idempotent, so binding a recycled row
                // repeatedly still leaves a single flag.
                tvPriceFalse.getPaint().setFlags(tvPriceFalse.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvSpecification.setText(item.specValue);
                return view;
            }
        };

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getData() {
        // super.getData requests the default address unless one was already picked; the cart
        // request follows.
        super.getData();

        CartHelper.getCartListCrowdFund(new WeakReference<DataListener<CartResultCrowdFund>>
                (mCartListener));
    }

    @Override
    protected void filterData() {
        mListCart.clear();
        // Copies the cart items unchanged; onCartResult calls this only after checking that list
        // is non-null.
        mListCart.addAll(mCartResult.list);
    }

    /**
     * 众筹订单提交
     */
    @Override
    protected void commitOrder(CommitOrderParam param) {
        CartHelper.commitCrowdFund(param, new WeakReference<DataListener<CommitOrderResult.Data>>
                (mOrderListener));
    }

    /**
     * 众筹订单支付
     */
    @Override
    protected int getPayType() {
        return CROWD_FUND_PAY_TYPE;
    }

    /**
     * 购物车数据监听器
     */
    protected DataListener<CartResultCrowdFund> mCartListener = new
            DataListener<CartResultCrowdFund>() {
                @Override
                public void onFailure(int code, String msg) {
                    // The sync dialog is closed here because onCartResult, which normally closes
                    // it, is not called on failure.
                    ToastUtil.show("同步失败");
                    mDialogSync.dismiss();
                }

                @Override
                public void onSucess(boolean isLocal, CartResultCrowdFund result) {
                    // The result is stored before onCartResult, which dismisses the sync dialog
                    // and returns early on null. The later null check guards the total, so it is
                    // set only for a real response, even one whose list is null.
                    mCartResultCrowdFund = result;
                    onCartResult(result);
                    if (result == null) {
                        return;
                    }
                    tvPriceTotal.setText(String.valueOf(mCartResultCrowdFund.subscription));
                }
            };
}
