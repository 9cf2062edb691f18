/*
 * Shows the user's own coupons as a paged list, and tapping one offers to open a commodity list
 * filtered by that coupon's id. Data loads once in onCreate and again on pull-to-refresh or
 * load-more. initData uses a dedicated HttpUtils with a 5000 timeout and caching turned off.
 * xlistviewLoadNum doubles as the next page number and as the switch between building the adapter
 * and appending to it. The user comes from the application object, not from LoginManager.
 */
package com.example.csmall.Activity.Coupon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.Activity.CommodityListActivity;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.PromptDialog;
import com.example.csmall.adapter.AllCouponsAdapter;
import com.example.csmall.adapter.MyCouponAdapter;
import com.example.csmall.model.AllCouponsInfo;
import com.example.csmall.model.MyCouponsInfo;
import com.example.csmall.model.User;
import com.example.csmall.toolers.XListView.XListView;
import com.example.csmall.ui.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券
 */
public class MyCouponActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private ImageView backImageView;
    private TextView titleTextView;
    private AllCouponsAdapter allCouponsAdapter;
    private AllCouponsInfo allCouponsInfo;
    private XListView listview;
    private Activity activity;
    private Gson gson;
    private HttpUtils httpUtils;

    private LinearLayout noData_Layout_images;

    private List<MyCouponsInfo.data> searchList = new ArrayList<MyCouponsInfo.data>();
    private User.data user;
    private MyCouponAdapter searchCouponsAdapter;
    private PromptDialog Fdialog;
    private View view;
    private Handler mHandler = new Handler();
    private Dialog Notifdialog = null;

    /**
     * Next page to request. Page 1 builds a new adapter, and higher values append to it.
     */
    private int xlistviewLoadNum = 1;
    private PromptDialog Messdialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 软键盘不会自动弹出
        setContentView(R.layout.activity_my_coupons);
        Messdialog = new PromptDialog(this);
        initView();
        // Unlike the public coupon list, data loads here only at creation and on user pulls, not
        // on every resume.
        initData("1");
    }

    private void initView() {
        activity = this;
        gson = new Gson();
        // 5000 is the timeout given to HttpUtils. Setting the current cache expiry to zero means a
        // cached GET response is already expired, so each refresh fetches fresh data.
        httpUtils = new HttpUtils(5000);
        httpUtils.configCurrentHttpCacheExpiry(0);
        user = ((MyApplication)getApplication()).getUser_2();
        Fdialog = new PromptDialog(this);
        listview = (XListView)findViewById(R.id.ploy_coupon_all_lv);
        noData_Layout_images = (LinearLayout)findViewById(R.id.noData_Layout_images);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        listview.setOnItemClickListener(this);
        backImageView = (ImageView)findViewById(R.id.top_bar_left_img);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setImageResource(R.drawable.btn_back);
        titleTextView = (TextView)findViewById(R.id.top_bar_title);
        titleTextView.setText("我的优惠券");
        backImageView.setOnClickListener(this);
    }

    /**
     * Fetches one page of up to ten of the user's coupons, using the token from the application's
     * user. The response is parsed with the same AllCouponsInfo model and shown through the same
     * AllCouponsAdapter as the public list.
     */
    private void initData(String page) {
        Notifdialog = FunctionUtil.createLoadingDialog(this, "获取数据中..");
        Notifdialog.show();
        String url = "https://app.mall-api.example/user/voucher/list?uid=" + user.getToken()
                + "&page=" + page + "&length=10";
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A failed request only closes the dialog and the pull indicators. The list and
                // xlistviewLoadNum stay as they were, and no message is shown.
                Notifdialog.dismiss();
                onLoad();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                System.out.println("Coupon result = " + arg0.result);
                Notifdialog.dismiss();
                onLoad();
                try {
                    FunctionUtil.getConnnectHttpMsg(arg0.result);
                    if (FunctionUtil.cheakIsOperaSuccess(arg0.result)) {
                        allCouponsInfo = gson.fromJson(arg0.result,
                                AllCouponsInfo.class);
                        // An empty page neither changes the adapter nor shows a message, so
                        // reaching the end of the list is silent.
                        if (allCouponsInfo.data.size() > 0) {
                            if (xlistviewLoadNum == 1) {
                                allCouponsAdapter = new AllCouponsAdapter(
                                        activity, allCouponsInfo.data);
                                listview.setAdapter(allCouponsAdapter);
                                xlistviewLoadNum++;
                            } else {
                                allCouponsAdapter
                                        .addNewItem(allCouponsInfo.data);
                                allCouponsAdapter.notifyDataSetChanged();
                                xlistviewLoadNum++;
                            }
                        }
                        // This check runs after the data branch, so the empty-state layout appears
                        // only when no page has ever returned data. Later empty pages keep the
                        // list visible.
                        if (allCouponsAdapter == null) {
                            listview.setVisibility(View.GONE);
                            noData_Layout_images.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(MyCouponActivity.this, "商家暂时没有发布优惠券",
                            Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_bar_left_img:
            finish();
            break;

        default:
            break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            final int position, long id) {
		// The dialog gets a listener on each button: cancel only closes it, and OK opens the
		// commodity list.
		Messdialog.showExitGameAlert();
		Messdialog.setCancelTextView("取消");
		Messdialog.setContentTextView("去品牌商那里逛逛吧");
		Messdialog.setOkTextView("逛逛");
		Messdialog.setTitleTextView("提醒消息");
		Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Messdialog.dissDialog();
			}
		});
		Messdialog.getOkTextView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                Intent intent = new Intent(MyCouponActivity.this,
                        CommodityListActivity.class);
                intent.putExtra("key", "cid");
                // position - 1 maps the list row to the adapter index, since row 0 is not an
                // adapter item. The extras pair the key "cid" with that coupon's id as the value.
                intent.putExtra("value", allCouponsAdapter.getItem(position - 1).id);
                startActivity(intent);
				Messdialog.dissDialog();
			}
		});

    }

    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                xlistviewLoadNum = 1;
                initData("1");
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The counter only advances in onSuccess.
                initData(String.valueOf(xlistviewLoadNum));
            }
        }, 500);
    }

    /**
     * peekDecorView returns null before the window's decor exists, so the keyboard is hidden only
     * once a view and its window token are available.
     */
    private void closeKeyBoard() {
        view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
