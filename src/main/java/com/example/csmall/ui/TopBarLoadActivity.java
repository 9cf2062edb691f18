/*
 * Same frame as TopBarActivity, but the layout also holds a LoadingView exposed to subclasses as
 * lvLoad; setContentView(int) inflates subclass layouts into the container at index 0, ahead of
 * the container's other children.
 */
package com.example.csmall.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.csmall.R;
import com.example.csmall.ui.view.LoadingView;
import com.example.csmall.ui.view.TopBar;

/**
 * 标题栏加载中 Activity
 */
public class TopBarLoadActivity extends BaseActivity {
    // 标题栏
    protected TopBar topBar;
    // 内容容器
    private ViewGroup layoutContainer;
    // 加载中
    protected LoadingView lvLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version directly because the override below depends on
        // layoutContainer, found only after this layout is set; subclasses must therefore call
        // setContentView after super.onCreate.
        super.setContentView(R.layout.activity_top_bar_load);
        topBar = (TopBar) findViewById(R.id.top_bar);
        layoutContainer = (ViewGroup) findViewById(R.id.layout_container);
        lvLoad = (LoadingView) findViewById(R.id.lv_load);
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View main = inflater.inflate(layoutResID, layoutContainer, false);
        layoutContainer.addView(main, 0);
    }
}
