/*
 * Debug screen whose buttons open mall screens with fixed ids, show the server's view of request
 * headers, add a crowdfund item to the cart, throw a test crash and show an update dialog. A radio
 * group switches between the normal and test server through UrlHelper. onCreate points every
 * button at the one shared mClickListener, which picks its action by view id. It then runs
 * initServerConfig to match the radio group to the stored server choice. The two
 * FragmentScrollListener callbacks are empty, so fragment scrolling has no effect here.
 */
package com.example.csmall.hide;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.example.csmall.Activity.DiamondCustomeActivity;
import com.example.csmall.Activity.SurpriseInfoActivity;
import com.example.csmall.R;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.CommonPrefHelper;
import com.example.csmall.business.dao.cart.CartHelper;
import com.example.csmall.business.dao.cart.ToCartParamCrowdFund;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.module.cart.CrowdFundCommitActivity;
import com.example.csmall.module.cart.ShoppingCartActivity;
import com.example.csmall.module.mall.CrowdFundActivity;
import com.example.csmall.module.mall.DiamondActivity;
import com.example.csmall.module.mall.FragmentScrollListener;
import com.example.csmall.module.mall.MatchRingActivity;
import com.example.csmall.module.mall.RingActivity;
import com.example.csmall.ui.util.ViewUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来处理隐藏的代码合集
 */
public class HiddenActivity extends FragmentActivity implements FragmentScrollListener {
    private static final String TAG = "HiddenActivity";

    /**
     * Fetched once when the class loads and shared by all instances of this activity.
     */
    private static final CommonPrefHelper sfCommonPrefHelper = CommonPrefHelper.getInstance();

    /**
     * Holds the most recent update dialog; both of its buttons dismiss it through this field.
     */
    private AlertDialog dialog;

