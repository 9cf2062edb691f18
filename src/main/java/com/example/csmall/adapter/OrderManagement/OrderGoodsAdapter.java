/*
 * Shows a list of orders in which each row gets its order number, time, amount and an inner
 * product list, and its two action buttons are set by `currentStatus`. For unpaid online orders,
 * the pay button opens a shared popup. `showPopuWindow` records the row in `pos`, and `onClick`
 * reads `pos` later to pay by WeChat or Alipay. Cancelling an order and confirming receipt both go
 * through a `PromptDialog` and then an HTTP GET. On success they broadcast the action "更新订单状态".
 * `getView` overwrites `payButton` and `payCountStr` for every row it binds, so these fields hold
 * the last bound row, not the clicked one.
 */
package com.example.csmall.adapter.OrderManagement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.Activity.OrderManagement.OrderDetailActivity;
import com.example.csmall.Activity.WebView.WebViewActivity;
import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.DateUtil;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.PromptDialog;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.business.pay.aliPay.APayUtil;
import com.example.csmall.model.OrderPay;
import com.example.csmall.model.User;
import com.example.csmall.toolers.MyListView;
import com.example.csmall.wxapi.WxPayUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 类说明  
 * 商品列表外层嵌套包含的具有商品图片、商品类型、描述等的列表！
 */
public class OrderGoodsAdapter extends BaseAdapter  implements View.OnClickListener{
	private static final String TAG = "OrderGoodsAdapter";
	private Activity activity;
	
	private List<OrderPay.Data> orderPay;
	
	/**
	 * Holds the go-pay button of the row bound most recently; `showPopuWindow` uses it only as the
	 * anchor view when showing the popup.
	 */
	protected Button payButton;
	
	/**
	 * Order id read by `sure_takeof` to build its URL; `getView` overwrites it with each bound
	 * row's id.
	 */
	private String payCountStr;
	
	protected PromptDialog Messdialog;

	protected OrderGoodsItemAdapter adapter;
	
	private User.data user;
	
	//弹出支付方式框的变量
	private PopupWindow popuWindow;
	private View popwinView;
	private TextView weixinTextView,zhifubaoTextView;
	
	/**
	 * Position of the row whose pay button opened the popup; the payment handlers read it when a
	 * payment row is tapped.
	 */
	private int pos;
	/*
	 * 弹出弹框的线性布局
	 */
	private LinearLayout popwinLv1,popwinLv2,popwinLv3;
	/**
	 * A null `orderPay` leaves the list null, so `getCount` returns 0 until `setData` or
	 * `add_new_Item` supplies one. The popup view is inflated once here and shared by every row;
	 * only its first two lines get this adapter as click listener.
	 */
	public OrderGoodsAdapter(Activity activity,	OrderPay orderPay) {
		this.activity = activity;
		if (orderPay!=null) {
			this.orderPay = orderPay.data;	
		}
		Messdialog=new PromptDialog(activity);
		/**
		 * 创建弹框布局版面
		 */
		popwinView=activity.getLayoutInflater().inflate(R.layout.popwin_choose, null);
		/*
		 * 隐藏弹框布局版面的头标签
		 */
		popwinView.findViewById(R.id.tv_choose_title).setVisibility(View.GONE);
		/*
		 * 获取布局视图的各方面资源
		 */
		popwinLv1=(LinearLayout) popwinView.findViewById(R.id.pop_choose_line1);
		popwinLv2=(LinearLayout) popwinView.findViewById(R.id.pop_choose_line2);
		popwinLv3=(LinearLayout) popwinView.findViewById(R.id.pop_choose_line3);
		
		weixinTextView = (TextView) popwinView.findViewById(R.id.pop_choose_tv1);
		zhifubaoTextView = (TextView) popwinView.findViewById(R.id.pop_choose_tv2);
		weixinTextView.setText("微信支付");
		zhifubaoTextView.setText("支付宝支付");
		popwinLv1.setOnClickListener(this);
		popwinLv2.setOnClickListener(this);
		
	}
	@Override
	public int getCount() {
		return orderPay==null?0:orderPay.size();
	}
	@Override
	public OrderPay.Data getItem(int position) {
		return orderPay.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 final ViewHolder holder;
		// Row views are recycled, so each status branch below must set visibility, text and
		// enabled state again rather than rely on the defaults from inflation.
		if (convertView==null) {
			holder=new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.item_fragment_order_pay, null);
			holder.wait_Pay_tv = (TextView) convertView.findViewById(R.id.wait_Pay_tv);
			holder.wait_time_tv = (TextView) convertView.findViewById(R.id.wait_time_tv);
			holder.wait_money_count = (TextView) convertView.findViewById(R.id.wait_money_count);
			holder.wait_button_look = (Button) convertView.findViewById(R.id.wait_button_look);
			holder.wait_button_goPay = (Button) convertView.findViewById(R.id.wait_button_goPay);			
			holder.wait_button_canclePay = (Button) convertView.findViewById(R.id.wait_button_canclePay);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}	
		OrderPay.Data datas = getItem(position);
		holder.wait_Pay_tv.setText("编号:"+datas.code);
		holder.wait_time_tv.setText(DateUtil.getTimes(datas.createTime));
		holder.wait_money_count.setText("￥ "+datas.amount);
		// Overwritten on every bind, so after scrolling this holds the id of whichever row was
		// drawn last.
		payCountStr=datas.id;
		payButton = holder.wait_button_goPay;
		//一个订单里面的集合商品
		MyListView listView = (MyListView) convertView.findViewById(R.id.order_goodslist);
		
