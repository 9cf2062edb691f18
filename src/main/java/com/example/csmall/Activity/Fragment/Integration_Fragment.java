/*
 * Runs a points screen: a weekly sign-in tracker with a balance, a popup month calendar, up to
 * four gift products to exchange for points, and one recommended voucher, split into an earn panel
 * and a spend panel. Each onResume rebinds every view, sets up the calendar, then loads the weekly
 * sign-in data (or resets the logged-out display), loads the product list and picks a panel from
 * the static zhanORhua. The network callbacks store signinWeekModel, forCeremonyModel and
 * voucherModel in fields. The gift and voucher click handlers read those fields later, so
 * exchanges only work once the matching request has finished.
 */
package com.example.csmall.Activity.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.Activity.Coupon.VoucherActivity;
import com.example.csmall.Activity.Discovery.CommunityActivity;
import com.example.csmall.Activity.Integral.IntegralDetailsActivity;
import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.Activity.Person.PersonGiftActivity;
import com.example.csmall.Activity.Person.PersonInformationActivity;
import com.example.csmall.Activity.Task.TaskAllActivity;
import com.example.csmall.Activity.WebView.GameWebView;
import com.example.csmall.Activity.WebView.WebViewActivity;
import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.PreferencesUtils;
import com.example.csmall.Util.PromptDialog;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.Util.Utils;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.component.ReportManager;
import com.example.csmall.model.ForCeremonyModel;
import com.example.csmall.model.SigninWeekModel;
import com.example.csmall.model.User;
import com.example.csmall.model.VoucherModel;
import com.example.csmall.toolers.CalendarView;
import com.example.csmall.toolers.CircleProgressBar;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements OnClickListener so a single switch in onClick serves the top bar text, both panel
 * tabs, the sign-in area, the calendar and detail icons, and the task, game, person, community and
 * voucher-exchange views. The four gift buttons get their own listeners instead.
 */
public class Integration_Fragment extends Fragment implements View.OnClickListener{
	private static final String TAG = "Integration_Fragment";
	/**
	 * Lives inside the popup layout, not the fragment's own layout, so it is bound by
	 * initCalenView on popwinView.
	 */
	private CalendarView calendar;
	private ImageButton calendarLeft, calendarRight;
	private TextView calendarCenter;
	/**
	 * Rebuilt on every onClickcalendar call and used only to drop the time of day from the current
	 * date.
	 */
	private SimpleDateFormat format;
	private View view;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LinearLayout community_go_person, earnLv, useLv, gameLv, taskLv;
	private RelativeLayout integral_go_person;
	private TextView topBar_rightTv, topBar_titleTv, signinTv, integralTv, earnPoints_tv, usePoints_tv, voucherNameTextView, voucherContentTextView, voucherExchangeTextView;
	private ImageView topBar_leftIv, calendar_iv, usePoints_iv, earnPoints_iv, usePoints_Iv, earnPoints_Iv, integralDetail_iv, circlePointImg, giftIv[] = new ImageView[4];
	private LinearLayout earnPoints_Lv, usePoints_Lv;
	/**
	 * Created lazily on the first showPopuWindow and reused after that, so it keeps the popwinView
	 * it was built with.
	 */
	private PopupWindow popuWindow;
	private View popwinView;
	private RelativeLayout signinRv;
	private Gson gson;
	private CircleProgressBar mBar;
	/**
	 * Loading dialog shown while a sign-in request runs; each SigninGet replaces it with a new
	 * one.
	 */
	private Dialog Notifdialog = null;
	/**
	 * Becomes true once a weekly sign-in response is parsed, and nothing shown sets it back to
	 * false. Gift and voucher exchange check it before reading the balance from signinWeekModel.
	 */
	private boolean my_signin = false;

	private boolean my_onclick = false;

