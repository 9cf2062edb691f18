/*
 * Activity base that installs a frame holding a TopBar and a container, then redirects
 * setContentView(int) so subclass layouts are inflated into that container instead of replacing
 * the window.
 */
package com.example.csmall.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.csmall.R;
import com.example.csmall.ui.view.TopBar;

/**
 * 标题栏Activity
 */
public class TopBarActivity extends BaseActivity {
    // 标题栏
    protected TopBar topBar;
    // 内容容器
    private ViewGroup layoutContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass version is used here because this class's override needs layoutContainer,
        // which is only assigned below, so subclasses must call setContentView after
        // super.onCreate.
        super.setContentView(R.layout.activity_top_bar);
        topBar = (TopBar) findViewById(R.id.top_bar);
        layoutContainer = (ViewGroup) findViewById(R.id.layout_container);
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View main = inflater.inflate(layoutResID, layoutContainer, false);
        layoutContainer.addView(main, 0);
    }
}
