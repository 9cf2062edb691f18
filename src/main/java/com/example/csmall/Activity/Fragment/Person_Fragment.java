/*
 * Shows the personal-centre screen. It displays the user's avatar, nickname, a blurred copy of the
 * avatar as the header background and five order and notice count badges, and it sends taps on its
 * tiles to other screens. onCreateView inflates the layout, and initView binds the views and
 * registers this fragment as the one click listener. onResume then reads the user again from the
 * application object: it either fills the header and asks the server for counts, or resets to the
 * logged-out state through clearLogin. Counts come back through an HTTP callback that passes five
 * strings to showTheImage. The blur runs on a worker thread that stores its result in a field and
 * signals handler, which paints it on the main thread.
 */
package com.example.csmall.Activity.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.Activity.Collect.AttentionBandActivity;
import com.example.csmall.Activity.Collect.CollectActivity;
import com.example.csmall.Activity.Coupon.MyCouponActivity;
import com.example.csmall.Activity.Coupon.VoucherActivity;
import com.example.csmall.Activity.Discovery.CommunityActivity;
import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.Activity.OrderManagement.OrderManagementActivity;
import com.example.csmall.Activity.Person.PersonGiftActivity;
import com.example.csmall.Activity.Person.PersonInformationActivity;
import com.example.csmall.Activity.Person.PersonSetupActivity;
import com.example.csmall.Activity.StationLetter.StationLetterListActivity;
import com.example.csmall.Activity.Task.MyTaskAllActivity;
import com.example.csmall.Activity.Task.TaskAllActivity;
import com.example.csmall.MainActivity;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.FastBlur;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.JSONUtils;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.model.User;
import com.example.csmall.module.cart.ShoppingCartActivity;
import com.example.csmall.module.order.CrowdFundOrderActivity;
import com.example.csmall.module.order.DiamondOrderActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 描述：个人中心
 */
@SuppressLint("HandlerLeak")
public class Person_Fragment extends Fragment implements OnClickListener {
    /**
     * Static, so handler can reach it from the worker-thread path. onDestroyView sets it to null
     * and handler checks for null, so a blur that finishes after the view is gone is dropped.
     * Being static, it is shared by every instance of this fragment.
     */
    public static ImageView headPhotoBgIv;
    private ImageView headPhotoImageView, setUpImageView;
    private LinearLayout integrationLv, taskLv, couponLv, redPackageLv, collectLv, communityLv, bandLv, displaywallLv,
            vocherLv, shopcareLv, giftLv, diyLv;
    private TextView personNameTv;
    private RelativeLayout stationLetterRv;
    // 待支付
    private RelativeLayout payRv;
    // 待发货
    private RelativeLayout shipRv;
    // 待收货
    private RelativeLayout recevingRv;
    // 待评价
    private RelativeLayout evaluationRv;
    // 售后
    private RelativeLayout aftermarketRv;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Logged-in user read through getUser_2; null means logged out, and most onClick branches test
     * it. It is read again on every onResume, so it follows logins made on other screens.
     */
    private User.data user;
    /**
     * Written by runnable on its worker thread: bitmap holds the loaded avatar and drawable its
     * blurred version, which handler later reads on the main thread.
     */
    private Bitmap bitmap;
    private Drawable drawable = null;
    /**
     * Five badge pairs, icon here and count text below, in the same order as the server fields
     * unpay, undelivery, deliveryed, uncomment and notice; showTheImage and clearLogin switch each
     * pair together.
     */
    private ImageView img_wait_pay_get, img_dGoods_pay_get, img_takeGoods_pay_get, img_ob_pay_get, img_message_pay_get;
    private TextView tx_dGoods_pay_get, tx_takeGoods_pay_get, tx_wait_pay_get, tx_ob_pay_get, tx_message_pay_get;
    /**
     * Login check used only by the display-wall and diy branches of onClick; the other guarded
     * branches test the user field instead.
     */
    private static final LoginManager sfLoginManager = LoginManager.getInstance();
    /**
     * 待付款 PAY
     */
    private int PAY_VALUE = 0;
    /**
     * 待发货 SHIP
     */
    private int SHIP_VALUE = 1;
    /**
     * 待收货 RECEIVING
     */
    private int RECEVING_VALUE = 2;
    /**
     * 待评价 EVALUATION
     */
    private int EVALUTA_VALUE = 3;
    /**
     * 售后 AFTERMARKET
     */
    private int AFTERMARKET_VALUE = 4;

