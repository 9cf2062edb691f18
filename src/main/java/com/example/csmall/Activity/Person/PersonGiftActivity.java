package com.example.csmall.Activity.Person;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.adapter.PersonGiftAdapter;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.model.ForCeremonyModel;
import com.example.csmall.module.cart.GiftCommitActivity;
import com.example.csmall.ui.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Gift-exchange list. Each onResume GETs UrlHelper.TransitionGoodsGet and parses the reply with
 * Gson into a ForCeremonyModel. A non-empty list gets a new PersonGiftAdapter; otherwise the
 * no-data layout is shown. The select-all row toggles the checkbox and calls the adapter's init or
 * allSelect. The confirm row reads the adapter's static isSelectInfo list and passes the chosen
 * product ids, joined by commas, to GiftCommitActivity.
 */
public class PersonGiftActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout cheackLv, getLv, noData_Layout_images;
	private CheckBox checkBox;
	private ListView listView;
	private ForCeremonyModel forCeremonyModel;
	private Gson gson;
	private PersonGiftAdapter adapter;
	private Dialog Notifdialog = null;
	public TextView numTv;
	private ImageView topBar_leftIv;
	private TextView topBar_titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_gift);
		gson = new Gson();
		// Created once and reused; every reload shows it, and each callback path dismisses it.
		Notifdialog = FunctionUtil.createLoadingDialog(this, "获取数据..");
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here, not in onCreate, refreshes the list every time the screen comes back to
		// the foreground.
		TransitionGoodsGet();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Notifdialog != null)
			Notifdialog.dismiss();
	}

	private void initView() {
		topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
		topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
		topBar_titleTv.setText("换礼");
		topBar_leftIv.setVisibility(View.VISIBLE);
		topBar_leftIv.setImageResource(R.drawable.btn_back);
		cheackLv = (LinearLayout) findViewById(R.id.gift_cheackLv);
		getLv = (LinearLayout) findViewById(R.id.gift_getlv);
		noData_Layout_images = (LinearLayout) findViewById(R.id.noData_Layout_images);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		listView = (ListView) findViewById(R.id.person_gift);
		getLv.setOnClickListener(this);
		cheackLv.setOnClickListener(this);
		topBar_leftIv.setOnClickListener(this);

	}

	private void TransitionGoodsGet() {
		Notifdialog.show();
		String url = UrlHelper.TransitionGoodsGet;
		HttpHelper.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(PersonGiftActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
				Notifdialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				System.out.println("TransitionGoodsGet = " + response.result);
				Notifdialog.dismiss();
				try {
					FunctionUtil.getConnnectHttpMsg(response.result);
					// When the reply reports failure, nothing is changed, so the previous list and
					// visibility stay as they were.
					if (FunctionUtil.cheakIsOperaSuccess(response.result)) {
						forCeremonyModel = gson.fromJson(response.result, ForCeremonyModel.class);
						// A null data list throws here, and the catch below turns that into the
						// retry toast.
						if (forCeremonyModel.data.size() > 0) {
							adapter = new PersonGiftAdapter(PersonGiftActivity.this, forCeremonyModel);
							listView.setAdapter(adapter);
							noData_Layout_images.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						} else {
							listView.setVisibility(View.GONE);
							noData_Layout_images.setVisibility(View.VISIBLE);
						}

					}

				} catch (Exception e) {
					Toast.makeText(PersonGiftActivity.this, "请重新请求网络", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 全选
		case R.id.gift_cheackLv:
			// A null model means no successful load has happened yet, and the screen closes. The
			// adapter exists whenever data is non-empty, because both are set in the same success
			// path.
			if (forCeremonyModel != null && forCeremonyModel.data != null) {
				// The checkbox is toggled here by hand rather than by its own click, so its
				// checked state drives which adapter method runs.
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
					if (forCeremonyModel.data.size() > 0) {
						adapter.init();
						adapter.notifyDataSetChanged();
					}
				} else {
					if (forCeremonyModel.data.size() > 0) {
						checkBox.setChecked(true);
						adapter.allSelect();
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, "无有可以换取的礼品", Toast.LENGTH_SHORT).show();
					}

				}
			} else {
				ToastUtil.show("没有获取数据，请检查网络后重新进入");
				this.finish();
			}
			break;
		// 获取礼品
		case R.id.gift_getlv:
			// The size check guarantees at least one trailing comma for deleteCharAt to remove.
			// For example, ids 3 and 7 build "3,7," and are sent as "3,7".
			if (PersonGiftAdapter.isSelectInfo.size() > 0) {
				StringBuffer userIdBuffer = new StringBuffer();
				for (int i = 0; i < PersonGiftAdapter.isSelectInfo.size(); i++) {
					userIdBuffer = userIdBuffer.append(PersonGiftAdapter.isSelectInfo.get(i).productId).append(",");
				}
				userIdBuffer = userIdBuffer.deleteCharAt(userIdBuffer.length() - 1);
				Intent intent = new Intent(this, GiftCommitActivity.class);
				intent.putExtra("productIds", userIdBuffer.toString());
				startActivity(intent);
			} else {
				Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.top_bar_left_img:
			this.finish();
			break;
		default:
			break;
		}

	}
}
