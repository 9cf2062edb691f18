/*
 * Runs the app settings screen: initView looks up the rows, version label and exit button, and
 * sends each of their clicks to the one onClick switch. That switch closes the screen, opens
 * another screen, places a service call, shares the app, or raises a confirmation dialog. onResume
 * shows the exit button only while a user is logged in, so it updates each time the screen comes
 * back to the front. Clearing the cache and logging out share one PromptDialog, and its OK and
 * cancel handlers are rebound each time it is raised.
 */
package com.example.csmall.Activity.Person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.DataCleanManager;
import com.example.csmall.Util.PromptDialog;
import com.example.csmall.Util.ShareUtil;
import com.example.csmall.business.CallHelper;
import com.example.csmall.business.VersionManager;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.module.address.AddressManageActivity;
import com.example.csmall.ui.BaseActivity;

import java.io.File;

/**
 * 应用设置
 */
public class PersonSetupActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = PersonSetupActivity.class.getSimpleName();
    /**
     * Static login manager, used for the login checks in onResume and onClick; logging out goes
     * through mLoginManager instead.
     */
    private static final LoginManager sfLoginManager = LoginManager.getInstance();
    /**
     * Created once in onCreate and reused by both the clear-cache and logout confirmations.
     */
    private PromptDialog Messdialog;
	// 顶部标题栏变量
	private ImageView topBar_leftIv;
	private TextView topBar_titleTv;
	// 触摸布局
	private RelativeLayout personSetup_setting;
	private RelativeLayout personGoods_manage;
	private RelativeLayout person_about_we;
	private RelativeLayout clear_RAM;
	private RelativeLayout shareApp;
	private RelativeLayout person_feedback;
	private RelativeLayout rl_servicePhone;
	private TextView tv_appVersion;
	private Button person_Exit;
	/**
	 * Cache directory path, read once in initView and passed to the cleanup when the user confirms
	 * clearing.
	 */
	private String fileString;
	/**
	 * Obtained with the application context; only getExit uses it, to log out.
	 */
	private LoginManager mLoginManager = LoginManager.getInstance(MyApplication.getAppContext());
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_setup);
		Messdialog = new PromptDialog(this);
		initView();
	}
    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume rather than once in onCreate, so a login or logout done on
        // another screen shows up when the user returns; GONE also frees the button's layout
        // space.
        if(sfLoginManager.checkLogin()){
            person_Exit.setVisibility(View.VISIBLE);
        }else{
            person_Exit.setVisibility(View.GONE);
        }
    }
	private void initView() {
		topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
		topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
		personSetup_setting = (RelativeLayout) findViewById(R.id.personSetup_seting);
		personGoods_manage = (RelativeLayout) findViewById(R.id.personGoods_manage);
		person_about_we = (RelativeLayout) findViewById(R.id.person_about_we);
		person_feedback = (RelativeLayout) findViewById(R.id.person_feedback);
		rl_servicePhone = (RelativeLayout)findViewById(R.id.reLLayout_servicePhone);
		clear_RAM = (RelativeLayout) findViewById(R.id.clear_RAM);
		shareApp = (RelativeLayout) findViewById(R.id.share_app);
		tv_appVersion = (TextView) findViewById(R.id.tv_appVersion);
		person_Exit = (Button) findViewById(R.id.person_Exit);
		topBar_titleTv.setText("应用设置");
		topBar_leftIv.setVisibility(View.VISIBLE);
		topBar_leftIv.setImageResource(R.drawable.btn_back);
		tv_appVersion.setText(VersionManager.getVersionName());
		topBar_leftIv.setOnClickListener(this);
		personSetup_setting.setOnClickListener(this);
		personGoods_manage.setOnClickListener(this);
		person_Exit.setOnClickListener(this);
		person_about_we.setOnClickListener(this);
		clear_RAM.setOnClickListener(this);
		person_feedback.setOnClickListener(this);
		shareApp.setOnClickListener(this);
		rl_servicePhone.setOnClickListener(this);
		// The path is taken once here, so the clear-cache handler uses the cache directory read
		// when the screen was created.
		File file = this.getCacheDir();
		fileString = file.getPath();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_img:
			finish();
			break;
			
		case R.id.personGoods_manage:	
            // Address management opens only when checkLoginAndToast returns true; otherwise
            // nothing is started.
            if (sfLoginManager.checkLoginAndToast(this)) {
                Intent intent1 = new Intent();
                intent1.setClass(this, AddressManageActivity.class);
                startActivity(intent1);
            }
			break;
			
		case R.id.personSetup_seting:
            if (sfLoginManager.checkLoginAndToast(this)){
                Intent intent = new Intent();
                intent.setClass(this, PersonUserSafetyActivity.class);
                startActivity(intent);
            }
			break;
			
		case R.id.person_about_we:
			Intent intent = new Intent();
			intent.setClass(this, PersonAboutWe_Activity.class);
			startActivity(intent);
			break;
			
		case R.id.person_feedback:
			// Same login gate as the rows above, written as an early break out of the switch.
			if (!sfLoginManager.checkLoginAndToast(this)) break;
			Intent intent2 = new Intent();
			intent2.setClass(this, PersonFeedback_Activity.class);
			startActivity(intent2);
			break;
		case R.id.reLLayout_servicePhone:
		    CallHelper.getInstance().callService(this);
			break;
			
		case R.id.share_app:
			
			// The new instance is not stored; it receives the share title, label, page link and
			// logo image, and the static shareUtil call below follows it.
			new ShareUtil(this, "金猫银猫", "应用分享", "http://app.shop.example/apk/share", "http://app.shop.example/public/image/logo.png");
			
			ShareUtil.shareUtil() ;
			
			break;
		case R.id.clear_RAM:
			// The dialog is shown first, and then its texts are set. Setting the OK and cancel
			// listeners replaces whatever handlers the previous use of this shared dialog left on
			// the same views.
			Messdialog.showExitGameAlert();    
			Messdialog.setOkTextView("确定");  
			Messdialog.setCancelTextView("取消");
			Messdialog.setContentTextView("您确定要清除缓存?");
			Messdialog.setTitleTextView("提示:");
			
			Messdialog.getOkTextView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The cleanup result is not checked, so the dialog closes and the success
					// toast appears after every call that returns.
					DataCleanManager.cleanApplicationData(getApplicationContext(), fileString);
					Messdialog.dissDialog();
					Toast.makeText(PersonSetupActivity.this, "清除成功", Toast.LENGTH_LONG).show();
				}
			});	
			Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					Messdialog.dissDialog();
				}
			});	
			break;
		case R.id.person_Exit:
			Messdialog.showExitGameAlert();    
			Messdialog.setOkTextView("确定");  
			Messdialog.setCancelTextView("取消");
			Messdialog.setContentTextView("您确定退出当前用户?");
			Messdialog.setTitleTextView("提示:");
			Messdialog.getOkTextView().setOnClickListener(new View.OnClickListener() {@Override
				public void onClick(View v) {
					// The dialog is dismissed before getExit, which finishes the activity, so it
					// is not left open on a closing screen.
					Messdialog.dissDialog();
					getExit();
				}
			});	
			Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener() {@Override
				public void onClick(View v) {
					Messdialog.dissDialog();
				}
			});
			break;
		default:
			break;
		}

	}
	/**
	 * Logs out through the application-context login manager, then finishes this screen and
	 * returns to the one below it.
	 */
	private void getExit() {
		mLoginManager.logout();
		finish();
		
	}
	
	
}
