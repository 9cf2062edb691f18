/*
 * Keeps the payment methods the app offers and refreshes them from the server once a user is
 * logged in. The Alipay, WeChat and cash-on-delivery entries are set up in static blocks. Alipay
 * and WeChat join both lists, while cash on delivery joins neither when the class loads. The last
 * static block either syncs at once or registers a login listener that syncs on the first login. A
 * successful sync rebuilds the general list under the class lock.
 */
package com.example.csmall.business.pay;

import com.example.csmall.LogHelper;
import com.example.csmall.R;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.dao.cart.PayDataHelper;
import com.example.csmall.business.user.LoginData;
import com.example.csmall.business.user.LoginListener;
import com.example.csmall.business.user.LoginListenerManager;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.model.cart.PayConfig;
import com.example.csmall.wxapi.WxPayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PayManager {

	private static final String TAG = "PayManager";
	/**
	 * Written by the sync callback and read by the login listener; volatile makes the write
	 * visible across threads.
	 */
	private static volatile boolean sIsSynced = false;//是否从服务器更新了支付配置

	/**
	 * Payment methods shown at checkout; callers see cash on delivery only after a sync whose
	 * config enables it.
	 */
	private static final List<PayWayUiInfo> mListPayWayUiInfo = new ArrayList<PayWayUiInfo>(3);
	private static final List<PayWayUiInfo> mListSubscribe = new ArrayList<PayWayUiInfo>(2);

	private static LoginListener sfLoginListener = new LoginListener() {
		@Override
		public void onLogin(LoginData loginData) {
			// Only a login before any successful sync triggers a fetch; the field is cleared after
			// the first such login.
			if (!sIsSynced) {
				syncServer();
				sfLoginListener = null;
			}
		}

		@Override
		public void onLogout() {

		}
	};

	//支付宝配置
	public static final PayWayUiInfo sfZhifubao = new PayWayUiInfo();
	static {
		sfZhifubao.mImageId = R.drawable.icon_zhifubao;
		sfZhifubao.mTitle = "支付宝";
		sfZhifubao.typeId = "2";
		sfZhifubao.accountId = "153";
		sfZhifubao.mPayListner = new PayListener() {
			@Override
			public void onPay(PayData payData) {
			}
		};
		mListPayWayUiInfo.add(sfZhifubao);
		mListSubscribe.add(sfZhifubao);
	}

	//微信配置
	public static final PayWayUiInfo sfWeixin = new PayWayUiInfo();
	static {
		sfWeixin.mImageId = R.drawable.icon_weixinzhifu;
		sfWeixin.mTitle = "微信支付";
		sfWeixin.typeId = "2";
		sfWeixin.accountId = "160";
		sfWeixin.mPayListner = new PayListener() {
			@Override
			public void onPay(PayData payData) {
				new WxPayUtils(payData.mActivity, payData.mWrListener.get()).pay(payData.mOrderId);
			}
		};
		mListPayWayUiInfo.add(sfWeixin);
		mListSubscribe.add(sfWeixin);
	}

	//货到付款配置
	public static final PayWayUiInfo sfHuodaofukuan = new PayWayUiInfo();
	static {
		sfHuodaofukuan.mImageId = R.drawable.icon_cod;
		sfHuodaofukuan.mTitle = "货到付款";
		sfHuodaofukuan.typeId = "5";
		sfHuodaofukuan.accountId  = "0";
	}

	static {
		// Runs after the three entry blocks because static initialisers execute in textual order,
		// and the sync callback reads those entries.
		if (LoginManager.getInstance().checkLogin()) {
			syncServer();
		} else {
			LoginListenerManager.addListener(new WeakReference<LoginListener>(sfLoginListener));
		}
	}

	public synchronized static List<PayWayUiInfo> getPayListSubscribe() {
		return mListSubscribe;
	}

	/**
	 * Returns the live list, not a copy; syncServer later replaces its contents under the same
	 * class lock.
	 */
	public synchronized static List<PayWayUiInfo> getPayList() {
		return mListPayWayUiInfo;
	}

	/**
	 * 从服务器更新支付配置
	 */
	public static void syncServer() {
		// When no user is logged in, nothing is fetched and sIsSynced stays false.
		if (LoginManager.getInstance().checkLogin()) {
			PayDataHelper.getConfig(new DataListener<PayConfig.Data>() {
				@Override
				public void onFailure(int error, String msg) {
					LogHelper.e(TAG, msg);
				}

				@Override
				public void onSucess(boolean isLocal, PayConfig.Data result) {
					if (result == null) {
						LogHelper.e(TAG, "result == null");
					} else {
						synchronized (PayManager.class) {
							// Rebuilt in a fixed order: Alipay, WeChat, then cash on delivery if
							// the config allows it.
							mListPayWayUiInfo.clear();
							mListPayWayUiInfo.add(sfZhifubao);
							mListPayWayUiInfo.add(sfWeixin);
							boolean bNeedHuodaofukuan = checkHuodaofukuan(result.accountList);
							if (bNeedHuodaofukuan) {
								mListPayWayUiInfo.add(sfHuodaofukuan);
							}
						}
						sIsSynced = true;
					}
				}
			});
		}
	}

	/**
	 * True when some account group has sfHuodaofukuan's typeId "5" and holds a pay way with id
	 * "0". Example: [{typeId "2"}, {typeId "5", accounts [{id "0"}]}] gives true. Null groups and
	 * null pay ways are skipped.
	 */
	private static boolean checkHuodaofukuan(List<PayConfig.Account> accountList) {
		//检查货到付款
		for (PayConfig.Account account : accountList) {
			if (account != null && sfHuodaofukuan.typeId.equals(account.typeId)) {
				//找到货到付款typeid
				for (PayConfig.PayWay payWay : account.accounts) {
					if (payWay != null && sfHuodaofukuan.accountId.equals(payWay.id)) {
						//找到货到付款accountId
						return true;
					}
				}
			}
		}
		return false;
	}

}