	/**
	 * giftTv, giftBv and giftIv are parallel: slot i shows product i of forCeremonyModel.data, and
	 * the id arrays below give the view id for each slot.
	 */
	private TextView giftTv[] = new TextView[4];
	private Button giftBv[] = new Button[4];
	private int giftBvId[] = { R.id.gift_bv1, R.id.gift_bv2, R.id.gift_bv3,
			R.id.gift_bv4 };
	private int giftTvId[] = { R.id.gift_tv1, R.id.gift_tv2, R.id.gift_tv3,
			R.id.gift_tv4 };
	private int giftIvId[] = { R.id.gift_iv1, R.id.gift_iv2, R.id.gift_iv3,
			R.id.gift_iv4 };
	/**
	 * Seven day markers; index i is coloured from signinWeekModel.data.list[i].
	 */
	private Button regisButtons[] = new Button[7];
	private int regisButtonsRid[] = { R.id.integration_registb1,
			R.id.integration_registb2, R.id.integration_registb3,
			R.id.integration_registb4, R.id.integration_registb5,
			R.id.integration_registb6, R.id.integration_registb7 };

	/**
	 * Latest weekly sign-in response. Its integral string is the balance that both affordability
	 * checks compare against.
	 */
	private SigninWeekModel signinWeekModel;
	/**
	 * Latest product list; positions 0 to 3 feed the gift slots.
	 */
	private ForCeremonyModel forCeremonyModel;
	/**
	 * Voucher list from VoucherGet; only its first element is read anywhere here.
	 */
	private VoucherModel voucherModel;
	/**
	 * Re-read from the application object on every onResume; null means logged out.
	 */
	private User.data user;
	private PromptDialog Messdialog;
	/**
	 * Set to 2 in this file when the game is launched, so the next onResume opens the spend panel
	 * instead of the earn panel.
	 */
	public static int zhanORhua = 1;// 大于1时onResume显示花积分页
	public static Fragment newInstance() {
		return new Integration_Fragment();
	}

	/**
	 * Only inflates the layout and creates the Gson parser and prompt dialog. All view lookup and
	 * data loading wait for onResume, so they run again on every resume.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);// fragment设置菜单
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		view = inflater.inflate(R.layout.activity_integration, container, false);
		gson = new Gson();
		Messdialog = new PromptDialog(getActivity());
		return view;
	}

	/**
	 * The order matters. initView must run first because it binds the calendar fields that
	 * onClickcalendar uses and the views that SigninWeekGet and clearLogin write to. All three
	 * requests are sent again on each resume, so the screen reloads every time it returns.
	 */
	public void onResume() {
		Log.d(TAG, "onResume");
		/****** 是否登录 ****/
		user = ((MyApplication)getActivity().getApplication()).getUser_2();
		Log.d(TAG, "onResume:" + user);
		initView(view);
		onClickcalendar();
		if(user != null){
			SigninWeekGet(view);
		} else {
			clearLogin();
		}
		ProductlistGet(view);
		// A value above 1 opens the spend panel, which also starts the voucher request; anything
		// else opens the earn panel.
		if (zhanORhua > 1) {
			HuajifenLine();
		} else {
			ZhanjifenLine();
		}
		super.onResume();
	}