    /**
     * mClickListener is a field initializer, so it is already set when onCreate attaches it to the
     * buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden);
        findViewById(R.id.hidden_btn_http_header).setOnClickListener(mClickListener);
        findViewById(R.id.hidden_btn_crowdfund).setOnClickListener(mClickListener);
        findViewById(R.id.hidden_btn_ring).setOnClickListener(mClickListener);
        findViewById(R.id.hidden_btn_diamond).setOnClickListener(mClickListener);
        findViewById(R.id.hidden_btn_mall).setOnClickListener(mClickListener);
        findViewById(R.id.hidden_btn_commitorder).setOnClickListener(mClickListener);
        findViewById(R.id.hidden_btn_shoppingcart).setOnClickListener(mClickListener);
        findViewById(R.id.hidden_crash_test).setOnClickListener(mClickListener);
        findViewById(R.id.hidden_diamond).setOnClickListener(mClickListener);
        findViewById(R.id.hidden_match_ring).setOnClickListener(mClickListener);
        findViewById(R.id.hidden_new_update).setOnClickListener(mClickListener);
        findViewById(R.id.hidden_surprise).setOnClickListener(mClickListener);

        initServerConfig();
    }


    /**
     * Shows the stored server choice first and only then attaches the listener, so the initial
     * check() does not call UrlHelper again.
     */
    private void initServerConfig() {
        RadioGroup rgServer = (RadioGroup) findViewById(R.id.rg_hidden_server);
        int last = sfCommonPrefHelper.getServer();
        // Stored values other than 0 and 1 leave neither radio button checked.
        switch (last) {
            case 0:
                rgServer.check(R.id.rb_hidden_normal_server);
                break;
            case 1:
                rgServer.check(R.id.rb_hidden_test_server);
                break;
        }
        rgServer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only the two server buttons are handled; any other id changes nothing.
                switch (i) {
                    case R.id.rb_hidden_normal_server:
                        UrlHelper.setServerNormal();
                        break;
                    case R.id.rb_hidden_test_server:
                        UrlHelper.setServerTest();
                        break;
                }
            }
        });
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case that opens a screen builds its own Intent; cases that do not navigate
            // leave it null.
            Intent intent = null;
            switch (v.getId()) {

                // Sends a GET to the debug header endpoint and shows the response body in a
                // dialog; a failed request is ignored, so the user sees nothing.
                case R.id.hidden_btn_http_header: {
                    String url = "http://app.shop.example/debug/header";
                    HttpHelper.get(url, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.i(TAG, responseInfo.result);
                            // The dialog uses the activity as its context because a dialog needs a
                            // window-bearing context.
                            AlertDialog.Builder builder = new AlertDialog.Builder(HiddenActivity.this);
                            builder.setTitle("http头");
                            builder.setMessage(responseInfo.result);
                            builder.create().show();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {

                        }
                    });

                } break;

                case R.id.hidden_btn_crowdfund: {
                    intent = new Intent(HiddenActivity.this, CrowdFundActivity.class);
                    // Extra keys are literal strings, so they must match the keys the target
                    // activity reads.
                    intent.putExtra("BUNDLE_KEY_PARAM", "1b9eb461fe051608000022870c55c8e0");
                    intent.putExtra("BUNDLE_KEY_CROWD_FUND", "6430dafefeaf2c1e00003ba68f5c1c21");
                    startActivity(intent);
                } break;

                case R.id.hidden_btn_diamond: {
                    intent = new Intent(HiddenActivity.this, DiamondActivity.class);
                    intent.putExtra("BUNDLE_KEY_PARAM", "125438494a2468c100007902954c5c10");
                    startActivity(intent);
                } break;

                case R.id.hidden_btn_ring: {
                    intent = new Intent(HiddenActivity.this, RingActivity.class);
                    // Passes the same diamond id used by the diamond button, together with a ring
                    // id.
                    intent.putExtra("BUNDLE_KEY_PARAM_DIAMOND", "125438494a2468c100007902954c5c10");
                    intent.putExtra("BUNDLE_KEY_PARAM", "2e135d757e925f4d0000390713f71713");
                    startActivity(intent);
                } break;

                case R.id.hidden_btn_mall: {
                    ToCartParamCrowdFund toCartCrowdFundOrDiamond = new ToCartParamCrowdFund();
                    // direct is a string flag, not a boolean. The null callback means the outcome
                    // of the cart call is never reported on this screen.
                    toCartCrowdFundOrDiamond.direct = "true";
                    toCartCrowdFundOrDiamond.cfId = "4ab39f034096315100007602f8c54e55";
                    toCartCrowdFundOrDiamond.specId = "1b5da8f735094938000038de127b6643";
                    CartHelper.toCartCrowdFund(toCartCrowdFundOrDiamond, null);
                } break;

                case R.id.hidden_btn_commitorder: {
                    intent = new Intent(HiddenActivity.this, CrowdFundCommitActivity.class);
                    startActivity(intent);
                } break;

                case R.id.hidden_btn_shoppingcart: {
                    intent = new Intent(HiddenActivity.this, ShoppingCartActivity.class);
                    startActivity(intent);
                } break;

                case R.id.hidden_crash_test: {
                    // Throws out of the click handler to crash the app on purpose; no break is
                    // needed because the throw leaves the switch.
                    throw new RuntimeException("测试crash上报");
                }

                case R.id.hidden_diamond: {
                    intent = new Intent(HiddenActivity.this, DiamondCustomeActivity.class);
                    startActivity(intent);
                } break;

                case R.id.hidden_match_ring: {
                    intent = new Intent(HiddenActivity.this, MatchRingActivity.class);
                    intent.putExtra("BUNDLE_KEY_PARAM", "35c9fdd16071f210000586122595325");
                    startActivity(intent);
                } break;

                case R.id.hidden_new_update:
                    // This case has no braces, so builder and view are declared in the switch's
                    // shared scope; adding cases after it must not reuse these names.
                    AlertDialog.Builder builder = new AlertDialog.Builder(HiddenActivity.this);
                    View view = View.inflate(HiddenActivity.this, R.layout.dialog_update, null);
                    Button ok = (Button) view.findViewById(R.id.ok);
                    Button cancel = (Button) view.findViewById(R.id.cancel);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.show("点击了ok");
                            //隐藏弹窗
                            dialog.dismiss();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.show("点击了取消");
                            dialog.dismiss();
                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                    // Must follow show(). The dialog builds its default layout while showing, and
                    // this call then replaces the whole window content with the custom view.
                    dialog.getWindow().setContentView(view);
                    break;
                // Last case, so the missing break has no effect.
                case R.id.hidden_surprise: {
                    intent = new Intent(HiddenActivity.this, SurpriseInfoActivity.class);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Returns count square image views; a count of 0 or less gives an empty list.
     */
    private List<View> getViews(int count) {
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < count; i++) {
            views.add(ViewUtil.createSquareImageView(this));
        }
        return views;
    }

    @Override
    public void onFragmentUp() {
    }

    @Override
    public void onFragmentDown() {
    }
}