		// Status is matched with equals on currentStatus, so a null status throws here. A value
		// outside the four handled ones leaves the inner list without an adapter.
		adapter = null;
		if (datas.currentStatus.equals("unpay")) {//等待付款
			holder.wait_button_goPay.setVisibility(View.VISIBLE);
			// Cash-on-delivery orders are not paid in the app: the button reads "请等待收货" and is
			// disabled instead of opening the payment popup.
			if (com.example.csmall.model.OrderPay.isCod(datas)) {
				adapter = new OrderGoodsItemAdapter(activity,datas.productList,
						"unpay","货到付款");
				holder.wait_button_goPay.setText("请等待收货");
				holder.wait_button_goPay.setEnabled(false);	
			}else{
				adapter = new OrderGoodsItemAdapter(activity,datas.productList,
						"unpay","等待付款");
				holder.wait_button_goPay.setText("付款");
				holder.wait_button_goPay.setEnabled(true);
				holder.wait_button_goPay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						showPopuWindow(position);
					}
				});
			}
			// The cancel button is offered only when `status` is "1"; any other value hides it.
			if (datas.status.equals("1")) {
				holder.wait_button_canclePay.setVisibility(View.VISIBLE);
				holder.wait_button_canclePay.setText("取消订单");
				holder.wait_button_canclePay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The OK handler dismisses the dialog and then cancels the order at this
						// row's position, which is captured by the anonymous class.
						Messdialog.showExitGameAlert();
						Messdialog.setCancelTextView("取消");
						Messdialog.setContentTextView("是否取消订单");
						Messdialog.setOkTextView("确定");
						Messdialog.setTitleTextView("订单消息");
						Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Messdialog.dissDialog();
							}
						});
						Messdialog.getOkTextView().setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								Messdialog.dissDialog();
								member_canPay(position);
							}
						});
						
					}
				});
			}else{
				holder.wait_button_canclePay.setVisibility(View.GONE);
			}

		}
		// These checks are separate `if`s, but each compares against a different literal, so at
		// most one branch sets the inner adapter.
		if (datas.currentStatus.equals("undelivery")) {//等待发货
			adapter = new OrderGoodsItemAdapter(activity,datas.productList,"undelivery",
					"等待发货");
			holder.wait_button_goPay.setVisibility(View.GONE);
			holder.wait_button_canclePay.setVisibility(View.GONE);
		}
		if (datas.currentStatus.equals("deliveryed")) {//等待收货
			adapter = new OrderGoodsItemAdapter(activity,datas.productList,"deliveryed",
					"等待收货");
			// For shipped orders both buttons are repurposed: go-pay opens the logistics page and
			// cancel confirms receipt.
			holder.wait_button_goPay.setVisibility(View.VISIBLE);
			holder.wait_button_canclePay.setVisibility(View.VISIBLE);
			holder.wait_button_goPay.setEnabled(true);
			holder.wait_button_goPay.setText("查看物流");
			holder.wait_button_canclePay.setText("确认收货");
			holder.wait_button_goPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//物流
					Intent intent = new Intent(activity,WebViewActivity.class);
					// The logistics page is the web page for this row's order id, loaded in
					// `WebViewActivity` through the "webUrl" extra.
					intent.putExtra("webUrl","http://appshop.store.example/member/express.php?orderId="+getItem(position).id);
					activity.startActivity(intent);
				}
			});
			holder.wait_button_canclePay.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
					Messdialog.showExitGameAlert();
					Messdialog.setCancelTextView("取消");
					Messdialog.setContentTextView("确认收货");
					Messdialog.setOkTextView("确定");
					Messdialog.setTitleTextView("订单消息");
					Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Messdialog.dissDialog();
						}
					});
					Messdialog.getOkTextView().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							Messdialog.dissDialog();
							// `payCountStr` is reset to this row's id because other rows bound
							// since this one may have overwritten it, and `sure_takeof` reads only
							// that field.
							payCountStr = getItem(position).id;
							// The button is passed in so that `sure_takeof` can change its text to
							// "已收货" once the server accepts.
							sure_takeof(holder.wait_button_canclePay);
						}
					});
				}
			});
		}
		if (datas.currentStatus.equals("uncomment")) {//已完成
			adapter= new OrderGoodsItemAdapter(activity,datas.productList,"uncomment",
					"已完成");
			holder.wait_button_goPay.setText("已完成");
			holder.wait_button_goPay.setVisibility(View.GONE);
			holder.wait_button_canclePay.setVisibility(View.GONE);
		}

		holder.wait_button_look.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity,OrderDetailActivity.class);
				// The whole `Data` object is sent as the "value" extra; this `putExtra` overload
				// requires `Data` to be `Serializable` or `Parcelable`.
				intent.putExtra("value",getItem(position));
				activity.startActivity(intent);
			}
		});
		// If no status branch matched, `adapter` is still null here and the inner list shows
		// nothing.
		listView.setAdapter(adapter);
		return convertView;
	}
	public class ViewHolder
	{
		private TextView wait_Pay_tv,	wait_time_tv, wait_money_count;
		private Button wait_button_look,wait_button_goPay, wait_button_canclePay;
		public MyListView list;
		public ImageView shareTother;
	}
	
	/**
	 * The `PopupWindow` is created on the first call and reused afterwards. It is focusable and
	 * fills the parent, with a translucent black backdrop (ARGB 0x90000000).
	 */
	public void showPopuWindow(int position){
		//创建弹出框了框体版面
		if (popuWindow==null) {
			popuWindow=new PopupWindow(popwinView,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			popuWindow.setFocusable(true);//可获得焦点
			ColorDrawable dw=new ColorDrawable(0x90000000);
			popuWindow.setBackgroundDrawable(dw);
		}
		// `pos` is stored before the popup shows, so the later tap on a payment line pays for this
		// row.
		this.pos=position;
		//将弹出框显示在屏幕
		popuWindow.showAtLocation(payButton, Gravity.BOTTOM, 0, 0);
		/*
		 * 触摸事件
		 */
		popwinView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch released on the popup's root view closes it; returning true consumes
				// every event that reaches the root.
				if (event.getAction()==MotionEvent.ACTION_UP) {
					popuWindow.dismiss();
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// WeChat pay: the popup closes first, then `WxPayUtils` starts payment for the stored
		// row's order id.
		case R.id.pop_choose_line1:{
			popuWindow.dismiss();
			WxPayUtils wxPayUtils = new WxPayUtils(activity);
			wxPayUtils.pay(getItem(pos).id);
			break;
		}
		case R.id.pop_choose_line2:
			// Alipay: `aliPay` starts its request for the stored row before the popup is
			// dismissed.
			aliPay();
			popuWindow.dismiss();
			break;
		default:
			break;
		}
		
	}
	
	
	/** 
	 * 追加列表数据
	 */
	public void add_new_Item(List<OrderPay.Data> da) {
		if (orderPay!=null) {
			orderPay.addAll(da);
		}else{
			orderPay = da;
		}
	}
	/** 
	 * setData(刷新数据) 
	 */
	public void setData(List<OrderPay.Data> da) {
		// Replaces the list reference and redraws at once; null empties the view through
		// `getCount`.
		this.orderPay = da;
		notifyDataSetChanged();
	}

	/**
	 * aliPay(付款头订单) 
	*/
	private void aliPay() {
		// Requests the Alipay order parameters for the order at `pos`.
		String url = UrlHelper.AliPayGet+getItem(pos).id;
		try {
			HttpHelper.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(activity, "无法支付!", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					FunctionUtil.getConnnectHttpMsg(arg0.result);
					System.out.println("alipay = "+arg0.result);
					try {
						boolean msg = FunctionUtil.
								cheakIsOperaSuccess(arg0.result);
						//判断请求是否成功
						if (msg) {
							String str = arg0.result;
							//1. Json解析
							JSONObject param = new JSONObject(str);
							String data = param.getString("data");
							JSONObject Versionobject = new JSONObject(data);
							String orderId = Versionobject.getString("out_trade_no");
							String name = Versionobject.getString("name");
							// The amount comes from the local order item and must be a numeric
							// string for `Double.valueOf`.
							new APayUtil(activity, orderId,Double.valueOf(getItem(pos).amount), name, null).pay();
						}else {
							Toast.makeText(activity, "无法支付!", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 取消订单方法
	 */
	private void member_canPay(final int positon) {
		user = ((MyApplication) activity.getApplication()).getUser_2();
		// The item is captured before the request so that the success handler removes this exact
		// object, even if positions have shifted in the meantime.
		final OrderPay.Data item = getItem(positon);
		String url = UrlHelper.canclePayGet+item.id;

		try {
			HttpHelper.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(activity, "获取网络数据失败", Toast.LENGTH_LONG).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String msg = FunctionUtil.getConnnectHttpMsg(arg0.result);
							boolean value = FunctionUtil.cheakIsOperaSuccess(arg0.result);
							if (value) {
								Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
								// The cancelled order is removed locally and the list redrawn; the
								// broadcast then tells other receivers to reload order state.
								orderPay.remove(item);
								notifyDataSetChanged();//刷新
								Intent mIntent = new Intent("更新订单状态");
								activity.sendBroadcast(mIntent);
							}else {
								Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sure_takeof(final TextView tView) {
		// Uses `payCountStr`, which the confirm button's OK handler sets just before calling here.
		String url = UrlHelper.take_goods+payCountStr;
		try {
			HttpHelper.send(HttpRequest.HttpMethod.GET, url, 
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							FunctionUtil.getConnnectHttpMsg(arg0.result);
							boolean msg = FunctionUtil.
									cheakIsOperaSuccess(arg0.result);
							// On failure the server response is logged and a generic toast is
							// shown; network errors are ignored silently.
							if (msg) {
								tView.setText("已收货");
								activity.sendBroadcast(new Intent("更新订单状态"));
								Toast.makeText(activity, "订单交易成功!", Toast.LENGTH_LONG).show();
							}else {
								LogHelper.d(TAG,"arg0.result:"+arg0.result);
								Toast.makeText(activity, "暂无数据!", Toast.LENGTH_LONG).show();
							}
						}

			});
		} catch (Exception e) {
			LogHelper.e(TAG, e);
		}
	}
	
}
