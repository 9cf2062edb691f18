/*
 * Adds a new shipping address by posting the fields of the inherited edit form to the server. The
 * overridden next() shows a loading dialog and sends consignee, mobile, area and detailed address
 * as a POST body. Either callback dismisses the loading dialog. On a success reply it returns the
 * new address to the caller through the result Intent and closes. On a rejected operation it shows
 * the server's message in the shared message dialog.
 */
package com.example.csmall.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.example.csmall.LogHelper;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.model.address.AddressListModel;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 收货地址界面
 * 
 */
public class AddressNewActivity extends AddressEditBaseActivity {

	/**
	 * Key for the AddressInfo extra placed on the RESULT_OK Intent when saving succeeds.
	 */
	public static final String RESULT_KEY = "RESULT_KEY";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableSave();
		topBar_titleTv.setText("新增收货地址");
	}

	@Override
	protected void next() {
		// The address-operation base URL with a trailing slash is the target for creating an
		// address.
		String url = UrlHelper.sAddressOperation + "/";
		Notifdialog = FunctionUtil.createLoadingDialog(this, "保存中..");
		Notifdialog.show();
		RequestParams params = new RequestParams();
		// Each field is trimmed before sending, and the same trimmed values are read again on
		// success.
		params.addBodyParameter("consignee", bill_consignee.getText().toString().trim());
		params.addBodyParameter("mobile", bill_phoneNum.getText().toString().trim());
		params.addBodyParameter("area", bill_address.getText().toString().trim());
		params.addBodyParameter("address", bill_detailed_address.getText().toString().trim());
		try {
			HttpHelper.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Notifdialog.dismiss();
					ToastUtil.show("提交服务器失败");
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					Notifdialog.dismiss();
					// The message is pulled from the raw reply before the success check, so the
					// failure branch can show it.
					String msg = FunctionUtil.getConnnectHttpMsg(arg0.result);
					if (FunctionUtil.cheakIsOperaSuccess(arg0.result)) {
						ToastUtil.show("新增地址成功");
						// The returned AddressInfo is rebuilt from the form fields rather than
						// parsed from the reply, so only these four fields are filled.
						AddressListModel.AddressInfo addressInfo = new AddressListModel.AddressInfo();
						addressInfo.address = bill_detailed_address.getText().toString().trim();
						addressInfo.area = bill_address.getText().toString().trim();
						addressInfo.consignee = bill_consignee.getText().toString().trim();
						addressInfo.mobile = bill_phoneNum.getText().toString().trim();
						Intent i = new Intent();
						i.putExtra(RESULT_KEY, addressInfo);
						setResult(RESULT_OK, i);
						finish();
					} else {
						// The message dialog is reused as a single-button notice: OK is hidden and
						// the cancel button, relabelled, only closes it.
						Messdialog.showExitGameAlert();
						Messdialog.setCancelTextView("确定");
						Messdialog.setContentTextView(msg);
						Messdialog.getOkTextView().setVisibility(View.GONE);
						Messdialog.setTitleTextView("提示:");
						Messdialog.getCancelTextView().setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Messdialog.dissDialog();
							}
						});
					}
				}
			});
		} catch (Exception e) {
			// Exceptions thrown while starting the request are only logged.
			LogHelper.e("AddressNewActivity", e);
		}


	}
}
