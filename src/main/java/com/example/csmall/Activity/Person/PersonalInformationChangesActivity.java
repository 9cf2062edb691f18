/*
 * Edits one piece of personal information and returns it to the caller as a result. The caller
 * sends a hint string in "InfomationChangetype" and a field code in "VALUE". initView uses the
 * code to pick the keyboard type and which layout to show: the text box, the sex picker or the
 * area picker. Edits are held in fields until save: sexGB for sex, areaPlace plus the school box
 * for area, and the EditText for every other code. The area choice comes back through callback,
 * because ChooseAreaDialog is handed this activity as its IDataCallback.
 */
package com.example.csmall.Activity.Person;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.Util.PromptDialog;
import com.example.csmall.toolers.ChooseAreaDialog;
import com.example.csmall.toolers.IDataCallback;
import com.example.csmall.ui.BaseActivity;

/**
 * 修改个人信息的页面
 */
public class PersonalInformationChangesActivity extends BaseActivity implements View.OnClickListener, IDataCallback {
	// topbar
	private TextView topBar_rightTv;
	private ImageView topBar_leftIv;
	private TextView topBar_titleTv;
	// topbar--end
	
	private String InfomationChangetype;
	private EditText editText;
	private TextView contentnumTv;
	
	/**
	 * No code changes this from 15, so every mode uses a 15-character limit for both the counter
	 * and the cutoff.
	 */
	private int num = 15; //剩余能写的字符
	
	/**
	 * Codes the caller may send in the "VALUE" extra; NO_VALUE is the fallback when the extra is
	 * missing, and it lands in the default branches.
	 */
	public final int NO_VALUE = 10;//没有选择过
	public final int NAME_VALUE = 11;//修改名字
	public final int WEIXIN_VALUE =12;//微信号
	public final int EMAIL_VALUE = 13;//邮箱
	public final int MOBILE_VALUE = 14;//手机号
	public final int PERSON_SINGER_VALUE = 15; //个人签名
	public final int SEX_VALUE = 16;//性别
	public final int PLACE_VALUE = 17;//地区
	/**
	 * Mode fixed in onCreate; initView, judgeValueType and the save branch of onClick all switch
	 * on it.
	 */
	private int VALUE;
	
	private LinearLayout sexLv;//性别的布局
	private LinearLayout placeLv;//地区的布局
	private RelativeLayout sexBoyRv;//男
	private RelativeLayout sexGrilRv;//女
	private RelativeLayout areaRv;//地区
	private RelativeLayout typeRv;//类型
	private ImageView sexGriliv; //女生的对号
	private ImageView sexBoyiv; //男生的对号
	
	private LinearLayout place2Lv;//输入学校的布局
	/**
	 * "1" checks the girl row and "2" is stored when the boy row is tapped; any other starting
	 * value shows the boy check.
	 */
	private String sexGB;//性别
	
	/**
	 * Starts empty, so saving in area mode without picking a region sends only the school text.
	 */
	private String areaPlace = "";//地点
	private String areaProvince; //省
	private String areaCity; //市
	
	private TextView areaPlacetv;//地区显示
	private EditText placeEditText; //学校的输入
	
