/*
 * Lists the user's saved addresses and lets each row set the default, open editing, be deleted, or
 * be picked and returned to the caller. AddressDataHelper receives its listeners only through
 * WeakReferences, so the listener fields are what keep them reachable while the activity lives.
 * The list reloads on every onResume, so changes made in AddressEditActivity appear on return. Row
 * actions store the clicked position in mToCheck or mToDelete before calling the helper. The
 * callbacks then use that position to patch mList in place instead of reloading.
 */
package com.example.csmall.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.csmall.LogHelper;
import com.example.csmall.R;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.business.dao.AddressDataHelper;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.model.address.AddressListModel.AddressInfo;
import com.example.csmall.ui.SimpleAdapter;
import com.example.csmall.ui.TopBarLoadActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 地址管理界面
 */
public class AddressOperateActivity extends TopBarLoadActivity {

	/**
	 * Key for the chosen AddressInfo on the RESULT_OK Intent sent back when a row body is tapped.
	 */
	public static final String RESULT_KEY_CHOOSE = "RESULT_KEY_CHOOSE";

	private static final String TAG = "AddressOperateActivity";
	private List<AddressInfo> mList;
	/**
	 * Positions in mList, with -1 meaning none yet. mCurrentCheck is set while binding whichever
	 * row has isDefault "1".
	 */
	private int mToCheck = -1;
	private int mCurrentCheck = -1;
	private int mToDelete = -1;

	/**
	 * Replaces mList wholesale with the fetched list; isLocal is ignored, so local and remote
	 * results both re-render.
	 */
	private DataListener<List<AddressInfo>> mListListener = new DataListener<List<AddressInfo>>() {
		@Override
		public void onSucess(boolean isLocal, List<AddressInfo> result) {
			lvLoad.onFinish();
			mList = result;
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(int errorCode, String msg) {
			// The error state's click listener, set in onCreate, retries getData.
			lvLoad.onError("请求失败");
		}
	};
	private AsyncListener mDeleteListener = new AsyncListener() {
		@Override
		public void onSucceed() {
			lvLoad.onFinish();
			// mToDelete is an int, so this removes by position: the row whose delete button was
			// pressed.
			mList.remove(mToDelete);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFail(int errorCode, String msg) {
			lvLoad.onFinish();
			ToastUtil.show("删除地址失败");
		}
	};
	private AsyncListener mSetDefaultListener = new AsyncListener() {
		@Override
		public void onSucceed() {
			lvLoad.onFinish();
			// Clear every row's default, then mark the new one. Defaults are the
			// strings "1" and "0".
			for (AddressInfo info : mList) {
				info.isDefault = "0";
			}
			// mToCheck is the row tapped in the default-toggle handler.
			mList.get(mToCheck).isDefault = "1";
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFail(int errorCode, String msg) {
			lvLoad.onFinish();
			ToastUtil.show("设置默认地址失败");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.e(TAG, "onCreate");
		setContentView(R.layout.activity_address_operate);
		ListView lv = (ListView) findViewById(R.id.lv_address_list);
		lv.setAdapter(mAdapter);
		// Tapping the error view retries the load.
		lvLoad.setErrorClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		topBar.setTitle("管理收货地址");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start as well as on each return, so edits from the edit screen show up.
		getData();
	}

	private void getData() {
		AddressDataHelper.getData(new WeakReference<DataListener<List<AddressInfo>>>(mListListener));
	}

	private BaseAdapter mAdapter = new SimpleAdapter() {

		@Override
		public int getCount() {
			// mList stays null until the first successful load, so the list is empty before then.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			// Rows are recycled, so every listener below is reassigned on each bind to capture the
			// current position i.
			if (view == null) {
				view = LayoutInflater.from(AddressOperateActivity.this).inflate(R.layout.item_address_operate, viewGroup, false);
			}
			TextView ed_PmanageUser = (TextView) view.findViewById(R.id.take_UserName);
			TextView ed_PmanagePhone = (TextView) view.findViewById(R.id.take_Phone);
			TextView ed_PmanageAddress = (TextView) view.findViewById(R.id.take_UserAddress);
			ImageView tb = (ImageView) view.findViewById(R.id.tb_set_default);
			Button btnEdit = (Button) view.findViewById(R.id.btn_edit);
			Button btnDel = (Button) view.findViewById(R.id.btn_delete);
			ed_PmanageUser.setText(mList.get(i).consignee);
			ed_PmanagePhone.setText(mList.get(i).mobile);
			// Area and detailed address are joined with no separator.
			ed_PmanageAddress.setText(mList.get(i).area + "" + mList.get(i).address);
			if ("1".equals(mList.get(i).isDefault)) {
				tb.setImageResource(R.drawable.t15);
				// Because mCurrentCheck is learned here, tapping the row that is already default
				// sends no request.
				mCurrentCheck = i;
			} else {
				tb.setImageResource(R.drawable.t14);
			}
			// 设置默认地址
			tb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (i != mCurrentCheck) {
						lvLoad.onLoad();
						mToCheck = i;
						AddressDataHelper.setDefault(i, new WeakReference<AsyncListener>(mSetDefaultListener));
					}
				}
			});
			// 编辑地址
			btnEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(AddressOperateActivity.this, AddressEditActivity.class);
					// The edit screen receives a 1-based index: row 0 is sent with index 1.
					mList.get(i).index = i + 1;
					intent.putExtra("BUNDLE_KEY_ADDRESS", mList.get(i));
					startActivity(intent);
				}
			});
			// 删除地址
			btnDel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					mToDelete =  i;
					lvLoad.onLoad();
					// The helper is addressed by the same list position i that the delete callback
					// later removes from mList.
					AddressDataHelper.delete(i, new WeakReference<AsyncListener>(mDeleteListener));
				}
			});
			// 选择返回
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent it = new Intent();
					it.putExtra(RESULT_KEY_CHOOSE, mList.get(i));
					setResult(RESULT_OK, it);
					finish();
				}
			});
			return view;
		}
	};



}
