/*
 * Base screen for order details, meant to be subclassed: onCreate inflates the layout from
 * initContentView, binds the top bar, status, price, recipient and goods views, reads the order id
 * from the "value" intent extra, and prepares a payment-choice popup. The popup's two rows call
 * the abstract weixinPayOnclick and alipPayOnclick, and subclasses open it with showPayPopuWindow.
 * OrderDetailAdapter recycles goods rows and hands each row to the overridable getViewInit hook.
 * getServiceTime pulls a server time out of a JSON reply and falls back to -1.
 */
package com.example.csmall.Activity.OrderManagement;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.model.order.CrowdFundOrderDetail;
import com.example.csmall.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类注释	订单详情 Activity 基类
 */
public abstract class StageOrderDetailActivity extends BaseActivity implements View.OnClickListener{

	protected final static int ORIGIN_PAY_TYPE = 1001;//前付全款
	protected final static int STAGE_PAY_TYPE = 1000; //众筹，后付等分期支付

	protected ImageView topBar_leftIv;
	protected TextView  topBar_titleTv;

	protected String id ;
	protected TextView mNewOrder;
	protected LinearLayout mContentView;
	protected CrowdFundOrderDetail mCrowdFundOrderDetail;
	protected int payType;

	protected TextView mOrderPrice;
	protected TextView mPayBalance;
	protected TextView mPayMoney;
	protected TextView mOrderDeposit;
	protected TextView mExpress;
	protected TextView mOrderDetail;
	protected TextView  wait_time_tv;

	protected TextView addressTextView;
	protected TextView nameTextView;
	protected TextView phoneTextView;
	protected ListView listView;
	protected TextView wait_Pay_tv;

	protected SimpleDateFormat mSimpleDateFormat;
	protected PopupWindow popuWindow;
	protected View popwinView;

	protected final static int NEW_ORDER = 1;  //新订单
	protected final static int CONFIRMED_ORDER = 2 ; //配货中
	protected final static int RETURNING_ORDER = 4; //退货中
	protected final static int CANCELED_ORDER = 5;  //订单取消
	/**
	 * 换货中
	 */
	protected final static int REPLACE_ORDER = 7;//换货中
	protected final static int RETURNED_ORDER = 8 ;//已退货
	protected final static String TAG = StageOrderDetailActivity.class.getSimpleName();

