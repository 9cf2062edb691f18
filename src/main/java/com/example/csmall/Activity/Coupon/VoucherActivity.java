/*
 * Lists the signed-in user's vouchers under two tabs, unused and used. onCreate builds one
 * HttpUtils with caching turned off, wires the views, and loads the unused tab. The two tab
 * buttons call getVoucher with "unused" or "used" and swap colours so the chosen tab is dark with
 * white text. getVoucher shows a loading dialog and sends a GET that carries the user's token. The
 * reply callback dismisses that dialog through the shared Notifdialog field, then shows either the
 * list view for the requested type or the no-data layout.
 */
package com.example.csmall.Activity.Coupon;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.adapter.VoucherAdapter;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.model.User;
import com.example.csmall.model.VoucherModel;
import com.example.csmall.ui.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class VoucherActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTextView;
    private ImageView backImageView;
    private Button useButton;
    private Button unUserButton;
    /**
     * Holds the used vouchers, while unUseListView holds the unused ones; getVoucher keeps at most
     * one of the two visible at a time.
     */
    private ListView useListViewView;
    private ListView unUseListView;
    private LinearLayout noData_Layout_images;
    private TextView rightTextView;
    private HttpUtils httpUtils;
    private Gson gson;
    private VoucherModel voucherModel;
    private VoucherAdapter adapter1;
    private VoucherAdapter adapter2;
    /**
     * Each getVoucher call replaces this reference, so a callback dismisses whichever loading
     * dialog was created most recently.
     */
    private Dialog Notifdialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        this.gson = new Gson();
        // The 5000 passed here is the request timeout in milliseconds.
        this.httpUtils = new HttpUtils(5000);
        // A cache expiry of 0 makes every tab tap fetch again rather than reuse an earlier GET
        // response for the same URL.
        this.httpUtils.configCurrentHttpCacheExpiry(0);
        initView();
        // initView must run first, because the callback writes to the list views and the no-data
        // layout that it looks up.
        getVoucher("unused");
    }

    private void initView() {
        this.titleTextView = (TextView) findViewById(R.id.top_bar_title);
        this.backImageView = (ImageView) findViewById(R.id.top_bar_left_img);
        this.titleTextView.setText("代金券");
        this.backImageView.setOnClickListener(this);
        this.backImageView.setVisibility(View.VISIBLE);
        this.backImageView.setImageResource(R.drawable.btn_back);
        this.useButton = (Button) findViewById(R.id.voucher_use);
        this.unUserButton = (Button) findViewById(R.id.voucher_unuse);
        this.useListViewView = (ListView) findViewById(R.id.voucher_list1);
        this.unUseListView = (ListView) findViewById(R.id.voucher_list2);
        this.noData_Layout_images = (LinearLayout) findViewById(R.id.noData_Layout_images);
        this.useButton.setOnClickListener(this);
        this.unUserButton.setOnClickListener(this);
    }

    /**
     * Ids not handled below fall into default and do nothing.
     */
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            default:
                return;
            case R.id.voucher_unuse:
                getVoucher("unused");
                // Color.parseColor works on the text of the colour resource and throws
                // IllegalArgumentException if that text is not a colour format it accepts.
                useButton.setBackgroundColor(Color.parseColor(getString(R.color.white)));
                useButton.setTextColor(Color.parseColor(getString(R.color.light_black)));
                unUserButton.setBackgroundColor(Color.parseColor(getString(R.color.light_black)));
                unUserButton.setTextColor(Color.parseColor(getString(R.color.white)));
                return;
            case R.id.voucher_use:
                getVoucher("used");
                useButton.setBackgroundColor(Color.parseColor(getString(R.color.light_black)));
                useButton.setTextColor(Color.parseColor(getString(R.color.white)));
                unUserButton.setBackgroundColor(Color.parseColor(getString(R.color.white)));
                unUserButton.setTextColor(Color.parseColor(getString(R.color.light_black)));
                return;
            case R.id.top_bar_left_img:
                finish();
        }
    }
    /**
     * type is inserted as a URL path segment; the callback tests it to decide which list view
     * receives the data.
     */
    private void getVoucher(String type) {
        User.data user = LoginManager.getInstance(MyApplication.getAppContext()).getCurrentUser();
        // With no signed-in user only a login toast is shown: no dialog is created and no request
        // is sent.
        if (user == null)
            ToastUtil.show(MyApplication.getAppContext(), "请先登录");
        else {
            this.Notifdialog = FunctionUtil.createLoadingDialog(this, "获取数据中..");
            this.Notifdialog.show();
            String url = "https://app.store.example/user/coupon/list/" + type + "?uid=" + user.getToken();
            this.httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                public void onSuccess(ResponseInfo<String> paramAnonymousResponseInfo) {
                    System.out.println("Coupon result = " + paramAnonymousResponseInfo.result);
                    // The dialog is dismissed before parsing, so the catch block below does not
                    // need to dismiss it.
                    VoucherActivity.this.Notifdialog.dismiss();
                    try {
                        FunctionUtil.getConnnectHttpMsg(paramAnonymousResponseInfo.result);
                        // When the reply does not report success, nothing is parsed and the views
                        // keep whatever they showed before.
                        if (FunctionUtil.cheakIsOperaSuccess(paramAnonymousResponseInfo.result)) {
                            voucherModel = gson.fromJson(paramAnonymousResponseInfo.result, VoucherModel.class);
                            if (voucherModel.data.size() > 0) {
                                // The "unused" test has to come first: "unused" contains "used",
                                // so a check for "used" would match both tabs, while
                                // "used".contains("unused") is false.
                                if (type.contains("unused")) {
                                    adapter1 = new VoucherAdapter(VoucherActivity.this, voucherModel.data);
                                    unUseListView.setAdapter(VoucherActivity.this.adapter1);
                                    unUseListView.setVisibility(View.VISIBLE);
                                    useListViewView.setVisibility(View.GONE);
                                    noData_Layout_images.setVisibility(View.GONE);
                                } else {
                                    adapter2 = new VoucherAdapter(VoucherActivity.this, voucherModel.data);
                                    useListViewView.setAdapter(adapter2);
                                    useListViewView.setVisibility(View.VISIBLE);
                                    unUseListView.setVisibility(View.GONE);
                                    noData_Layout_images.setVisibility(View.GONE);
                                }
                            } else {
                                // An empty data list hides both lists and shows the no-data
                                // layout, whichever tab was requested.
                                useListViewView.setVisibility(View.GONE);
                                unUseListView.setVisibility(View.GONE);
                                noData_Layout_images.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception localException) {
                        // Any exception while parsing or binding, for example a reply with no data
                        // array, ends here with the no-vouchers toast.
                        Toast.makeText(VoucherActivity.this, "暂无代金券", Toast.LENGTH_SHORT).show();
                    }
                }

                public void onFailure(HttpException paramAnonymousHttpException, String paramAnonymousString) {
                    Toast.makeText(VoucherActivity.this, "暂无代金券", Toast.LENGTH_SHORT).show();
                    Notifdialog.dismiss();
                }
            });
        }
    }
}
