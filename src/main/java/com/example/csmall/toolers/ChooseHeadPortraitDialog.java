/*
 * Bottom-anchored dialog for choosing a head portrait source. Each button reports a code through
 * IDataCallback: TAKE_PHOTO (1) for the camera, PHOTO_RESULT (2) for the album, and the literal 3
 * for cancel. None of the button listeners dismiss the dialog themselves.
 */
package com.example.csmall.toolers;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.example.csmall.R;

public class ChooseHeadPortraitDialog extends Dialog {

	private Button btn_take_photo, btn_pick_photo;
	private ImageView imageview_choose_cancel;
	private Activity context;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int PHOTO_ZOOM = 0;
	public static final int TAKE_PHOTO = 1;
	public static final int PHOTO_RESULT = 2;
	private Dialog progressDialog;
	private IDataCallback callback;

	/**
	 * callback must be non-null, because every button listener calls it unconditionally.
	 */
	public ChooseHeadPortraitDialog(Activity context, int theme, IDataCallback callback) {
		super(context, theme);
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_head_portrait);
		initDialogStyle();
		btn_take_photo = (Button) findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) findViewById(R.id.btn_pick_photo);
		imageview_choose_cancel = (ImageView) findViewById(R.id.imageview_choose_cancel);
		btn_take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				callback.callback(TAKE_PHOTO);// 拍照
			}
		});

		btn_pick_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				callback.callback(PHOTO_RESULT);// 从相册中选择
			}
		});

		imageview_choose_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel has no named constant; 3 is chosen to differ from TAKE_PHOTO and
				// PHOTO_RESULT.
				callback.callback(3);// 取消
			}
		});

	}

	private void initDialogStyle() {
		this.setCanceledOnTouchOutside(true);
		Window dialogWindow = this.getWindow();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Together with FLAG_DIM_BEHIND, this darkens the content behind the dialog by 80 percent.
		lp.dimAmount = 0.8f;
		// Pins the dialog to the bottom edge, centred horizontally.
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
		dialogWindow.setAttributes(lp);

	}

	/**
	 * Delegates to show(), which runs onCreate the first time and builds the views and listeners.
	 */
	public void showDialog() {
		show();
	}
}