    /**
     * Takes no arguments and sets no bundle; the fragment reads what it needs from the application
     * object at runtime.
     */
    public static Fragment newInstance() {
        return new Person_Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.activity_personal, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onResume() {
        // Read each time the fragment becomes visible, so returning from LoginActivity or
        // PersonInformationActivity picks up the new user and avatar.
        user = ((MyApplication) getActivity().getApplication()).getUser_2();
        if (user != null) {
            // 设置界面数据
            getPayCount();
            // An empty avatar string gives the default circle image and skips the blur thread, so
            // the background keeps whatever it showed before. Otherwise the avatar is loaded
            // twice: asynchronously into the round image, and synchronously on a new thread for
            // the blurred background, with a new thread started on each resume.
            if (!user.getAvatar().isEmpty()) {
                // 有设置头像, 则显示用户设置的头像
                // 头像
                imageLoader.displayImage(user.getAvatar(), headPhotoImageView,
                        DisplayImageOptionsUnits.getIns().displayImageOptions(), null);
                // 背景
                new Thread(runnable).start();
            } else {
                headPhotoImageView.setImageResource(R.drawable.person_cirlren);
            }
            // An empty nickname shows a prompt to complete the profile instead.
            if (!user.getNickname().isEmpty()) {
                personNameTv.setText(user.getNickname());
            } else {
                personNameTv.setText("完善个人资料");
            }
        } else {
            // No user: reset the header and hide all badges, since an earlier resume may have
            // shown another user's counts.
            clearLogin();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Drops any pending blur message before the static view reference is cleared. A worker
        // that finishes later still posts, but handler then finds headPhotoBgIv null and does
        // nothing.
        handler.removeCallbacksAndMessages(null);
        headPhotoBgIv = null;
        super.onDestroyView();
    }

    /**
     * Binds the views and sends these clicks to onClick, which tells them apart by resource id.
     * recevingRv holds the person_order_evaluation view and evaluationRv holds
     * person_order_receiving; because onClick switches on the id, the order tab chosen follows the
     * id, not the field name.
     */
    private void initView(View view) {
        setUpImageView = (ImageView) view.findViewById(R.id.personal_set);
        headPhotoImageView = (ImageView) view.findViewById(R.id.personal_people);
        headPhotoBgIv = (ImageView) view.findViewById(R.id.person_photo_bgiv);
        personNameTv = (TextView) view.findViewById(R.id.personal_peopletv);
        stationLetterRv = (RelativeLayout) view.findViewById(R.id.personal_stationletter);// 站内信
        taskLv = (LinearLayout) view.findViewById(R.id.person_task);// 我的任务
        redPackageLv = (LinearLayout) view.findViewById(R.id.person_redpackage);// 我的红包
        couponLv = (LinearLayout) view.findViewById(R.id.person_coupon);// 我的优惠券
        displaywallLv = (LinearLayout) view.findViewById(R.id.person_displaywall);// 我的展示墙
        collectLv = (LinearLayout) view.findViewById(R.id.person_collect);// 我的收藏
        communityLv = (LinearLayout) view.findViewById(R.id.person_community);// 我的社区
        integrationLv = (LinearLayout) view.findViewById(R.id.person_integration);// 我的积分
        diyLv = (LinearLayout) view.findViewById(R.id.person_diy);// 我的定制
        shopcareLv = (LinearLayout) view.findViewById(R.id.person_shopcar);// 购物车
        giftLv = (LinearLayout) view.findViewById(R.id.person_gife);// 我的礼品
        bandLv = (LinearLayout) view.findViewById(R.id.person_acttionband);// 我的关注的品牌
        vocherLv = (LinearLayout) view.findViewById(R.id.person_voucher);// 我的抵用券

        // 待支付
        payRv = (RelativeLayout) view.findViewById(R.id.person_order_pay);
        // 待发货
        shipRv = (RelativeLayout) view.findViewById(R.id.person_order_ship);
        // 待收货
        recevingRv = (RelativeLayout) view.findViewById(R.id.person_order_evaluation);
        // 待评价
        evaluationRv = (RelativeLayout) view.findViewById(R.id.person_order_receiving);
        // 售后
        aftermarketRv = (RelativeLayout) view.findViewById(R.id.person_order_aftermarket);

        // Count texts for the five badges, each shown as "+n" by showTheImage.
        tx_wait_pay_get = (TextView) view.findViewById(R.id.tx_wait_pay_get);
        tx_dGoods_pay_get = (TextView) view.findViewById(R.id.tx_dGoods_pay_get);
        tx_takeGoods_pay_get = (TextView) view.findViewById(R.id.tx_takeGoods_pay_get);
        tx_ob_pay_get = (TextView) view.findViewById(R.id.tx_ob_pay_get);
        tx_message_pay_get = (TextView) view.findViewById(R.id.tx_message_pay_get);

        // Icons paired with the count texts above; each is shown or hidden together with its text.
        img_wait_pay_get = (ImageView) view.findViewById(R.id.img_wait_pay_get);
        img_dGoods_pay_get = (ImageView) view.findViewById(R.id.img_dGoods_pay_get);
        img_takeGoods_pay_get = (ImageView) view.findViewById(R.id.img_takeGoods_pay_get);
        img_ob_pay_get = (ImageView) view.findViewById(R.id.img_ob_pay_get);
        img_message_pay_get = (ImageView) view.findViewById(R.id.img_message_pay_get);

        // All of these share the single onClick below as listener.
        payRv.setOnClickListener(this);
        shipRv.setOnClickListener(this);
        recevingRv.setOnClickListener(this);
        evaluationRv.setOnClickListener(this);
        aftermarketRv.setOnClickListener(this);
        vocherLv.setOnClickListener(this);
        stationLetterRv.setOnClickListener(this);
        diyLv.setOnClickListener(this);
        integrationLv.setOnClickListener(this);
        communityLv.setOnClickListener(this);
        collectLv.setOnClickListener(this);
        displaywallLv.setOnClickListener(this);
        couponLv.setOnClickListener(this);
        redPackageLv.setOnClickListener(this);
        headPhotoImageView.setOnClickListener(this);
        setUpImageView.setOnClickListener(this);

        // LinearLayout
        taskLv.setOnClickListener(this);
        shopcareLv.setOnClickListener(this);
        giftLv.setOnClickListener(this);
        bandLv.setOnClickListener(this);

        // onResume repeats this read, so the value here is replaced before the screen becomes
        // visible.
        user = ((MyApplication) getActivity().getApplication()).getUser_2();
    }

    /**
     * Takes the five counts as strings and shows a "+n" badge for each one that is not exactly
     * "0". For example, unpay "3" and notice "0" show "+3" on the wait-pay badge and hide both
     * message views.
     */
    private void showTheImage(String t_unpay, String t_undelivery, String t_deliveryed, String t_uncomment, String t_notice) {
        // Every view is made visible first, so a badge hidden by clearLogin or by an earlier zero
        // count comes back once its count is non-zero.
        img_wait_pay_get.setVisibility(View.VISIBLE);
        img_dGoods_pay_get.setVisibility(View.VISIBLE);
        img_takeGoods_pay_get.setVisibility(View.VISIBLE);
        img_ob_pay_get.setVisibility(View.VISIBLE);
        img_message_pay_get.setVisibility(View.VISIBLE);

        tx_wait_pay_get.setVisibility(View.VISIBLE);
        tx_dGoods_pay_get.setVisibility(View.VISIBLE);
        tx_takeGoods_pay_get.setVisibility(View.VISIBLE);
        tx_ob_pay_get.setVisibility(View.VISIBLE);
        tx_message_pay_get.setVisibility(View.VISIBLE);

        if (t_unpay.equals("0")) {
            tx_wait_pay_get.setVisibility(View.GONE);
            img_wait_pay_get.setVisibility(View.GONE);
        } else {
            tx_wait_pay_get.setText("+" + t_unpay);
        }
        if (t_undelivery.equals("0")) {
            tx_dGoods_pay_get.setVisibility(View.GONE);
            img_dGoods_pay_get.setVisibility(View.GONE);
        } else {
            tx_dGoods_pay_get.setText("+" + t_undelivery);
        }
        if (t_deliveryed.equals("0")) {
            tx_takeGoods_pay_get.setVisibility(View.GONE);
            img_takeGoods_pay_get.setVisibility(View.GONE);
        } else {
            tx_takeGoods_pay_get.setText("+" + t_deliveryed);
        }
        if (t_uncomment.equals("0")) {
            tx_ob_pay_get.setVisibility(View.GONE);
            img_ob_pay_get.setVisibility(View.GONE);
        } else {
            tx_ob_pay_get.setText("+" + t_uncomment);
        }
        if (t_notice.equals("0")) {
            tx_message_pay_get.setVisibility(View.GONE);
            img_message_pay_get.setVisibility(View.GONE);
        } else {
            tx_message_pay_get.setText("+" + t_notice);
        }
    }

    private void getPayCount() {
        // The token is sent as the uid query parameter; user must be non-null here, which onResume
        // checks before calling.
        String xurl = UrlHelper.thePayCount + "?uid=" + user.getToken();
        // onFailure is empty, so on a network error the badges keep their previous state and no
        // message is shown.
        HttpHelper.send(HttpRequest.HttpMethod.GET, xurl, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                FunctionUtil.getConnnectHttpMsg(responseInfo.result);
                try {
                    // Only a response that passes this check is parsed. Any other response shows a
                    // no-connection toast, even though the request itself got through.
                    if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                        // Expects a JSON object with a data object holding unpay, undelivery,
                        // deliveryed, uncomment and notice. A missing data object or key throws a
                        // NullPointerException at get or toString; the catch below logs it and the
                        // badges stay as they were.
                        HashMap<String, Object> hMap = (HashMap<String, Object>) JSONUtils.parseJsonResponse(responseInfo.result.toString());

                        HashMap<String, Object> map = (HashMap<String, Object>) hMap.get("data");
                        String t_unpay = map.get("unpay").toString();
                        String t_undelivery = map.get("undelivery").toString();
                        String t_deliveryed = map.get("deliveryed").toString();
                        String t_uncomment = map.get("uncomment").toString();
                        String t_notice = map.get("notice").toString();

                        showTheImage(t_unpay, t_undelivery, t_deliveryed, t_uncomment, t_notice);
                    } else {
                        Toast.makeText(MyApplication.getApplication(), "网络似乎无连接!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the thread that created the fragment, so the drawable built on the worker thread is
     * applied to the view here; the message's what value is not read.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Null once onDestroyView has run.
            if (headPhotoBgIv != null) {
                headPhotoBgIv.setImageDrawable(drawable);
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Run on a fresh thread from onResume because loadImageSync blocks while the avatar downloads
     * and the blur is CPU work; it reads the user field from that thread.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A failure in any of these three steps is swallowed and no message is sent, so the
            // background stays as it was.
            try {
                bitmap = imageLoader.loadImageSync(user.getAvatar());
                drawable = FastBlur.BoxBlurFilter(bitmap);
                // Sent only after drawable is assigned, so handler applies the finished blur.
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
            }

        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A resultCode of 0, the value of Activity.RESULT_CANCELED, takes this branch for any
        // request code: it sets Integration_Fragment.zhanORhua to 2 and asks MainActivity to
        // select item 3 at once. Request code 11 with any other result does the same through
        // handler2.
        if (resultCode == 0) {
            Integration_Fragment.zhanORhua = 2;
            ((MainActivity) getActivity()).setChioceItem(3);
        } else if (requestCode == 11) {
            // Deferred through handler2 rather than done inline, so the switch happens on a later
            // pass of the main loop, after this callback returns.
            handler2.sendEmptyMessage(1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same two steps as the resultCode 0 branch; getActivity() must still return a MainActivity
     * when the message is handled, or the cast fails.
     */
    Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
            Integration_Fragment.zhanORhua = 2;
            ((MainActivity) getActivity()).setChioceItem(3);
        }

        ;
    };

    /**
     * Dispatches by view id. Most entries follow one pattern: with a user, open the target screen;
     * without one, toast that login is needed and open LoginActivity.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.personal_stationletter:
                // 个人中心--->站内信
                if (user != null) {
                    intent = new Intent(MyApplication.getApplication(), StationLetterListActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MyApplication.getApplication(), "亲,必须先登录哦", Toast.LENGTH_SHORT).show();
                    intent = new Intent(MyApplication.getApplication(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            // Settings opens whether or not a user is present.
            case R.id.personal_set:
                // 个人中心--->设置
                intent = new Intent(MyApplication.getApplication(), PersonSetupActivity.class);
                startActivity(intent);
                break;
            // Avatar tap: profile screen with a user, otherwise LoginActivity without a toast,
            // matching the tap-to-login prompt set by clearLogin.
            case R.id.personal_people:
                if (user != null) {
                    intent = new Intent(MyApplication.getApplication(), PersonInformationActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(MyApplication.getApplication(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.person_order_pay:
                // 个人中心--->待支付
                if (user != null) {
                    intent = new Intent(MyApplication.getApplication(), OrderManagementActivity.class);
                    // The five order entries all open OrderManagementActivity and differ only in
                    // the VALUE extra, 0 to 4, in the order pay, ship, receiving, evaluation,
                    // aftermarket.
                    intent.putExtra("VALUE", PAY_VALUE);
                    startActivity(intent);
                } else {
                    Toast.makeText(MyApplication.getApplication(), "亲,必须先登录哦", Toast.LENGTH_SHORT).show();
                    intent = new Intent(MyApplication.getApplication(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.person_order_ship:// 个人中心--->待发货
                if (user != null) {
                    intent = new Intent(MyApplication.getApplication(), OrderManagementActivity.class);
                    intent.putExtra("VALUE", SHIP_VALUE);
                    startActivity(intent);
                } else {
                    Toast.makeText(MyApplication.getApplication(), "亲,必须先登录哦", Toast.LENGTH_SHORT).show();
                    intent = new Intent(MyApplication.getApplication(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.person_order_receiving:// 个人中心--->待收货
                if (user != null) {
                    intent = new Intent(MyApplication.getApplication(), OrderManagementActivity.class);
                    intent.putExtra("VALUE", RECEVING_VALUE);
                    startActivity(intent);
                } else {
                    Toast.makeText(MyApplication.getApplication(), "亲,必须先登录哦", Toast.LENGTH_SHORT).show();
                    intent = new Intent(MyApplication.getApplication(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.person_order_evaluation:// 个人中心--->待评价
                if (user != null) {
                    intent = new Intent(MyApplication.getApplication(), OrderManagementActivity.class);
                    intent.putExtra("VALUE", EVALUTA_VALUE);
                    startActivity(intent);
                } else {
                    Toast.makeText(MyApplication.getApplication(), "亲,必须先登录哦", Toast.LENGTH_SHORT).show();
                    intent = new Intent(MyApplication.getApplication(), LoginActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.person_order_aftermarket:// 个人中心--->售后

                if (user != null) {
                    intent = new Intent(MyApplication.getApplication(), OrderManagementActivity.class);
                    intent.putExtra("VALUE", AFTERMARKET_VALUE);
                    startActivity(intent);
                } else {
                    Toast.makeText(MyApplication.getApplication(), "亲,必须先登录哦", Toast.LENGTH_SHORT).show();
                    intent = new Intent(MyApplication.getApplication(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.person_voucher:// 个人中心--->我的抵用券
                if (user != null) {
                    intent = new Intent(MyApplication.getApplication(), VoucherActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MyApplication.getApplication(), "亲,必须先登录哦", Toast.LENGTH_SHORT).show();
                    intent = new Intent(MyApplication.getApplication(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.person_coupon:// 我的优惠卷
                if (user != null) {
                    intent = new Intent(MyApplication.getApplication(), MyCouponActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MyApplication.getApplication(), "亲,必须先登录才能进入我的优惠券", Toast.LENGTH_SHORT).show();
                    intent = new Intent(MyApplication.getApplication(), LoginActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.person_redpackage:// 我的红包
                // No navigation here; this tile only shows a toast.
                Toast.makeText(MyApplication.getApplication(), "亲，您的积分不够开微店，继续努力..", Toast.LENGTH_SHORT).show();
                break;
            case R.id.person_gife:// 我的礼品
                if (user != null) {
                    intent = new Intent(MyApplication.getApplication(), PersonGiftActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MyApplication.getApplication(), "亲,必须先登录哦", Toast.LENGTH_SHORT).show();
                    intent = new Intent(MyApplication.getApplication(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.person_integration:// 我的积分
                // The flag is assigned before setChioceItem(3); this path sets 1, while the
                // activity-result paths set 2.
                Integration_Fragment.zhanORhua = 1;
                ((MainActivity) getActivity()).setChioceItem(3);
                break;
            case R.id.person_community:
                if (user != null) {
                    intent = new Intent(MyApplication.getApplication(), CommunityActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MyApplication.getApplication(), "亲,必须先登录哦", Toast.LENGTH_SHORT).show();
                    intent = new Intent(MyApplication.getApplication(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.person_displaywall:
                // Decides login with LoginManager rather than the user field, and opens either the
                // target or LoginActivity without a toast.
                if (sfLoginManager.checkLogin()) {
                    intent = new Intent(MyApplication.getApplication(), CrowdFundOrderActivity.class);
                } else {
                    intent = new Intent(MyApplication.getApplication(), LoginActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.person_task:// 我的任务
                if (user != null) {
                    intent = new Intent(MyApplication.getApplication(), MyTaskAllActivity.class);
                    startActivity(intent);
                } else {
                    // Without a user this opens TaskAllActivity instead of sending the user to
                    // login.
                    intent = new Intent(MyApplication.getApplication(), TaskAllActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.person_collect:// 我的收藏
                if (user != null) {
                    intent = new Intent(MyApplication.getApplication(), CollectActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MyApplication.getApplication(), "亲,必须先登录哦", Toast.LENGTH_SHORT).show();
                    intent = new Intent(MyApplication.getApplication(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.person_acttionband:// 我的关注的品牌
                if (user != null) {
                    intent = new Intent(MyApplication.getApplication(), AttentionBandActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MyApplication.getApplication(), "亲,必须先登录哦", Toast.LENGTH_SHORT).show();
                    intent = new Intent(MyApplication.getApplication(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            // Opens the cart with no login check.
            case R.id.person_shopcar:// 购物车
                intent = new Intent(MyApplication.getApplication(), ShoppingCartActivity.class);
                startActivity(intent);
                break;
            case R.id.person_diy:// 方案订单
                // Same LoginManager check as the display-wall entry.
                if (sfLoginManager.checkLogin()) {
                    intent = new Intent(MyApplication.getApplication(), DiamondOrderActivity.class);
                } else {
                    intent = new Intent(MyApplication.getApplication(), LoginActivity.class);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Logged-out state: default avatar, a prompt to tap the avatar to log in, and every badge icon
     * and text hidden. The blurred background view is not reset here, so it keeps any earlier
     * image.
     */
    private void clearLogin() {
        headPhotoImageView.setImageResource(R.drawable.person_cirlren);
        personNameTv.setText("点击头像登录");
        img_wait_pay_get.setVisibility(View.GONE);
        img_dGoods_pay_get.setVisibility(View.GONE);
        img_takeGoods_pay_get.setVisibility(View.GONE);
        img_ob_pay_get.setVisibility(View.GONE);
        img_message_pay_get.setVisibility(View.GONE);

        tx_wait_pay_get.setVisibility(View.GONE);
        tx_dGoods_pay_get.setVisibility(View.GONE);
        tx_takeGoods_pay_get.setVisibility(View.GONE);
        tx_ob_pay_get.setVisibility(View.GONE);
        tx_message_pay_get.setVisibility(View.GONE);
    }
}