	// MainActivity re-shows this tab with transaction.show(): reload it and honour zhanORhua then too
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// isResumed keeps this from running onResume while the fragment is not in the resumed
		// state. When a resumed fragment is shown again, it gets the same full reload as a real
		// resume.
		if (!hidden && isResumed()) {
			onResume();
		}
	}

	/**
	 * Looks up the calendar and its month arrows in the view passed in, which initView always
	 * passes as the popup view.
	 */
	private void initCalenView(View view) {
		calendar = (CalendarView) view.findViewById(R.id.md_calendar);
		calendarLeft = (ImageButton) view.findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) view.findViewById(R.id.calendarCenter);
		calendarRight = (ImageButton) view.findViewById(R.id.calendarRight);
	}

	/**
	 * Selects today's month on the calendar and wires the month arrows. Each arrow takes the
	 * year-month string the calendar returns and splits it at the hyphen. The header then shows
	 * the first part followed by the year character and the second part followed by the month
	 * character.
	 */
	private void onClickcalendar() {
		calendar.setSelectMore(false); // 单选
		format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Formatting then parsing with a date-only pattern leaves a Date at midnight of today,
			// with no hours, minutes or seconds.
			Date date = format.parse(format.format(new Date()));
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String ya[] = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
		calendarLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ya[] = calendar.clickLeftMonth().split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			}
		});
		calendarRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ya[] = calendar.clickRightMonth().split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			}
		});
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate,
					Date selectedEndDate, Date downDate) {
				if (calendar.isSelectMore()) {}
			}
		});
	}

	/**
	 * Runs on every resume. It finds every view again, re-attaches all listeners and builds new
	 * gift listeners, so none of these bindings need to survive between calls.
	 */
	private void initView(View view) {
		topBar_rightTv = (TextView) view
				.findViewById(R.id.top_bar_right_text);
		topBar_leftIv = (ImageView) view.findViewById(R.id.top_bar_left_img);
		topBar_titleTv = (TextView) view.findViewById(R.id.top_bar_title);

		// title text
		topBar_titleTv.setText("积分");
		topBar_rightTv.setVisibility(View.VISIBLE);

		topBar_leftIv.setVisibility(View.GONE);
		
		topBar_rightTv.setOnClickListener(this);
		
		earnPoints_Lv = (LinearLayout) view
				.findViewById(R.id.integration_zhanjifen_lv);
		usePoints_Lv = (LinearLayout) view
				.findViewById(R.id.integration_huajifen_lv);
		integral_go_person = (RelativeLayout) view
				.findViewById(R.id.integral_go_person);
		community_go_person = (LinearLayout) view
				.findViewById(R.id.community_go_person);
		gameLv = (LinearLayout) view.findViewById(R.id.integration_game);
		taskLv = (LinearLayout) view.findViewById(R.id.integral_go_task);
		earnPoints_Iv = (ImageView) view
				.findViewById(R.id.integration_zhanjifen_line_iv);
		usePoints_Iv = (ImageView) view
				.findViewById(R.id.integration_huajifen_line_iv);
		earnPoints_iv = (ImageView) view
				.findViewById(R.id.integration_zhanjifen_iv);
		usePoints_iv = (ImageView) view
				.findViewById(R.id.integration_huajifen_iv);

		calendar_iv = (ImageView) view
				.findViewById(R.id.integral_calendar);// 日历

		earnLv = (LinearLayout) view
				.findViewById(R.id.integration_fourline_lv);
		useLv = (LinearLayout) view
				.findViewById(R.id.integration_secondline_lv);
		earnPoints_tv = (TextView) view
				.findViewById(R.id.integration_zhanjifen_tv);
		usePoints_tv = (TextView) view
				.findViewById(R.id.integration_huajifen_tv);
		integralDetail_iv = (ImageView) view
				.findViewById(R.id.integral_detail);
		circlePointImg = (ImageView) view.findViewById(R.id.circle_point_img);
		circlePointImg.setVisibility(View.GONE);
		mBar = (CircleProgressBar) view.findViewById(R.id.myProgress);
		signinRv = (RelativeLayout) view
				.findViewById(R.id.integration_signinrv);
		signinTv = (TextView) view.findViewById(R.id.integration_signintv);
		integralTv = (TextView) view
				.findViewById(R.id.integration_integraltv);

		for (int i = 0; i < 7; i++) {
			regisButtons[i] = (Button) view.findViewById(regisButtonsRid[i]);
		}

		for (int i = 0; i < 4; i++) {
			// The loop variable is copied into a final local so each anonymous listener keeps its
			// own slot number.
			final int index = i;
			giftBv[i] = (Button) view.findViewById(giftBvId[i]);
			giftIv[i] = (ImageView) view.findViewById(giftIvId[i]);
			giftTv[i] = (TextView) view.findViewById(giftTvId[i]);
			giftBv[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Needs the product list loaded, a product in this slot, and the weekly data
					// loaded (my_signin), because the branch below reads the balance from
					// signinWeekModel. If any of these fails, it shows a no-data toast and reports
					// the failure.
					if (forCeremonyModel == null
							|| forCeremonyModel.data == null
							|| index >= forCeremonyModel.data.size()
							|| !my_signin) {
						LogHelper.e(TAG, "forCeremonyModel == null || forCeremonyModel.data == null || a >= forCeremonyModel.data.size()|| !my_signin");
						ToastUtil.show("没有数据");
						ReportManager.getInstance().reportFail(TAG, "forCeremonyModel == null || forCeremonyModel.data == null || a >= forCeremonyModel.data.size()|| !my_signin");
						return;
					}
					if (user != null) {
						// Both point values are strings parsed as doubles, and the balance must be
						// strictly greater. For example, a balance of 100 against a cost of 100
						// shows the not-enough-points toast. A passing exchange always asks for a
						// count of 1.
						if (Double.valueOf(signinWeekModel.data.integral) > Double
								.valueOf(forCeremonyModel.data.get(index).integral)) {
							TransitionGoodsPost(
									forCeremonyModel.data.get(index).productId,
									"1");
						} else {
							Toast.makeText(MyApplication.getApplication(),
									"积分不足，无法兑换", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(MyApplication.getApplication(),
								"请先登录再兑换商品", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		voucherNameTextView = (TextView) view.findViewById(R.id.integration_voucherName);
		voucherContentTextView = (TextView) view.findViewById(R.id.integration_voucherContent);
		voucherExchangeTextView = (TextView) view.findViewById(R.id.integration_voucherExchange);

		taskLv.setOnClickListener(this);
		gameLv.setOnClickListener(this);
		signinRv.setOnClickListener(this);
		integralDetail_iv.setOnClickListener(this);
		earnPoints_Lv.setOnClickListener(this);
		usePoints_Lv.setOnClickListener(this);
		calendar_iv.setOnClickListener(this);
		integral_go_person.setOnClickListener(this);
		community_go_person.setOnClickListener(this);
		voucherExchangeTextView.setOnClickListener(this);

		if (popwinView == null) // popuWindow keeps the first view: bind the calendar to that one
			popwinView = getActivity().getLayoutInflater().inflate(
				R.layout.tool_calendar, null);
		// Runs on every call, but always on the same popup view, so the fields point at the
		// calendar that the popup displays.
		initCalenView(popwinView);
	}

	/**
	 * Builds the popup once, wrapping its content size and making it focusable. It gives the popup
	 * a black background at 0x90 alpha, roughly 56 percent opacity, and anchors it under the
	 * calendar icon.
	 */
	public void showPopuWindow() {
		if (popuWindow == null) {
			popuWindow = new PopupWindow(popwinView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popuWindow.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0x90000000);
			popuWindow.setBackgroundDrawable(dw);
		}
		popuWindow.showAsDropDown(calendar_iv);
		popuWindow.showAsDropDown(calendar_iv, 0, 0);
		// Lifting a finger on the popup's own area dismisses it; returning true consumes the whole
		// gesture on that view.
		popwinView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					popuWindow.dismiss();
				}
				return true;
			}

		});
	}


	/**
	 * Shows a loading dialog and sends the sign-in GET. The dialog is dismissed in both callbacks.
	 * On success, the label is updated and SigninWeekGet runs again so the progress ring, day
	 * markers and balance include the new sign-in. On a server-side failure, the server's message
	 * is toasted.
	 */
	private void SigninGet() {
		Notifdialog = FunctionUtil
				.createLoadingDialog(getActivity(), "签到中..");// Loding

		Notifdialog.show();
		String url = UrlHelper.SigninGet;
		HttpHelper.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				Notifdialog.dismiss();
				Toast.makeText(MyApplication.getApplication(),
						"请检查网络!，签到失败!", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Notifdialog.dismiss();
				// The message is taken before the success check so the else branch can show the
				// server's own error text.
				String msg = FunctionUtil.getConnnectHttpMsg(response.result);
				try {
					if (FunctionUtil.cheakIsOperaSuccess(response.result)) {
						signinTv.setText("签到成功");
						SigninWeekGet(view);
					} else {// 错误信息返回
						Toast.makeText(MyApplication.getApplication(),
								msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					ReportManager.getInstance().reportException(null, e);
				}
			}
		});
	}

	/**
	 * Requests only the first recommended voucher (page 1, length 1) and fills the spend panel's
	 * voucher name and description. It runs each time the spend panel is shown.
	 */
	private void VoucherGet() {
		String url = "http://app.points.example/coupon/list?page=1&length=1&recommend=1";
		HttpHelper.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				LogHelper.e(TAG, message, exception);
				ToastUtil.show("积分数据获取失败，请确认网络，并退出应用后再进来。");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) { 
				FunctionUtil.getConnnectHttpMsg(response.result);
				try {
					if (FunctionUtil.cheakIsOperaSuccess(response.result)) {
						System.out.println("VoucherGet = "
								+ response.result);
						voucherModel = gson.fromJson(response.result,
								VoucherModel.class);
						// The denomination arrives as a string, is parsed as a double and is cut
						// to an int for display: "50.0" shows as 50, and "9.9" shows as 9.
						double d = Double.valueOf(voucherModel.data.get(0).denomination);
						voucherNameTextView.setText((int) d + "元代金券");
					voucherContentTextView.setText(voucherModel.data.get(0).name);

					}
				} catch (Exception e) {
					Toast.makeText(MyApplication.getApplication(), "获取失败,请检查网络",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	
	/**
	 * Loads this week's sign-in state and fills the sign-in label, progress ring, balance text and
	 * day markers. A response that is not successful shows the server message as a toast.
	 */
	private void SigninWeekGet(View v) {
		String url = UrlHelper.SigninWeekGet;
		HttpHelper.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String msg = FunctionUtil.getConnnectHttpMsg(response.result);
				try {
					if (FunctionUtil.cheakIsOperaSuccess(response.result)) {
						System.out.println("SigninWeekGet = "
								+ response.result);
						signinWeekModel = gson.fromJson(response.result,
								SigninWeekModel.class);
						
						// my_signin is raised before the fields are read, so a response that
						// parses but then throws below still counts as loaded.
						if(signinWeekModel != null) {
						my_signin = true;
						}
						
						if (signinWeekModel.data.todayIsSignin.equals("1")) {
							signinTv.setText("签到成功");
						}
						// The ring takes 14.2 per sign-in this week, truncated. For example, 3
						// sign-ins give 42.6, shown as 42, and 7 give 99.4, shown as 99. A count
						// that is not numeric throws and ends in the catch below.
						mBar.setProgress((int) Math.abs(14.2 * Integer.valueOf(signinWeekModel.data.thisWeekSigninTimes)),
								circlePointImg);
						integralTv.setText("金猫银猫积分:"
								+ signinWeekModel.data.integral);
						// Days marked "1" turn red. Other days keep their current background,
						// because only clearLogin paints all seven white.
						for (int i = 0; i < 7; i++) {
							if (signinWeekModel.data.list[i].equals("1")) {
								regisButtons[i]
										.setBackgroundResource(R.drawable.integration_day_red);
							}
						}
					} else { // 假如后台返回错误
						Toast.makeText(MyApplication.getApplication(), msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Any exception from a missing field or bad number is reported, not shown to
					// the user. Updates made before the failing line stay on screen.
					ReportManager.getInstance().reportException(null, e);
				}
			}
		});
	}

	/**
	 * Parses the voucher's required points and the balance, and exchanges only when the
	 * requirement is strictly lower. For example, 500 required against a balance of 500 shows the
	 * not-enough-points toast. Unparsable numbers and null fields in either model both end in the
	 * same parse-error toast.
	 */
	private void checkAndExchangeVoucher() {
		try {
			double requiredScore = Double.parseDouble(voucherModel.data.get(0).requiredIntegral);
			double myScore = Double.parseDouble(signinWeekModel.data.integral);
			if(requiredScore < myScore) {
				ExchangeVoucher();
			} else {
				ToastUtil.show(MyApplication.getApplication(), "积分不足");
			}
		} catch (NumberFormatException nfe) {
			Log.d(TAG, "", nfe);
			ToastUtil.show(MyApplication.getApplication(), "积分解析出错");
		} catch (NullPointerException npe) {
			Log.d(TAG, "", npe);
			ToastUtil.show(MyApplication.getApplication(), "积分解析出错");
		}
	}
	
	/**
	 * Sends the exchange for the first voucher by appending its id to the request path. A
	 * successful response opens the user's voucher list; an unsuccessful one produces no message.
	 */
	private void ExchangeVoucher() {
		String url = "http://app.points.example/user/coupon/exchange/" + voucherModel.data.get(0).id;
		HttpHelper.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				ToastUtil.show(MyApplication.getApplication(), "积分兑换网络请求失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) { 
				FunctionUtil.getConnnectHttpMsg(response.result);
				try {
					if (FunctionUtil.cheakIsOperaSuccess(response.result)) {
						Intent intent = new Intent(MyApplication.getApplication(), VoucherActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					Toast.makeText(MyApplication.getApplication(), "获取失败,请检查网络",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Fills the gift slots by position. Each product's image path goes through
	 * Utils.LoadImgHaveHead with the size arguments 180, 180 and 80 before loading, and its point
	 * cost is shown with the points suffix. Any exception during parsing or filling shows a
	 * no-data toast.
	 */
	private void ProductlistGet(View view) {
		HttpHelper.send(HttpRequest.HttpMethod.GET, UrlHelper.ProductlistGet, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				Toast.makeText(MyApplication.getApplication(), "获取网络数据失败", Toast.LENGTH_SHORT)
						.show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				System.out.println("ProductlistGet  = "
						+ response.result);
				try {
					if (FunctionUtil.cheakIsOperaSuccess(response.result)) {
						forCeremonyModel = gson.fromJson(response.result,
								ForCeremonyModel.class);
						
						for (int i = 0; i < forCeremonyModel.data.size(); i++) {
							String url = Utils.LoadImgHaveHead(forCeremonyModel.data.get(i).img,
									180, 180, 80);

							imageLoader.displayImage(url, giftIv[i],
									DisplayImageOptionsUnits.getIns()
											.displayImageOptions(), null);
							giftTv[i].setText(
									forCeremonyModel.data.get(i).integral
											+ "积分");
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyApplication.getApplication(), "暂无数据",
							Toast.LENGTH_SHORT).show();

				}
			}
		});
	}

	/**
	 * Posts one exchange with the user's token as the uid query value and the product id and count
	 * as form fields. Both outcomes show the same single-button dialog with the server's message.
	 * Only a successful exchange opens the gift list after the button is pressed.
	 */
	private void TransitionGoodsPost(String productId, String count) {
		String url = UrlHelper.TransitionGoodsPost + "?uid="
				+ user.getToken();
		RequestParams params = new RequestParams();
		params.addBodyParameter("productId", productId);
		params.addBodyParameter("count", count);
		HttpHelper.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String message) {
						Toast.makeText(MyApplication.getApplication(),
								"获取网络数据失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						System.out.println("TransitionGoodsPost  = "
								+ response.result);
						try {
							String msg = FunctionUtil
									.getConnnectHttpMsg(response.result);
							if (FunctionUtil.cheakIsOperaSuccess(response.result)) {
								Messdialog.showExitGameAlert();
								Messdialog.setCancelTextView("确定");
								Messdialog.setContentTextView(msg);
								// The dialog's OK button is hidden, so the relabelled cancel
								// button is the only way to close it.
								Messdialog.getOkTextView().setVisibility(
										View.GONE);
								Messdialog.setTitleTextView("兑换消息");
								Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener(){

									@Override
									public void onClick(View v) {
										Messdialog.dissDialog();
										Intent intent = new Intent(MyApplication.getApplication(), PersonGiftActivity.class);
										startActivity(intent);
									}});

							} else {
								Messdialog.showExitGameAlert();
								Messdialog.setCancelTextView("确定");
								Messdialog.setContentTextView(msg);
								Messdialog.getOkTextView().setVisibility(
										View.GONE);
								Messdialog.setTitleTextView("兑换消息");
								Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener(){

									@Override
									public void onClick(View v) {
										Messdialog.dissDialog();
									}});
								
							}
						} catch (Exception e) {
							Toast.makeText(MyApplication.getApplication(),
									"暂无数据", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Shows the earn panel, hides the spend panel and moves the highlight colour and active icon
	 * to the earn tab. HuajifenLine does the mirror image.
	 */
	private void ZhanjifenLine() {
		earnLv.setVisibility(View.VISIBLE);
		useLv.setVisibility(View.GONE);
		earnPoints_Iv.setBackgroundColor(Color
				.parseColor(getString(R.color.main_bottom_background_change)));
		usePoints_Iv
				.setBackgroundColor(Color
						.parseColor(getString(R.color.home_third_zoom_content_textcolor)));
		earnPoints_tv
				.setTextColor(Color
						.parseColor(getString(R.color.main_bottom_background_change)));
		usePoints_tv
				.setTextColor(Color
						.parseColor(getString(R.color.home_third_zoom_content_textcolor)));
		earnPoints_iv.setImageResource(R.drawable.integration_add);
		usePoints_iv.setImageResource(R.drawable.integration__minus_ed);
	}

	/**
	 * Sends the voucher request before switching panels, so every switch to the spend tab
	 * refreshes the voucher.
	 */
	private void HuajifenLine() {
		VoucherGet();
		earnLv.setVisibility(View.GONE);
		useLv.setVisibility(View.VISIBLE);
		earnPoints_Iv.setBackgroundColor(Color
				.parseColor(getString(R.color.home_third_zoom_content_textcolor)));
		usePoints_Iv.setBackgroundColor(Color
				.parseColor(getString(R.color.main_bottom_background_change)));
		earnPoints_tv.setTextColor(Color
				.parseColor(getString(R.color.home_third_zoom_content_textcolor)));
		usePoints_tv.setTextColor(Color
				.parseColor(getString(R.color.main_bottom_background_change)));
		earnPoints_iv.setImageResource(R.drawable.integration_addde);
		usePoints_iv.setImageResource(R.drawable.integration_minus);

	}

	/**
	 * Most actions need user to be non-null and open the login screen otherwise. The person and
	 * community entries check for a stored token preference instead of user.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.integral_detail:// 积分明细
			if(user != null){
				Intent intent = new Intent(MyApplication.getApplication(), IntegralDetailsActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(MyApplication.getApplication(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.integral_calendar:// 签到日历
			showPopuWindow();
			break;
		case R.id.integration_signinrv:// 每日签到
			if (user !=null) {
				SigninGet();
			} else {
				Intent intent = new Intent(MyApplication.getApplication(),
						LoginActivity.class);
				// The daily sign-in entry is the only login launch here that passes the flag
				// extra.
				intent.putExtra("flag", 3);
				startActivity(intent);
			}
			break;
		case R.id.integration_zhanjifen_lv:// 赚积分
			ZhanjifenLine();
			break;
		case R.id.integration_huajifen_lv:// 花积分
			HuajifenLine();
			break;
		case R.id.integration_game:// 游戏
			if (user != null) {
				String url = "http://web.points.example/candyrain2";
				Intent intent = new Intent(MyApplication.getApplication(),
						GameWebView.class);
				intent.putExtra("webUrl", url);
				intent.putExtra("game", true);
				startActivity(intent);
				// Set after the game activity starts so that returning to this fragment resumes on
				// the spend panel.
				zhanORhua = 2;
			} else {
				Intent intent = new Intent(MyApplication.getApplication(),
						LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.integral_go_person:// 个人信息
			if (PreferencesUtils.getString(getActivity(), "token") != null) {
				Intent intent = new Intent(MyApplication.getApplication(),
						PersonInformationActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(MyApplication.getApplication(),
						LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.integral_go_task:
			if (user != null) {
				Intent intent = new Intent(MyApplication.getApplication(),
						TaskAllActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(MyApplication.getApplication(),
						LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.community_go_person:
			if (PreferencesUtils.getString(getActivity(), "token") != null) {
				Intent intent = new Intent(MyApplication.getApplication(),
						CommunityActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(MyApplication.getApplication(),
						LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.integration_voucherExchange:
			// Without a loaded voucher there is nothing to exchange, so the tap only logs and
			// returns.
			if (voucherModel == null || voucherModel.data == null || voucherModel.data.isEmpty()) {
				LogHelper.e(TAG, "integration_voucherExchange voucherModel == null");
				return;
			}
			if(user != null) {
				Messdialog.showExitGameAlert();
				Messdialog.setCancelTextView("确定");
				Messdialog.setContentTextView("兑换此代金券需要"+voucherModel.data.get(0).requiredIntegral+"积分");
				Messdialog.getOkTextView().setVisibility(View.GONE);
				Messdialog.setTitleTextView("代金券兑换");
				// The visible button both confirms and closes. It runs the balance check only once
				// weekly data has arrived, and dismisses the dialog either way.
				Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if (my_signin) {
							checkAndExchangeVoucher();
						} else {
							ToastUtil.show("积分解析出错");
						}
						Messdialog.dissDialog();
					}});
			} else {
				Intent intent = new Intent(MyApplication.getApplication(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.top_bar_right_text:
			Intent intent = new Intent(MyApplication.getApplication(), WebViewActivity.class);
			intent.putExtra("titlename", "积分说明");
			intent.putExtra("webUrl", "http://web.points.example/help/?id=3075");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Puts the sign-in area in its logged-out state: the default prompt text, an empty ring, the
	 * balance label with no number, and all seven days white.
	 */
	private void clearLogin(){
		signinTv.setText("每日签到 +20");
		mBar.setProgress(0, circlePointImg);
		integralTv.setText("金猫银猫积分:");
		for (int i = 0; i < 7; i++) {
			regisButtons[i]
					.setBackgroundResource(R.drawable.integration_day_while);
		}
	}

}
