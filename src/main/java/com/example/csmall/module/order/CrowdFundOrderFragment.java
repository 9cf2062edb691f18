/*
 * Shows the user's crowd-funding orders in a pull-to-refresh list, fetched from a GET endpoint ten
 * at a time. The timerPage value picks the page: resume and pull-down reset it to 1 so the reply
 * replaces the list, pull-up requests the current value so the reply is appended, and each parsed
 * reply advances it by one. A request counter drops replies from superseded requests. The outer
 * adapter draws one row per order from the shared crowdFundData list, with a deposit button whose
 * label depends on the pay statuses. Each row holds a nested list drawn by an inner adapter over
 * that order's products.
 */
package com.example.csmall.module.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.DateUtil;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.Util.Utils;
import com.example.csmall.adapter.OrderManagement.OrderGoodsAdapter;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.business.pay.PayData;
import com.example.csmall.business.pay.aliPay.AliPayTask;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.model.OrderPay;
import com.example.csmall.model.order.CrowdFundOrderModel;
import com.example.csmall.toolers.MyListView;
import com.example.csmall.wxapi.WxPayUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

//众筹订单
public class CrowdFundOrderFragment extends OrderListFragment {
    private static final String TAG=CrowdFundOrderFragment.class.getSimpleName();
    private CrowdFundOrderAdapter crowdFundOrderAdapter;
    private CrowdFundOrderAdapter.cfOrderItemAdapter orderItemAdapter;
    /**
     * Incremented for every request. Each callback compares its captured copy to this field, so
     * only the newest request may touch the list. For example, if seq 2 is still in flight when a
     * pull-down sends seq 3, the later reply to seq 2 is dropped.
     */
    private int orderRequestSeq;
    private CrowdFundOrderModel crowdFundOrderModel;
    /**
     * Backs the outer adapter's row count and rows, and is indexed by the pay handlers. It stays
     * null until the first parsed reply, is replaced on page 1, and is appended to on later pages.
     */
    private List<CrowdFundOrderModel.Data> crowdFundData;
    private List<CrowdFundOrderModel.productList> productList=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=super.onCreateView(inflater, container, savedInstanceState);
        // The adapter is built with a null OrderPay and counts its rows from crowdFundData.
        crowdFundOrderAdapter = new CrowdFundOrderAdapter(getActivity(), null);
        listView.setAdapter(crowdFundOrderAdapter);
        // OnRefreshListener2 gives separate callbacks for pull-down and pull-up.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset before the request so the reply takes the replace branch instead of
                // appending.
                timerPage = 1;
                OrderGet("1");
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // timerPage already names the next page because each parsed reply increments it.
                // After page 1 loads it is 2, so this requests pageIndex=2.
                OrderGet(String.valueOf(timerPage));
            }
        });
        return  v;
    }

    @Override
    public void onResume() {
        // Set before fetching so every return to this screen reloads from page 1 and replaces the
        // rows.
        timerPage = 1;
        OrderGet("1");
        super.onResume();
    }
    @Override
    void weixinPayOnClick(int position) {
        Log.d(TAG,"mChoiceItemposition = " + mChoiceItemposition);
        // Position indexes crowdFundData, the same list the rows are drawn from.
        CrowdFundOrderModel.Data datas = crowdFundData.get(position);
        WxPayUtils wxPayUtils = new WxPayUtils(getActivity());
        wxPayUtils.pay(UrlHelper.WeiXinCrowdFundPayGet,datas.id);
    }

    @Override
    void alipPayOnClick(int position) {
        CrowdFundOrderModel.Data datas = crowdFundData.get(position);
        PayData payData = new PayData();
        // The listener is wrapped in a WeakReference, so PayData refers to it without keeping it
        // reachable.
        payData.mWrListener = new WeakReference<AsyncListener>(mPayListener);
        payData.mActivity = getActivity();
        // The order's amount is the same value the row shows as the deposit amount.
        payData.money = datas.amount;
        payData.mOrderId = datas.id;
        String payUrl = UrlHelper.CrowdFoundAliPayGet;
        AliPayTask aliPayTask = new AliPayTask(payUrl,datas.id,getActivity(), new WeakReference<>(mPayListener),payData);
        aliPayTask.excecute();
    }
    /**
     * Used by the Alipay path. The popup is dismissed whether payment succeeds or fails.
     */
    AsyncListener mPayListener = new AsyncListener() {
        @Override
        public void onSucceed() {
            // The intent is built with the application context and started from this fragment.
            Intent intent = new Intent(MyApplication.getApplication(),CrowdFundOrderActivity.class);
            startActivity(intent);
            popuWindow.dismiss();
        }
        @Override
        public void onFail(int errorCode, String msg) {
            Log.d(TAG,"MSG = " + msg);
            popuWindow.dismiss();
        }
    };
    private   void OrderGet(String pageIndex){
        // For example, pageIndex "2" gives cforderList?pageIndex=2&pageSize=10.
        String url= UrlHelper.cforderList+"?pageIndex="+pageIndex+"&pageSize=10";
        final int seq = ++orderRequestSeq;
        HttpHelper.send(HttpRequest.HttpMethod.GET,url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                // A stale failure is ignored completely, including the refresh indicator and the
                // error toast.
                if (seq != orderRequestSeq) return;
                listView.onRefreshComplete();
                ToastUtil.show("获取网络数据失败", Toast.LENGTH_SHORT);
                lvLoad.onError("获取网络数据失败");


            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (seq != orderRequestSeq) return;
                // Loading and refresh are stopped before parsing, so they end even when the check
                // fails or parsing throws.
                lvLoad.onFinish();
                listView.onRefreshComplete();
                try {
                    // A reply that fails this check leaves the list and timerPage unchanged, so
                    // the same page is requested again next time.
                    if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                        crowdFundOrderModel = gson.fromJson(responseInfo.result, CrowdFundOrderModel.class);
                        // The branch depends on timerPage when the reply arrives, not when the
                        // request was sent.
                        if (timerPage == 1) {
                            Log.i(TAG, "--------------" + responseInfo.result);
                            // setCfOrderData notifies the list itself. The append branch below has
                            // to call notifyDataSetChanged explicitly.
                            crowdFundOrderAdapter.setCfOrderData(crowdFundOrderModel.data);
                            timerPage++;
                        } else {
                            crowdFundOrderAdapter.cf_add_new_Item(crowdFundOrderModel.data);
                            crowdFundOrderAdapter.notifyDataSetChanged();
                            timerPage++;
                        }
                    }
                }catch (Exception e){
                    // Any exception thrown while parsing or updating the adapter ends up here. If
                    // it happens before the increment, timerPage stays the same and the next
                    // pull-up retries that page.
                    ToastUtil.show("网络数据解析失败",Toast.LENGTH_SHORT);
                }
            }
        });
    }


    @Override
    protected void initView() {
        super.initView();
    }

    /**
     * Keeps no rows of its own. Every row read goes through the enclosing fragment's crowdFundData
     * field.
     */
    public class CrowdFundOrderAdapter extends OrderGoodsAdapter {

        public CrowdFundOrderAdapter(Activity activity, OrderPay orderPay) {
            super(activity, orderPay);
        }
        @Override
        public int getCount() {
            // Reports zero rows until the first successful page has arrived.
            return crowdFundData==null?0:crowdFundData.size();
        }

        /**
         * The first append adopts the given list as crowdFundData. Later appends add to it.
         * Nothing is notified here, so the caller must do that.
         */
        public void cf_add_new_Item(List<CrowdFundOrderModel.Data> data){
            if(crowdFundData != null) {
                crowdFundData.addAll(data);
            }else {
                crowdFundData = data;
            }
        }
        public void setCfOrderData(List<CrowdFundOrderModel.Data> data){
            // Stores the reference itself, so the adapter shows exactly the list taken from the
            // parsed model.
            crowdFundData = data;
            notifyDataSetChanged();
            Log.i(TAG,"首次刷新");
        }
        public CrowdFundOrderModel.Data getCfItem(int index){
            return  crowdFundData.get(index);
        }
        public class ViewHolder{
            private  TextView wait_Pay_tv;
            private TextView wait_time_tv;
            private TextView wait_money_count;
            private TextView order_price;
            private Button wait_button_look;
            private Button wait_button_goPay;
            private Button wait_button_canclePay;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up only when a row is first inflated. Recycled rows reuse them
            // through the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = CrowdFundOrderFragment.this.getActivity().getLayoutInflater().inflate(R.layout.item_fragment_order_pay, null);
                holder.wait_Pay_tv = (TextView) convertView.findViewById(R.id.wait_Pay_tv);
                holder.wait_time_tv = (TextView) convertView.findViewById(R.id.wait_time_tv);
                holder.wait_money_count = (TextView) convertView.findViewById(R.id.wait_money_count);
                holder.wait_button_look = (Button) convertView.findViewById(R.id.wait_button_look);
                holder.wait_button_goPay = (Button) convertView.findViewById(R.id.wait_button_goPay);
                holder.wait_button_canclePay = (Button) convertView.findViewById(R.id.wait_button_canclePay);
                holder.order_price = (TextView) convertView.findViewById(R.id.order_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CrowdFundOrderModel.Data datas = getCfItem(position);
            holder.wait_Pay_tv.setText("编号:"+datas.code);
            holder.wait_time_tv.setText(DateUtil.getTimes(datas.time));
            holder.wait_money_count.setText("￥ "+datas.amount);
            // The cancel button is hidden on every row.
            holder.wait_button_canclePay.setVisibility(View.GONE);
            holder.order_price.setText("定金金额：");
            Log.i(TAG,"====================="+ datas.paid);
            // Both statuses at 3 mean the order is complete. payStatus 3 alone means the deposit
            // is paid. Any other value offers payment. For example, payStatus 3 with
            // orderPayStatus 1 shows "已支付定金" and is not clickable.
            if (datas.payStatus == 3 && datas.orderPayStatus ==3) {
                holder.wait_button_goPay.setText("支付完成");
                holder.wait_button_goPay.setClickable(false);
            }
            else if(datas.payStatus == 3){
                holder.wait_button_goPay.setText("已支付定金");
                holder.wait_button_goPay.setClickable(false);
            }
            else {
                holder.wait_button_goPay.setText("支付定金");
                holder.wait_button_goPay.setClickable(true);
                // The shared payButton field ends up pointing to the pay button of the unpaid row
                // that was bound most recently.
                payButton = holder.wait_button_goPay;
                holder.wait_button_goPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position this row was bound with, which is captured as final.
                        showPayPopuWindow(v, position);
                    }
                });
            }
            // The nested list is looked up on every bind because it is not cached in the holder.
            final MyListView listView=(MyListView) convertView.findViewById(R.id.order_goodslist);
            holder.wait_button_look.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(CrowdFundOrderFragment.this.getActivity(),CrowdFundOrderDetailActivity.class);
                    // The id is read at click time through getCfItem, so it reflects what the list
                    // holds at that moment.
                    intent.putExtra("value",getCfItem(position).id);
                    CrowdFundOrderFragment.this.getActivity().startActivity(intent);
                }
            });
            // A new inner adapter is built on every bind. The orderItemAdapter field keeps only
            // the most recent one.
            orderItemAdapter = new cfOrderItemAdapter(datas.productList);
            listView.setAdapter(orderItemAdapter);
            return convertView;
        }
        /**
         * Draws the product rows of a single order from the list passed to its constructor.
         */
        public class cfOrderItemAdapter extends BaseAdapter{
            private String urlId;
            private List<CrowdFundOrderModel.productList> prdList;
            public cfOrderItemAdapter(List<CrowdFundOrderModel.productList> productList){
                prdList = productList;
            }
            @Override
            public int getCount() {
                return prdList.size();
            }
            @Override
            public Object getItem(int position) {
                return prdList.get(position);
            }
            @Override
            public long getItemId(int position) {
                // Every item reports the same id, 0.
                return 0;
            }
            public CrowdFundOrderModel.productList getCfItem(int index){
                return  prdList.get(index);
            }
            public class ViewHolder{
                private TextView wait_goods_Name;
                private TextView wait_goods_Price;
                private TextView wait_goods_Count;
                private TextView my_pay_state_t;
                public ImageView wait_goods_Image;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Log.d(TAG,"getView ... ... ");
                ViewHolder holder;
                if(convertView == null){

                    holder = new ViewHolder();
                    convertView = CrowdFundOrderFragment.this.getActivity().getLayoutInflater().inflate(R.layout.item_orde_goods,null);
                    holder.wait_goods_Name = (TextView) convertView.findViewById(R.id.wait_goods_Name);
                    holder.wait_goods_Price = (TextView) convertView.findViewById(R.id.wait_goods_Price);
                    holder.wait_goods_Count = (TextView) convertView.findViewById(R.id.wait_goods_Count);
                    holder.my_pay_state_t = (TextView) convertView.findViewById(R.id.my_pay_state_t);
                    holder.wait_goods_Image = (ImageView) convertView.findViewById(R.id.wait_goods_Image_t);
                    // The listener is attached once, when the row is inflated, and stays with the
                    // view as it is recycled.
                    convertView.setOnClickListener(new CrowdFundOnClickListener());
                    convertView.setTag(holder);
                }else{
                    holder = (ViewHolder) convertView.getTag();
                }
                CrowdFundOrderModel.productList proList = getCfItem(position);
                holder.wait_goods_Name.setText(proList.name);
                holder.wait_goods_Price.setText("¥"+proList.price);
                holder.wait_goods_Count.setText("共 "+proList.count+" 件");
                // Cleared on every bind so a recycled row never keeps text from earlier use.
                holder.my_pay_state_t.setText("");
                // Overwritten on every bind, so it holds the code of the product bound last.
                urlId = proList.code;
                ImageLoader imageLoader = ImageLoader.getInstance();
                // Products with no picture get the placeholder drawable and no image request.
                if(TextUtils.isEmpty(proList.pic)){
                    holder.wait_goods_Image.setImageResource(R.drawable.no_pic);
                }else {
                    // The requested width and height are each one third of the window width. For
                    // example, a 1080-pixel window gives 360 by 360.
                    String imageUrl = Utils.LoadImgHaveHead(proList.pic, Utils.getWindowWidth(CrowdFundOrderFragment.this.getActivity()) / 3, Utils.getWindowWidth(CrowdFundOrderFragment.this.getActivity()) / 3, 80);
                    Log.d(TAG, "imageUrl = " + imageUrl);
                    imageLoader.displayImage(imageUrl, holder.wait_goods_Image, DisplayImageOptionsUnits.getIns().displayImageOptions(), null);
                }
                LogHelper.i(TAG,"proList.pic:"+proList.pic);
                return convertView;
            }
            private class CrowdFundOnClickListener implements View.OnClickListener{
                public CrowdFundOnClickListener(){

                }
                @Override
                public void onClick(View view) {

                }
            }
        }
    }
}
