/*
 * Lists the user's diamond custom orders ten per page, reloading page one on resume and on
 * pull-down and appending the next page on pull-up. timerPage holds the next page to request, and
 * orderRequestSeq lets only the newest request's response touch the list. DiamondOrderAdapter
 * draws one row per order from the shared diamondData list, with the deposit amount, a pay button
 * driven by payStatus and a nested product list built by dOrderItemAdapter. Paying goes through
 * the inherited popup to WeChat or Alipay, and a successful Alipay payment opens
 * DiamondOrderActivity.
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
import com.example.csmall.model.order.DiamondOrderModel;
import com.example.csmall.module.mall.DiamondActivity;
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

/**
 * 钻石定制订单
 */

public class DiamondOrderFragment extends OrderListFragment
{
    private static final String TAG = "DiamondOrderFragment";

    /**
     * Model of the most recently parsed page; only its data list is used.
     */
    private DiamondOrderModel diamondOrderModel;
    /**
     * Null until the first page arrives; page one replaces it and later pages are appended to it
     * in place.
     */
    private List<DiamondOrderModel.Data> diamondData;
    private List<DiamondOrderModel.productList> productList = new ArrayList<>();
    private DiamondOrderAdapter diamondOrderAdapter;
    private DiamondOrderAdapter.dOrderItemAdapter orderItemAdapter;
    /**
     * Bumped by each OrderGet call; callbacks compare their captured value against it to drop
     * stale responses.
     */
    private int orderRequestSeq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container,savedInstanceState);
        // The adapter starts with no OrderPay and no orders; rows appear once OrderGet fills
        // diamondData.
        diamondOrderAdapter = new DiamondOrderAdapter(getActivity(), null);
        listView.setAdapter(diamondOrderAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                //当下拉刷新时重新刷新下订单数据
                timerPage=1;
                // Restarting at page 1 also takes a new sequence number, which invalidates any
                // load-more still in flight.
                OrderGet("1");
            }

            // Pull-up requests timerPage, which points one past the last page loaded, e.g. 3 after
            // pages 1 and 2.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                //当上拉刷新时去加载更多订单数据
                OrderGet(String.valueOf(timerPage));
            }
        });

        return v;
    }

    @Override
    public void onResume()
    {
        // Runs on every resume, including the return from the detail screen or a payment, so order
        // statuses are fetched again from page 1.
        timerPage = 1;
        OrderGet("1");
        super.onResume();
    }

    @Override
    void weixinPayOnClick(int position)
    {
        // Pays by the row's order id; unlike the Alipay path, no listener is passed here.
        WxPayUtils wxPayUtils = new WxPayUtils(getActivity());
        wxPayUtils.pay(UrlHelper.DiamondWeixinpay, diamondData.get(position).id);
    }

    @Override
    void alipPayOnClick(int position)
    {
        DiamondOrderModel.Data datas = diamondData.get(position);
        PayData payData = new PayData();
        // The task holds the listener only weakly; the mPayListener field keeps it reachable while
        // the fragment exists.
        payData.mWrListener = new WeakReference<AsyncListener>(mPayListener);
        payData.mActivity = getActivity();

        payData.money = datas.subscription;  //定制钻石支付订金
        payData.mOrderId = datas.id;
        String payUrl = UrlHelper.DiamondAlipay;

        AliPayTask aliPayTask = new AliPayTask(payUrl, datas.id, getActivity(), new WeakReference<AsyncListener>(mPayListener), payData);
        aliPayTask.excecute();
    }

    AsyncListener mPayListener = new AsyncListener()
    {
        @Override
        public void onSucceed()
        {
            // After a successful payment the diamond order screen is opened and the pay popup is
            // closed.
            Intent intent = new Intent(MyApplication.getApplication(), DiamondOrderActivity.class);
            startActivity(intent);
            popuWindow.dismiss();
        }

        @Override
        public void onFail(int errorCode, String msg)
        {
            Log.d(TAG, "MSG = "+msg);
            popuWindow.dismiss();
        }
    };

    private void OrderGet(String pageIndex)
    {
        // pageIndex is 1-based and the page size is fixed at 10.
        String url = UrlHelper.diyorderList + "?pageIndex=" + pageIndex + "&pageSize=10";
        // Example: a load-more takes seq 2, then a pull-down takes seq 3 and resets timerPage to
        // 1. When seq 2's response arrives it no longer matches orderRequestSeq and is dropped, so
        // page 2 is not appended onto the fresh page 1.
        final int seq = ++orderRequestSeq;
        HttpHelper.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException error, String msg)
            {
                // A stale failure is ignored so it neither ends the newer request's refresh
                // indicator nor shows an error for it.
                if (seq != orderRequestSeq) return;
                listView.onRefreshComplete();
                ToastUtil.show("获取网络数据失败", 0);
                lvLoad.onError("获取网络数据失败");

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                if (seq != orderRequestSeq) return;
                // Loading and refreshing end before parsing, so they stop even if parsing throws
                // below.
                lvLoad.onFinish();
                listView.onRefreshComplete();
                // If the server reports failure nothing changes and timerPage stays put, so the
                // next pull-up asks for the same page again.
                try
                {
                    //判断状态是否正确
                    if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result))
                    {
                        Log.d(TAG, "result = " + responseInfo.result);
                        diamondOrderModel = gson.fromJson(responseInfo.result, DiamondOrderModel.class);
                        //判断是否为第一次加载
                        if (timerPage == 1)
                        {
                            Log.i(TAG, "--------------" + timerPage + "页" + responseInfo.result);
                            // Page one replaces the whole list and notifies the adapter, and
                            // timerPage becomes 2.
                            diamondOrderAdapter.setdOrderData(diamondOrderModel.data);
                            //加载完把timerPage自加
                            timerPage = timerPage + 1;
                        } else
                        {//非第一次以上的刷新
                            Log.i(TAG, "--------------" + timerPage + "页" + responseInfo.result);
                            // d_add_new_Item does not notify, so the notify call has to follow it.
                            diamondOrderAdapter.d_add_new_Item(diamondOrderModel.data);
                            diamondOrderAdapter.notifyDataSetChanged();
                            timerPage = timerPage + 1;
                        }


                    }

                } catch (Exception e)
                {
                    // Any exception in parsing or adding the page lands here, e.g. a null data
                    // list passed to addAll; timerPage is not advanced in that case.
                    ToastUtil.show("网络数据解析失败", 0);
                }


            }


        });
    }

    /**
     * Counts and draws its rows from the fragment's diamondData, which OrderGet fills through
     * setdOrderData and d_add_new_Item.
     */
    public class DiamondOrderAdapter extends OrderGoodsAdapter
    {


        public DiamondOrderAdapter(Activity activity, OrderPay orderPay)
        {
            super(activity, orderPay);
        }

        @Override
        public int getCount()
        {
            // Null means no page has loaded yet, so the list shows nothing.
            return diamondData == null ? 0 : diamondData.size();
        }

        public void d_add_new_Item(List<DiamondOrderModel.Data> data)
        {
            // Appends into the list object taken from the first page's model, so that list grows
            // too; with nothing loaded yet, the page's list is adopted as is.
            if (diamondData != null)
            {
                diamondData.addAll(data);
            } else
            {
                diamondData = data;
            }
        }

        public void setdOrderData(List<DiamondOrderModel.Data> data)
        {
            // Keeps the given list reference without copying it.
            diamondData = data;
            notifyDataSetChanged();
            Log.i(TAG, "首次刷新");
        }

        public DiamondOrderModel.Data getdItem(int position)
        {
            return diamondData.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Views are looked up once per inflated row and reused through the holder when Android
            // recycles the row.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_fragment_order_pay, null);
                holder.wait_Pay_tv = (TextView) convertView.findViewById(R.id.wait_Pay_tv);
                holder.wait_time_tv = (TextView) convertView.findViewById(R.id.wait_time_tv);
                holder.wait_money_count = (TextView) convertView.findViewById(R.id.wait_money_count);

                holder.wait_button_look = (Button) convertView.findViewById(R.id.wait_button_look);
                holder.wait_button_goPay = (Button) convertView.findViewById(R.id.wait_button_goPay);
                holder.wait_button_canclePay = (Button) convertView.findViewById(R.id.wait_button_canclePay);
                holder.order_price = (TextView)convertView.findViewById(R.id.order_price);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // The amount shown is the deposit (subscription), not the order total.
            holder.order_price.setText("钻石定金：");
            DiamondOrderModel.Data datas = getdItem(position);
            holder.wait_Pay_tv.setText("编号:" + datas.code);
            holder.wait_time_tv.setText(DateUtil.getTimes(datas.time));
            holder.wait_money_count.setText("￥ " + datas.subscription);
            Log.i(TAG, "=====================" + datas.paid);
            // Status 99 and status 3 turn the button into an inert label. A recycled row may still
            // carry a listener from an earlier order, so setClickable(false) is what stops taps
            // there; setting a listener in the else branch makes it clickable again.
            if (datas.payStatus == 99)
            {
                holder.wait_button_goPay.setText("已支付定金");
                holder.wait_button_goPay.setClickable(false);
            } else if (datas.payStatus == 3)
            {
                holder.wait_button_goPay.setText("支付完成");
                holder.wait_button_goPay.setClickable(false);
            }
            else
            {
                holder.wait_button_goPay.setText("支付定金");
                holder.wait_button_goPay.setClickable(true);
                holder.wait_button_goPay.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The row position goes to the inherited popup, and the pay handlers here
                        // look up diamondData by that position.
                        showPayPopuWindow(view, position);
                    }
                });
            }
            // Status 5 hides the pay and cancel buttons for this row; other rows show the pay button.
            holder.wait_button_goPay.setVisibility(datas.payStatus == 5 ? View.GONE : View.VISIBLE);
            if (datas.payStatus == 5)
            {
                holder.wait_button_canclePay.setVisibility(View.GONE);
            }

            holder.wait_button_canclePay.setVisibility(View.GONE);

            // The nested product list is looked up on every bind rather than kept in the holder.
            MyListView listView = (MyListView) convertView.findViewById(R.id.order_goodslist);
            //点击查看进入订单详情
            holder.wait_button_look.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // The listener is set again on every bind so a recycled row opens the order it
                    // now shows; DiamondOrderDetailActivity reads the id from the "value" extra.
                    Intent intent = new Intent(getActivity(), DiamondOrderDetailActivity.class);
                    intent.putExtra("value", getdItem(position).id);
                    getActivity().startActivity(intent);
                }
            });
            // orderItemAdapter keeps only the inner adapter of the row bound most recently.
            orderItemAdapter = new dOrderItemAdapter(datas, datas.productList);
            listView.setAdapter(orderItemAdapter);

            return convertView;
        }

        public class ViewHolder
        {
            private TextView order_price;
            private TextView wait_Pay_tv;
            private TextView wait_time_tv;
            private TextView wait_money_count;

            private Button wait_button_look;
            private Button wait_button_goPay;
            private Button wait_button_canclePay;
        }

        /**
         * Lists one order's products and also keeps the order itself, so each product row can show
         * order-level status text.
         */
        public class dOrderItemAdapter extends BaseAdapter
        {
            private List<DiamondOrderModel.productList> prdList;
            private DiamondOrderModel.Data orderDatas;

            public dOrderItemAdapter(DiamondOrderModel.Data datas, List<DiamondOrderModel.productList> productList)
            {
                this.prdList = productList;
                this.orderDatas = datas;
            }

            @Override
            public int getCount()
            {
                return prdList.size();
            }

            @Override
            public Object getItem(int position)
            {
                return prdList.get(position);
            }

            @Override
             public long getItemId(int position)
            {
                // Every item reports id 0, so rows are told apart only by position.
                return 0;
            }

            public DiamondOrderModel.productList getdItem(int position)
            {
                return prdList.get(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                ViewHolder holder;
                if (convertView == null)
                {
                    holder = new ViewHolder();
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_orde_goods, null);
                    holder.wait_goods_Name = (TextView) convertView.findViewById(R.id.wait_goods_Name);
                    holder.wait_goods_Price = (TextView) convertView.findViewById(R.id.wait_goods_Price);
                    holder.wait_goods_Count = (TextView) convertView.findViewById(R.id.wait_goods_Count);
                    holder.my_pay_state_t = (TextView) convertView.findViewById(R.id.my_pay_state_t);
                    holder.wait_goods_Image = (ImageView) convertView.findViewById(R.id.wait_goods_Image_t);
                    // The click listener is attached only when the row view is first inflated. At
                    // click time it reads urlId from the row's holder, the product the row shows.
                    convertView.setOnClickListener(new DiamondOnClickListener());
                    convertView.setTag(holder);
                } else
                {
                    holder = (ViewHolder) convertView.getTag();
                }

                DiamondOrderModel.productList proList = getdItem(position);
                holder.wait_goods_Name.setText(proList.name);
                holder.wait_goods_Price.setText("¥" + proList.price);
                // Next, the order's string status picks the note: "5" shows closed, "1" shows
                // submitted and awaiting review, and anything else is blanked so recycled rows
                // drop old text.
                holder.wait_goods_Count.setText("共 " + proList.count + " 件");

                //设置交易状态
                if (orderDatas.status.equals("5"))
                    holder.my_pay_state_t.setText("交易已关闭");
                else if (orderDatas.status.equals("1"))
                    holder.my_pay_state_t.setText("您已提交订单，请等待客服审单");
                else
                    holder.my_pay_state_t.setText("");
                holder.urlId = proList.code;

                ImageLoader imageLoader = ImageLoader.getInstance();
                if (TextUtils.isEmpty(proList.pic)) {
                    holder.wait_goods_Image.setImageResource(R.drawable.no_pic);
                } else {
                    Log.d(TAG, "proList.pic = " + proList.pic);
                    if (getActivity() != null) {
                        // Requests an image a third of the window width in both dimensions; when
                        // the fragment is detached getActivity() is null, so the image view keeps
                        // its previous content.
                        String imageUrl = Utils.LoadImgHaveHead(proList.pic,
                                Utils.getWindowWidth(getActivity()) / 3,
                                Utils.getWindowWidth(getActivity()) / 3, 80);
                        imageLoader.displayImage(imageUrl, holder.wait_goods_Image,
                                DisplayImageOptionsUnits.getIns().displayImageOptions(), null);
                    }
                }

                return convertView;
            }

            /**
             * Opens DiamondActivity for the tapped product, passing the code stored in that row's
             * holder under "BUNDLE_KEY_PARAM".
             */
            private class DiamondOnClickListener implements View.OnClickListener
            {
                @Override
                public void onClick(View v)
                {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DiamondActivity.class);
                    bundle.putString("BUNDLE_KEY_PARAM", ((ViewHolder) v.getTag()).urlId);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            }

            public class ViewHolder
            {
                public ImageView wait_goods_Image;
                private TextView wait_goods_Name;
                private TextView wait_goods_Price;
                private TextView wait_goods_Count;
                private TextView my_pay_state_t;
                /**
                 * Product code of the row, set on every bind and read on click.
                 */
                private String urlId;
            }
        }

    }




}
