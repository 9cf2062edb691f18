/*
 * Full-width drop-down popup that swaps two arrow images while it is open. showPopupWindow hides
 * downimg1 and shows upimg2. dismissPopupWindow, or a release on the content view, restores them
 * and closes the popup.
 */
package com.example.csmall.toolers.Popwin;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

public class IntegralDetailPopwin extends PopupWindow {

	private View conentViews;
	private Activity Activity;
	private ImageView downimg1, upimg2;

	public IntegralDetailPopwin(Activity context, View conentView, ImageView downimg1, ImageView upimg2) {
		this.conentViews = conentView;
		this.Activity = context;
		this.downimg1 = downimg1;
		this.upimg2 = upimg2;
		this.setContentView(conentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();

		// 添加触摸事件监听
		conentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A release anywhere on the content closes the popup. Returning true consumes all
				// touches on the content view.
				if (event.getAction() == MotionEvent.ACTION_UP) {

					upimg2.setVisibility(View.GONE);
					downimg1.setVisibility(View.VISIBLE);

					dismissPopupWindow();
				}
				return true;
			}
		});

	}

	public void dismissPopupWindow() {
		upimg2.setVisibility(View.GONE);
		downimg1.setVisibility(View.VISIBLE);

		this.dismiss();
	}

	public void showPopupWindow(View parent) {

		downimg1.setVisibility(View.GONE);
		upimg2.setVisibility(View.VISIBLE);

		// Drops the popup below the anchor, shifted 1 px left and 20 px down.
		this.showAsDropDown(parent, -1, 20);
	}

}
