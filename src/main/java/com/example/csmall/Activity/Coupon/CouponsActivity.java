/*
 * Shows a paged list of coupons the logged-in user can claim, and lets them grab one by tapping
 * it. onCreate requires a login. Without one it sets mIsError, inflates no layout, and onResume
 * then skips loading. Every resume, pull-to-refresh and load-more goes through initData, which
 * asks for ten items per page. xlistviewLoadNum serves both as the next page number and as the
 * switch telling the callback whether to build a new adapter or append to the existing one.
 * Tapping an unclaimed row opens a dialog whose single button calls Grabcoupons with that row's
 * adapter index.
 */
package com.example.csmall.Activity.Coupon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.PromptDialog;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.adapter.AllCouponsAdapter;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.model.AllCouponsInfo;
import com.example.csmall.model.User;
import com.example.csmall.toolers.XListView.XListView;
import com.example.csmall.ui.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 优惠券列表
 */
public class CouponsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        XListView.IXListViewListener {

    private TextView rightTextView;
    private ImageView backImageView;
    private TextView titleTextView;
    private XListView listview;
    private PromptDialog Fdialog;
    private PromptDialog Sdialog;
    private PromptDialog Messdialog;
    private AllCouponsAdapter allCouponsAdapter;
    private AllCouponsInfo allCouponsInfo;
    private Activity activity;
    private Gson gson;
    private String TAG = "MyCouponsActivity";
    private LinearLayout noData_Layout_images;
    private Handler mHandler = new Handler();
    /**
     * Next page to request. While it is 1, the next successful non-empty response replaces the
     * adapter. Only the success path with data advances it, so after pages 1 and 2 have loaded it
     * holds 3.
     */
    private int xlistviewLoadNum = 1;
    private Dialog Notifdialog = null;
    private User.data user;
    /**
     * Set when onCreate found no login. In that case the views, dialogs and user stay null, so
     * onResume must not touch them.
     */
    private boolean mIsError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LoginManager.getInstance().checkLogin()) {
            mIsError = true;
            ToastUtil.show("请先登录");
        } else {
            setContentView(R.layout.activity_my_coupons);
            Messdialog = new PromptDialog(this);
            activity = this;
            gson = new Gson();
            user = LoginManager.getInstance().getCurrentUser();
            initView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsError) {
            // Resetting to 1 before requesting page 1 makes the callback rebuild the adapter
            // rather than append. Every return to this screen, such as coming back from the
            // personal coupon list, therefore starts from a fresh first page.
            xlistviewLoadNum = 1;
            initData("1");
            if (Sdialog == null)
                Sdialog = new PromptDialog(this);
        }
    }

    private void initView() {
        titleTextView = (TextView)findViewById(R.id.top_bar_title);
        rightTextView = (TextView)findViewById(R.id.top_bar_right_text);
        backImageView = (ImageView)findViewById(R.id.top_bar_left_img);
        noData_Layout_images = (LinearLayout)findViewById(R.id.noData_Layout_images);
        titleTextView.setText("优惠券");
        rightTextView.setText("我的");
        rightTextView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setImageResource(R.drawable.btn_back);
        Fdialog = new PromptDialog(this);
        Sdialog = new PromptDialog(this);
        listview = (XListView)findViewById(R.id.ploy_coupon_all_lv);
        listview.setOnItemClickListener(this);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
    }

    /**
     * Shows a loading dialog, then fetches one page of up to ten coupons keyed by the user's
     * token. The page is passed as text, and the callbacks decide how to merge the result by
     * reading xlistviewLoadNum.
     */
    private void initData(String page) {
        Notifdialog = FunctionUtil.createLoadingDialog(this, "获取数据中..");
        Notifdialog.show();
        String url = UrlHelper.AllCouponsInterfac + "?uid=" + user.getToken() + "&page=" + page
                + "&length=10";
        HttpHelper.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(CouponsActivity.this, "商家暂时没有发布优惠券", Toast.LENGTH_SHORT).show();
                Notifdialog.dismiss();
                onLoad();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                System.out.println("Coupon result = " + arg0.result);
                Notifdialog.dismiss();
                // onLoad runs before parsing, so the pull indicators stop even when parsing throws
                // and the catch branch shows its toast.
                onLoad();
                try {
                    FunctionUtil.getConnnectHttpMsg(arg0.result);
                    // Only bodies that pass cheakIsOperaSuccess are parsed. Any other body leaves
                    // the list unchanged and shows no message.
                    if (FunctionUtil.cheakIsOperaSuccess(arg0.result)) {
                        allCouponsInfo = gson.fromJson(arg0.result, AllCouponsInfo.class);
                        if (allCouponsInfo.data.size() > 0) {
                            if (xlistviewLoadNum == 1) {
                                allCouponsAdapter = new AllCouponsAdapter(activity,
                                        allCouponsInfo.data);
                                listview.setAdapter(allCouponsAdapter);
                                listview.setVisibility(View.VISIBLE);
                                noData_Layout_images.setVisibility(View.GONE);
                                xlistviewLoadNum++;
                            } else {
                                allCouponsAdapter.addNewItem(allCouponsInfo.data);
                                allCouponsAdapter.notifyDataSetChanged();
                                xlistviewLoadNum++;
                            }
                        } else {
                            // An empty page means one of two things. If no adapter was ever built,
                            // there are no coupons and the empty-state layout replaces the list.
                            // If an adapter exists, the list has ended, so only a toast appears
                            // and xlistviewLoadNum stays put, letting the next load-more ask for
                            // the same page again.
                            if (allCouponsAdapter == null) {
                                listview.setVisibility(View.GONE);
                                noData_Layout_images.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(activity, "数据加载完毕", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(CouponsActivity.this, "商家暂时没有发布优惠券", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Claims one coupon by id. position is the adapter index already shifted by one in
     * onItemClick, and it is handed to setValueChang only when the server reports success. The
     * server's message is toasted whether or not the claim succeeded.
     */
    private void Grabcoupons(String couponid, final int position) {
        Notifdialog = FunctionUtil.createLoadingDialog(this, "领取优惠券中..");
        Notifdialog.show();
        String url = "https://app.mall-api.example/voucher/get/" + couponid + "?uid=" + user.getToken();
        HttpHelper.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(CouponsActivity.this, "优惠券太热门,太多人抢了1", Toast.LENGTH_SHORT).show();
                Notifdialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                System.out.println("Coupon result = " + arg0.result);
                Notifdialog.dismiss();
                try {
                    String msg = FunctionUtil.getConnnectHttpMsg(arg0.result);
                    if (FunctionUtil.cheakIsOperaSuccess(arg0.result)) {
                        allCouponsAdapter.setValueChang(position);
                        Toast.makeText(CouponsActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CouponsActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(CouponsActivity.this, "优惠券太热门,太多人抢了2", Toast.LENGTH_SHORT).show();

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
            case R.id.top_bar_right_text:
                // user is assigned in onCreate only for a logged-in session, so null here sends
                // the tap to LoginActivity instead of the personal coupon list.
                if (user == null) {
                    Toast.makeText(this, "亲,必须先登录才能进入我的优惠券", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, MyCouponActivity.class);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Row 0 of the list is not an adapter item, so the click position is shifted down by one.
        // Tapping list position 3, for example, reads adapter item 2.
        final AllCouponsInfo.data data = allCouponsAdapter.getItem(position - 1);
        // Rows whose collect flag is already true do nothing on tap.
        if (!data.collect) {
            Messdialog.showExitGameAlert();
            Messdialog.setCancelTextView("确定");
            Messdialog.setContentTextView("疯抢优惠券");
            // The cancel button is relabelled as the confirm action and the OK button is hidden,
            // so this one button triggers the grab.
            Messdialog.getOkTextView().setVisibility(View.GONE);
            Messdialog.setTitleTextView("优惠券消息");
            Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (user != null) {
                        Grabcoupons(data.id, position - 1);
                    } else {
                        Toast.makeText(CouponsActivity.this, "亲，请登录抢优惠券", Toast.LENGTH_SHORT).show();
                    }
                    Messdialog.dissDialog();
                }
            });
        }
    }

    /**
     * Ends both the pull-down refresh and pull-up load-more animations. Both callbacks of initData
     * call it.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // The 500 ms delay is posted on mHandler, which was created with the activity, so the
        // reload runs on the UI thread.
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
                // Requests the page number the last successful load left in xlistviewLoadNum,
                // without changing the counter.
                initData(String.valueOf(xlistviewLoadNum));
            }
        }, 500);
    }
}