	private PromptDialog Messdialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_information_changes);
		// Both extras are read before initView because it consults VALUE for the input type and
		// the layout.
		InfomationChangetype = getIntent().getStringExtra("InfomationChangetype");
		VALUE = getIntent().getIntExtra("VALUE", NO_VALUE);
		initView();
	}

	/**初始化视图
	 * 
	 * */
	private void initView() {
		//区域
		topBar_rightTv = (TextView) findViewById(R.id.top_bar_right_text);
		topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
		topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
		//处理视图
		topBar_titleTv.setText("个人信息");
		topBar_rightTv.setVisibility(View.VISIBLE);
		topBar_rightTv.setText("保存");		
		topBar_leftIv.setVisibility(View.VISIBLE);
		topBar_leftIv.setImageResource(R.drawable.btn_back);//返回键的背景
		contentnumTv = (TextView) findViewById(R.id.community_posttv);
		contentnumTv.setText("  您还能输入"+num+"个文字");
		editText = (EditText)findViewById(R.id.infomationchangetype);
		editText.setHint(InfomationChangetype);
		// Runs after editText is looked up, because it sets that view's input type.
		judgeValueType();//判断输入类型
		sexLv = (LinearLayout)findViewById(R.id.infomationchangetype_sex);
		placeLv = (LinearLayout)findViewById(R.id.infomationchangetype_place);
		sexBoyRv = (RelativeLayout)findViewById(R.id.sex_boy);//男
		sexGrilRv = (RelativeLayout)findViewById(R.id.sex_girl);//女
		areaRv = (RelativeLayout)findViewById(R.id.personchange_arearv);//地区
		place2Lv = (LinearLayout)findViewById(R.id.personchange_placerv);//输入地区的布局
		typeRv = (RelativeLayout)findViewById(R.id.infomationchangetypeRv);//类型
		sexGriliv = (ImageView)findViewById(R.id.sex_girliv);
		sexBoyiv = (ImageView)findViewById(R.id.sex_boyiv);
		areaPlacetv = (TextView)findViewById(R.id.personchange_areatv);//地区
		placeEditText = (EditText)findViewById(R.id.personchange_placeev);//输入地区
		// Chooses the visible layout; NAME_VALUE leaves typeRv at the layout's default, and the
		// WeChat, email and mobile codes fall to default and show the text row.
		switch (VALUE) {
		case NAME_VALUE://修改名字
			num = 15;
			contentnumTv.setText("  您还能输入"+num+"个文字");
			sexLv.setVisibility(View.GONE);
			placeLv.setVisibility(View.GONE);
			editText.setVisibility(View.VISIBLE);
			break;
			
		case PERSON_SINGER_VALUE://个性签名
			sexLv.setVisibility(View.GONE);
			placeLv.setVisibility(View.GONE);
			typeRv.setVisibility(View.VISIBLE);
			num = 15;
			contentnumTv.setText("  您还能输入"+num+"个文字");
			break;
		case SEX_VALUE: //性别
			// Only the sex mode reads the "sex" extra.
			sexGB = getIntent().getStringExtra("sex");
			if (sexGB.equals("1")) {
				sexGriliv.setVisibility(View.VISIBLE);
				sexBoyiv.setVisibility(View.GONE);
			}else {
				sexGriliv.setVisibility(View.GONE);
				sexBoyiv.setVisibility(View.VISIBLE);
			}
			sexLv.setVisibility(View.VISIBLE);
			placeLv.setVisibility(View.GONE);
			typeRv.setVisibility(View.GONE);
			break;
		case PLACE_VALUE://地区
			sexLv.setVisibility(View.GONE);
			placeLv.setVisibility(View.VISIBLE);
			typeRv.setVisibility(View.GONE);
			break;
		default:
			sexLv.setVisibility(View.GONE);
			placeLv.setVisibility(View.GONE);
			typeRv.setVisibility(View.VISIBLE);	
			break;
		}
		
		// Keeps the remaining-count label and the length cap; temp holds the latest text from
		// onTextChanged for the length check.
		editText.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Typing a 16th character first shows -1, then the excess is deleted, and the
				// setText below runs this watcher again, which shows 0.
				int number = num - s.length();
				contentnumTv.setText("  您还能输入"+number+"个文字");
				
				selectionStart = editText.getSelectionStart();//输入的光标所在位置
				selectionEnd = editText.getSelectionEnd();
				if(temp.length() > num)	
				{
					s.delete(selectionStart - 1,selectionEnd);	//多余的字串删除
					int tempSelection = selectionEnd;
					editText.setText(s);//设置光标的位置
					editText.setSelection(tempSelection);					
				}
			}
		});
		
		
		// The school EditText has no listener; it is read only when saving.
		topBar_rightTv.setOnClickListener(this);
		topBar_leftIv.setOnClickListener(this);
		sexBoyRv.setOnClickListener(this);
		sexGrilRv.setOnClickListener(this);
		areaRv.setOnClickListener(this);
	}
	
	/**
	 * 判断输入值得类型
	 * */
	private void judgeValueType() {
		// Email gets the email-address variation and mobile gets the phone keypad; sex, area and
		// NO_VALUE leave the layout's input type as it is.
		switch (VALUE) {
		case NAME_VALUE://修改名字
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case WEIXIN_VALUE://修改微信
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case EMAIL_VALUE://修改email
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case MOBILE_VALUE: //修改手机
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case PERSON_SINGER_VALUE:
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_img://返回
			Intent intent2 = new Intent();
			// Back arrow returns code 10 with an empty intent, which differs from save (RESULT_OK)
			// and the system back key (0), so the caller can tell the three exits apart.
			setResult(10,intent2);
			
			finish();
			break;
		case R.id.top_bar_right_text://保存
			Intent intent = new Intent();
			// Only the value for the current mode goes under "data".
			switch (VALUE) {
			case SEX_VALUE: //性别
				intent.putExtra("data",sexGB);
				break;
			case PLACE_VALUE://地区
				// Region and school are joined with no separator, e.g. areaPlace "A " (empty city)
				// and school "C" give "A C".
				String value = areaPlace+placeEditText.getText().toString().trim();
				intent.putExtra("data", value);
				break;
			default:
				intent.putExtra("data", editText.getText().toString().trim());	
				break;
			}
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.sex_boy: //男
			sexGriliv.setVisibility(View.GONE);
			sexBoyiv.setVisibility(View.VISIBLE);
			// Changes only the in-memory choice; nothing is returned until save.
			sexGB = "2";
			break;
		case R.id.sex_girl: //女
			sexGriliv.setVisibility(View.VISIBLE);
			sexBoyiv.setVisibility(View.GONE);
			sexGB = "1";
			break;
		case R.id.personchange_arearv: //地区
			chooseAreaDialog();//地区选择对话框
			break;
		default:
			break;
		}
	}
	
	/**
	 * 地区选择对话框
	 */
	private void chooseAreaDialog() {
		// Passing this activity as the IDataCallback routes the chosen region to callback.
		ChooseAreaDialog areaDialog = new ChooseAreaDialog(this, R.style.mystyle, this);
		Window window = areaDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		areaDialog.show();
		// 设置整个明镜弹出框样式，使宽塞满屏幕
		WindowManager wm = this.getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams p = areaDialog.getWindow().getAttributes();
		p.width = d.getWidth();
		areaDialog.getWindow().setAttributes(p);
	}
	
	//*************接口回调**************
	@Override
	public void callback(Object datas) {
		// Expects "province,city"; "全国" as province and "不限" as city become empty strings, so
		// "全国,不限" gives " " and "P,C" gives "P C".
		if (datas instanceof String) {
			String[] temp = datas.toString().split(",");
			//用","分隔省和市
			if (!temp[0].equals("全国")) {
				areaProvince = temp[0];
			} else {
				areaProvince = "";
			}
			if (!temp[1].equals("不限")) {
				areaCity = temp[1];
			} else {
				areaCity = "";
			}
			areaPlace = (areaProvince + " " + areaCity);			
			areaPlacetv.setText(areaPlace);
		}
	}
	@Override
	public void onBackPressed() {
		// System back reports code 0 with no intent, so the caller gets no "data" extra.
		setResult(0);
		super.onBackPressed();
	}
}