	/**
	 * Subclasses may override this to supply a different root view, but the result must still
	 * contain every id that onCreate looks up, and content_view must be a LinearLayout, or the
	 * casts and calls below fail.
	 */
	protected View initContentView() {
		return View.inflate(this, R.layout.activity_crowd_fund_order_detail, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(initContentView());
		mContentView = (LinearLayout) findViewById(R.id.content_view);
		// The popup view is inflated once here and shared with showPayPopuWindow, so initPopWindow
		// must run before any call that shows the popup.
		popwinView = View.inflate(this, R.layout.popwin_choose, null);
		popwinView.findViewById(R.id.tv_choose_title).setVisibility(View.GONE);
		initPopWindow(popwinView);
		// If the intent carries no "value" extra, id stays null.
		id = getIntent().getStringExtra("value");
		topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
		topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
		topBar_titleTv.setText("订单详情");
		topBar_leftIv.setImageResource(R.drawable.btn_back);
		topBar_leftIv.setVisibility(View.VISIBLE);
		// The back image and the deposit button use this class's onClick, which is empty here, so
		// their behaviour comes only from a subclass override.
		topBar_leftIv.setOnClickListener(this);

		mNewOrder = (TextView) findViewById(R.id.new_order);//订单状态
		mOrderPrice = (TextView) findViewById(R.id.order_price);  //订单价格
		mPayMoney = (TextView) findViewById(R.id.pay_money); //还支付回款
		wait_Pay_tv = (TextView) findViewById(R.id.wait_Pay_tv);
		wait_time_tv = (TextView) findViewById(R.id.wait_time_tv);
		mPayBalance = (TextView) findViewById(R.id.pay_balance); //还支付尾款
		//收件人相关
		nameTextView = (TextView) findViewById(R.id.order_detail_name);
		phoneTextView = (TextView) findViewById(R.id.order_detail_phone);
		addressTextView = (TextView) findViewById(R.id.order_detail_address);

		listView=(ListView) findViewById(R.id.order_goodslist);

		//付定金button
		mOrderDeposit = (TextView) findViewById(R.id.pay_deposit);
		mOrderDeposit.setOnClickListener(this);

		mExpress = (TextView) findViewById(R.id.order_express);
		mOrderDetail = (TextView) findViewById(R.id.order_cancel);
	}

	/**
	 * Only the first two rows get listeners, relabelled as WeChat and Alipay. Each listener closes
	 * the popup first if it is open, then hands off to the subclass.
	 */
	private void initPopWindow(View popwinView) {
		LinearLayout popwinLv1 = (LinearLayout) popwinView.findViewById(R.id.pop_choose_line1);
		LinearLayout popwinLv2 = (LinearLayout) popwinView.findViewById(R.id.pop_choose_line2);
		LinearLayout popwinLv3 = (LinearLayout) popwinView.findViewById(R.id.pop_choose_line3);
		TextView weixinTextView = (TextView) popwinView.findViewById(R.id.pop_choose_tv1);
		TextView zhifubaoTextView= (TextView) popwinView.findViewById(R.id.pop_choose_tv2);
		weixinTextView.setText("微信支付");//popwin_choose 项目支付方式支持微信和支付宝
		zhifubaoTextView.setText("支付宝支付");
		popwinLv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			// Only the dismiss is guarded by this if, so weixinPayOnclick runs on every click
			// whether or not the window was showing.
			if(popuWindow!=null && popuWindow.isShowing())
				popuWindow.dismiss();
				//微信支付
				weixinPayOnclick() ;

			}
		});
		popwinLv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(popuWindow != null && popuWindow.isShowing())
					popuWindow.dismiss();
				//支付宝支付
				alipPayOnclick() ;
			}
		});
	}

	protected abstract void weixinPayOnclick();


	protected abstract void alipPayOnclick();
	
	@Override
	public void onClick(View v) {

	}

	/**
	 * 类注释	orderDetail Adapter
	 */
	public class OrderDetailAdapter<T> extends BaseAdapter {
		/**
		 * Must not be null: getCount and getItem call it directly.
		 */
		private List<T> prdList;

		public String urlId ;

		@Override
		public int getCount() {
			return prdList.size();
		}

		public OrderDetailAdapter(List<T> productList, Activity activity) {
			this.prdList = productList;
		}

		@Override
		public T getItem(int position) {
			return prdList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public TextView wait_goods_Name;
			public TextView wait_goods_Price;
			public ImageView wait_goods_Image;
			public TextView wait_goods_Count;
			public TextView my_pay_state_t;//显示状况的textview
		}

		public T getCfItem(int position) {
			return prdList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_orde_goods, null);

				holder.wait_goods_Name = (TextView) convertView.findViewById(R.id.wait_goods_Name);
				holder.wait_goods_Price = (TextView) convertView.findViewById(R.id.wait_goods_Price);
				holder.wait_goods_Count = (TextView) convertView.findViewById(R.id.wait_goods_Count);
				holder.my_pay_state_t = (TextView) convertView.findViewById(R.id.my_pay_state_t);
				holder.wait_goods_Image = (ImageView) convertView.findViewById(R.id.wait_goods_Image_t);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			getViewInit(holder, position);
			return convertView;
		}

		/** 继承使用，获取adatper信息*/
		public void getViewInit(ViewHolder holder,int position){}
	}

	/**
	 * The PopupWindow is built lazily on the first call and reused afterwards. It fills the
	 * parent, and its background is 0x90000000, a partly transparent black in ARGB. Each call
	 * reinstalls the touch listener. That listener dismisses on ACTION_UP and returns true, so any
	 * touch that reaches the popup's root closes it.
	 */
	protected void showPayPopuWindow(View v) {
		if (popuWindow == null) {
			popuWindow = new PopupWindow(popwinView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			popuWindow.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0x90000000);
			popuWindow.setBackgroundDrawable(dw);
		}
		popuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

		popwinView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					popuWindow.dismiss();
				}
				return true;
			}
		});
	}

	/**
	 * 从服务器返回的json中读取服务器时间
	 * @param customContentString json原始字符串
	 * @return success为true时返回data数组的第一个值，否则返回-1
	 */
	protected long    getServiceTime(String customContentString){
		// Stays -1 for empty input, unparsable JSON, a missing or null "success", a false
		// "success", or a missing or empty "data" array; in those last cases the JSONException is
		// caught before time is assigned.
		long time  = -1;
		if(!TextUtils.isEmpty(customContentString)){
			try {
				JSONObject customJson = new JSONObject(customContentString);
				if(!customJson.isNull("success")){
					Boolean success = customJson.getBoolean("success") ;
					if(success){
						// For example, {"success":true,"data":[1500,9]} yields 1500, since only
						// index 0 is read.
						time = customJson.getJSONArray("data").getLong(0);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return time;

	}
}
