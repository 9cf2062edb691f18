/*
 * Shows the details of a single order. The order arrives as the Serializable "value" extra
 * (OrderPay.Data) and fills the order number, formatted creation time, amount and consignee
 * fields. The product list, the raw status code and a display label are handed to
 * OrderGoodsItemAdapter for the embedded list. If the extra is missing, the failure is reported
 * through ReportManager and the screen closes before any view is looked up.
 */
package com.example.csmall.Activity.OrderManagement;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.Util.DateUtil;
import com.example.csmall.adapter.OrderManagement.OrderGoodsItemAdapter;
import com.example.csmall.component.ReportManager;
import com.example.csmall.model.OrderPay;
import com.example.csmall.toolers.MyListView;
import com.example.csmall.ui.BaseActivity;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "OrderDetailActivity";
	// 顶部栏
	private ImageView topBar_leftIv;
	private TextView topBar_titleTv;
	private TextView wait_Pay_tv;// 等待-订单号
	private TextView wait_time_tv;// 等待-下单时间
	private TextView wait_money_count;// 等待-钱
	private TextView nameTextView;// 名字
	private TextView phoneTextView;
	private TextView addressTextView;
	private MyListView listView;// 数据的ListView
	private OrderGoodsItemAdapter adapter;// 商品列表的Adapter
	private OrderPay.Data datas;// 从前面的界面传过来的数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		datas = (OrderPay.Data) getIntent().getSerializableExtra("value");
		if (datas == null) {
			ReportManager.getInstance().reportFail(TAG, "datas == null");
			this.finish();
			// Without this return, initView would dereference the null datas and crash.
			return;
		}
		initView();
		
	}

	private void initView() {
		topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
		topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
		topBar_titleTv.setText("订单详情");
		topBar_leftIv.setImageResource(R.drawable.btn_back);
		topBar_leftIv.setVisibility(View.VISIBLE);
		topBar_leftIv.setOnClickListener(this);
		wait_Pay_tv = (TextView) findViewById(R.id.wait_Pay_tv);
		wait_time_tv = (TextView) findViewById(R.id.wait_time_tv);
		wait_money_count = (TextView) findViewById(R.id.wait_money_count);
		nameTextView = (TextView) findViewById(R.id.order_detail_name);
		phoneTextView = (TextView) findViewById(R.id.order_detail_phone);
		addressTextView = (TextView) findViewById(R.id.order_detail_address);
		listView = (MyListView) findViewById(R.id.order_goodslist);
		wait_Pay_tv.setText("编号:" + datas.code);
		// createTime is formatted for display by DateUtil.getTimes.
		String timer = DateUtil.getTimes(datas.createTime);
		wait_time_tv.setText(timer);
		wait_money_count.setText("￥ " + datas.amount);
		nameTextView.setText(datas.consigneeName);
		phoneTextView.setText("手机号码:" + datas.consigneeMobile);
		addressTextView.setText("收货地址:" + datas.deliveryAddress);
		// Maps the four known status codes to labels. Any other value leaves status null, which is
		// passed on to the adapter. currentStatus must be non-null, because equals is called on
		// it.
		String status = null;
		if (datas.currentStatus.equals("unpay")) {
			status = "待付款";
		} else if (datas.currentStatus.equals("undelivery")) {
			status = "待发货";
		} else if (datas.currentStatus.equals("deliveryed")) {
			status = "待收货";
		} else if (datas.currentStatus.equals("uncomment")) {
			status = "已完成";
		}
		// The adapter receives both the raw status code and the label, so it can vary per-item
		// behaviour by status while also showing text.
		adapter = new OrderGoodsItemAdapter(this, datas.productList, datas.currentStatus,status);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_img:
			this.finish();
			break;
		}
	}
}
