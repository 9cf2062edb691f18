/*
 * A title bar with a left image button, a title, two optional right buttons and a container for
 * extra right-side views. By default the left button finishes the hosting Activity, and
 * setLeftClick replaces that handler. Each right button is made visible by either its image setter
 * or its click setter, so calling one is enough to show it. addTextView builds a TextView from
 * text and appends it through addRightView.
 */
package com.example.csmall.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.csmall.R;

/**
 * 顶部标题栏
 */
public class TopBar extends LinearLayout {
    private TextView tvTitle;

    private Button btnRight1;

    private Button btnRight2;

    private ImageView btnLeft;

    private LinearLayout layoutRightContainer;

    public TopBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.top_bar, this, true);
        btnLeft = (ImageView) findViewById(R.id.btn_top_left);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        btnRight1 = (Button) findViewById(R.id.btn_top_right_1);
        btnRight2 = (Button) findViewById(R.id.btn_top_right_2);
        layoutRightContainer = (LinearLayout) findViewById(R.id.layout_right_container);

        btnLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the context is not an Activity, the default left click does nothing.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            }
        });
    }

    public void setLeftImage(int resId) {
        btnLeft.setImageResource(resId);
    }

    /**
     * Replaces the finish-on-click handler set in the constructor.
     */
    public void setLeftClick(OnClickListener clickListener) {
        btnLeft.setOnClickListener(clickListener);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setRight1Image(int resId) {
        // Button has no image-source setter, so the drawable goes in as the background.
        btnRight1.setBackgroundResource(resId);
        btnRight1.setVisibility(View.VISIBLE);
    }

    public void setRight1Click(OnClickListener clickListener) {
        btnRight1.setOnClickListener(clickListener);
        btnRight1.setVisibility(View.VISIBLE);
    }

    public void setRight2Image(int resId) {
        btnRight2.setBackgroundResource(resId);
        btnRight2.setVisibility(View.VISIBLE);
    }

    public void setRight2Click(OnClickListener clickListener) {
        btnRight2.setOnClickListener(clickListener);
        btnRight2.setVisibility(View.VISIBLE);
    }

    public void addRightView(View v) {
        // Null views are ignored; views are added to the right container in call order.
        if (v != null) {
            layoutRightContainer.addView(v);
        }
    }

    // 方便添加右侧的text
    public TextView addTextView(String text) {
        // Uses the bar's own context and default TextView styling; it is returned so the caller
        // can style it or attach a click listener.
        TextView textView = new TextView(this.getContext());
        textView.setText(text);
        addRightView(textView);
        return textView;
    }
}
