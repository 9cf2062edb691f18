/*
 * Shared address form that binds the consignee, phone, area and detail fields and keeps the save
 * button enabled only while all four hold text. The area comes from a bottom-sheet area chooser,
 * and a validated save is handed to the subclass's next(). putEdit and postDel send a PUT or a
 * DELETE to UrlHelper.sAddressOperation plus "/" and num - 1, then show the server message in
 * Messdialog; closing that dialog finishes the screen only after a successful result. Subclasses
 * must call super.onCreate before touching any view field, because initView assigns those fields
 * there.
 */
package com.example.csmall.module.address;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.LogHelper;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.PromptDialog;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.model.User;
import com.example.csmall.toolers.ChooseAreaDialog;
import com.example.csmall.toolers.IDataCallback;
import com.example.csmall.ui.BaseActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 新增地址底界面，处理编辑地址和删除地址，这里主要放置UI相关操作
 * <p>
 */
public abstract class AddressEditBaseActivity extends BaseActivity implements
        View.OnClickListener, IDataCallback {
    protected static final String TAG = "AddressNewActivity";
    protected User.data user;
    /**
     * Loading dialog created on each putEdit call; each of the request's two callbacks dismisses
     * it.
     */
    protected Dialog Notifdialog = null;
    protected PromptDialog Messdialog;
    private RelativeLayout reLLayout_address;
    protected EditText bill_consignee;
    protected EditText bill_phoneNum;
    protected TextView bill_address; // 所属地区
    protected EditText bill_detailed_address; // 详细地址
    /**
     * Built by callback as areaProvince, a space, then areaCity; either part may be empty.
     */
    private String areaPlace = ""; // 所属地区
    private String areaProvince; // 地区 省
    private String areaCity; // 地区 城市
    protected TextView topbar_del_address;
    protected TextView topBar_titleTv;
    private ImageView topBar_leftIv;
    protected String money_userName;
    protected String money_phone;
    protected String money_code;
    protected String money_area;
    protected String money_userAddress;
    /**
     * One-based position of the address being edited. Both requests subtract one, so num 3 targets
     * path segment 2.
     */
    protected int num;
    private Button button; // 保存按钮

    /**
     * initView must run before the watchers are attached, because it assigns the four fields they
     * are added to. Messdialog is created here so the delete and result dialogs can reuse the same
     * instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_address);
        initView();
        Messdialog = new PromptDialog(this);

        bill_consignee.addTextChangedListener(mCheck);
        bill_phoneNum.addTextChangedListener(mCheck);
        bill_address.addTextChangedListener(mCheck);
        bill_detailed_address.addTextChangedListener(mCheck);
    }

    /**
     * 下一步做什么
     */
    protected abstract void next();

    /**
     * Sends the four trimmed field values as body parameters in a PUT to the address at index num
     * - 1. A loading dialog stays up until either callback closes it. The server's message becomes
     * the text of the result dialog.
     */
    protected void putEdit() {
        // For the first list entry num is 1, so the URL ends in "/0".
        String url = UrlHelper.sAddressOperation + "/" + (num - 1);
        Notifdialog = FunctionUtil.createLoadingDialog(this, "保存中..");
        Notifdialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("consignee", bill_consignee.getText()
                .toString().trim());
        params.addBodyParameter("mobile", bill_phoneNum.getText().toString()
                .trim());
        params.addBodyParameter("area", bill_address.getText().toString()
                .trim());
        params.addBodyParameter("address", bill_detailed_address.getText()
                .toString().trim());
        try {
            HttpHelper.send(HttpRequest.HttpMethod.PUT,
                    url, params, new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            ToastUtil.show("地址同步服务器失败");
                            Notifdialog.dismiss();

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // The loading dialog is closed before the result dialog opens, so the
                            // two never overlap.
                            Notifdialog.dismiss();
                            String msg = FunctionUtil
                                    .getConnnectHttpMsg(responseInfo.result);
                            Messdialog.showExitGameAlert();
                            Messdialog.setCancelTextView("确定");
                            Messdialog.setContentTextView(msg);
                            // With the OK button hidden, the relabelled cancel button is the only
                            // way to close the dialog; its listener below depends on whether the
                            // server reported success.
                            Messdialog.getOkTextView().setVisibility(View.GONE);
                            Messdialog.setTitleTextView("提示:");
                            // On success, acknowledging shows a toast and finishes the activity.
                            // Otherwise the dialog closes and the form stays open so the user can
                            // correct it.
                            if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                                Messdialog.getCancelTextView().setOnClickListener(
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Messdialog.dissDialog();
                                                Toast.makeText(AddressEditBaseActivity.this, "保存成功", Toast.LENGTH_LONG).show();
                                                finish();
                                            }
                                        });
                            } else {
                                Messdialog.getCancelTextView().setOnClickListener(
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Messdialog.dissDialog();
                                            }
                                        });
                            }
                        }
                    });
        } catch (Exception e) {
            LogHelper.e(TAG, e);
        }
    }

    /**
     * Looks up every view the other methods use and sends clicks on back, delete, save and the
     * area row to onClick.
     */
    private void initView() {
        bill_consignee = (EditText) findViewById(R.id.bill_consignee); // 收件人
        bill_phoneNum = (EditText) findViewById(R.id.bill_phoneNum); // 收件人电话
        bill_address = (TextView) findViewById(R.id.bill_address); // 所属地区
        bill_detailed_address = (EditText) findViewById(R.id.bill_detailed_address); // 详细地址
        reLLayout_address = (RelativeLayout) findViewById(R.id.reLLayout_address);
        topbar_del_address = (TextView) findViewById(R.id.top_bar_right_text);
        button = (Button) findViewById(R.id.per_add_new_Button);
        topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
        topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
        topBar_leftIv.setVisibility(View.VISIBLE);
        topBar_leftIv.setImageResource(R.drawable.btn_back);
        topBar_leftIv.setOnClickListener(this);
        topbar_del_address.setOnClickListener(this);
        button.setOnClickListener(this);
        reLLayout_address.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reLLayout_address: // 所属地区
                chooseAreaDialog();
                break;
            // When the check fails, checkAddressInfo has already shown a toast for the first
            // missing field, and the general toast below follows it.
            case R.id.per_add_new_Button: // 保存
                if (checkAddressInfo()) {
                    next();
                } else {
                    ToastUtil.show("信息不完整");
                }
                break;
            case R.id.top_bar_left_img:
                finish();
                break;
            // Deleting asks for confirmation first. Only the OK button runs postDel, and it closes
            // the dialog before doing so.
            case R.id.top_bar_right_text: {
                Messdialog.showExitGameAlert();
                Messdialog.setOkTextView("确定");
                Messdialog.setCancelTextView("取消");
                Messdialog.setContentTextView("您确定要删除该收货地址?");
                Messdialog.setTitleTextView("提示:");
                Messdialog.getOkTextView().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Messdialog.dissDialog();
                                postDel();
                            }
                        });
                Messdialog.getCancelTextView().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Messdialog.dissDialog();
                            }
                        });
            }
            break;
            default:
                break;
        }
    }

    /**
     * 判断地址信息是否完整
     *
     * @return 返回地址信息， 成功：true， 失败：false
     */
    private boolean checkAddressInfo() {
        // Checks name, phone, area and detail in that order and shows a toast only for the first
        // empty one. Nothing is trimmed here, so a field holding only spaces counts as filled.
        boolean result = false;
        String consignee = bill_consignee.getText().toString();
        String mobile = bill_phoneNum.getText().toString();
        if (consignee.isEmpty()) {
            Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
        } else if (mobile.isEmpty()) {
            Toast.makeText(this, "请填写电话", Toast.LENGTH_SHORT).show();
        } else if (bill_address.getText().toString().isEmpty()) {
            Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
        } else if (bill_detailed_address.getText().toString().isEmpty()) {
            Toast.makeText(this, "请填写详细联系地址", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }

        return result;
    }

    /**
     * 选中的地址
     */
    private void chooseAreaDialog() {
        // Passing this as the callback sends the chosen region to callback(Object). The dialog is
        // pinned to the bottom of the window, and after it is shown its width is set to the
        // display width.
        ChooseAreaDialog areaDialog = new ChooseAreaDialog(this, R.style.mystyle, this);
        Window mWindow = areaDialog.getWindow();
        mWindow.setGravity(Gravity.BOTTOM);// 设置弹出的位置
        mWindow.setWindowAnimations(R.style.mystyle); // 添加动画
        areaDialog.show();
        // 获取窗口大小
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay(); // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams lp = areaDialog.getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        lp.width = display.getWidth(); // 宽度设置为屏幕
        areaDialog.getWindow().setAttributes(lp); // 设置生效

    }

    /**
     * Expects a "province,city" string; any other data type is ignored. "全国" clears the province
     * and "不限" clears the city. For "A,B" the area reads "A B", while "全国,不限" gives a single
     * space, which checkEnableSave trims to empty so save stays disabled.
     */
    @Override
    public void callback(Object data) {
        if (data instanceof String) {
            String[] msg = data.toString().split(",");
            if (!msg[0].equals("全国")) {
                areaProvince = msg[0];
            } else {
                areaProvince = "";
            }
            if (!msg[1].equals("不限")) {
                areaCity = msg[1];
            } else {
                areaCity = "";
            }
            // The save button is rechecked here as well, so its state follows each area selection.
            areaPlace = areaProvince + " " + areaCity;
            bill_address.setText(areaPlace);
            checkEnableSave();
        }


    }

    protected void disableSave() {
        button.setEnabled(false);
    }

    /**
     * Only the area text is trimmed, because callback joins province and city with a space that
     * remains even when both parts are cleared.
     */
    protected void checkEnableSave() {
        if (bill_consignee.getText().toString().isEmpty() ||
                bill_phoneNum.getText().toString().isEmpty() ||
                bill_address.getText().toString().trim().isEmpty() ||
                bill_detailed_address.getText().toString().isEmpty())

        {
            disableSave();
        } else {
            button.setEnabled(true);
        }

    }

    /**
     * 删除所选中收货地址
     */
    private void postDel() {
        // Deletes the address at index num - 1 without a body or a loading dialog. The success
        // path repeats putEdit's result dialog and finishes only when cheakIsOperaSuccess accepts
        // the response.
        String url = UrlHelper.sAddressOperation + "/" + (num - 1);
        try {
            HttpHelper.send(HttpRequest.HttpMethod.DELETE,
                    url, new RequestCallBack<String>() {
                        // A failed delete shows a toast and leaves the screen open.
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            ToastUtil.show("删除地址失败");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String msg = FunctionUtil
                                    .getConnnectHttpMsg(responseInfo.result);
                            Messdialog.showExitGameAlert();
                            Messdialog.setCancelTextView("确定");
                            Messdialog.setContentTextView(msg);
                            Messdialog.getOkTextView().setVisibility(View.GONE);
                            Messdialog.setTitleTextView("提示:");
                            // Only a successful delete closes the screen after the user
                            // acknowledges; on failure the form stays open.
                            if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                                Messdialog.getCancelTextView().setOnClickListener(
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Messdialog.dissDialog();
                                                Toast.makeText(AddressEditBaseActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                                                finish();
                                            }
                                        });
                            } else {
                                Messdialog.getCancelTextView().setOnClickListener(
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Messdialog.dissDialog();
                                            }
                                        });
                            }
                        }
                    });
        } catch (Exception e) {
            LogHelper.e(TAG, "", e);
        }
    }

    /**
     * One watcher is shared by all four fields. Only afterTextChanged acts, so the button state
     * follows each completed edit in any field.
     */
    private TextWatcher mCheck = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            checkEnableSave();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };
}
