/*
 * Abstract base for order-list screens: it inflates a pull-to-refresh list with a loading view and
 * an empty-state layout, plus a payment-choice popup view. onCreateView inflates the popup view
 * first, then initView(View) binds the list widgets and calls initView(), which wires the popup's
 * two rows to the abstract pay callbacks. Subclasses call showPayPopuWindow with the tapped item's
 * position. That position is stored in mChoiceItemposition and handed to weixinPayOnClick or
 * alipPayOnClick once the user picks a row. timerPage is reset to 1 whenever the fragment resumes
 * or the list is pulled down.
 */
package com.example.csmall.module.order;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.adapter.OrderManagement.OrderGoodsAdapter;
import com.example.csmall.model.OrderPay;
import com.example.csmall.ui.view.LoadingView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class OrderListFragment extends Fragment {

    protected Gson gson = new Gson();
    private OrderGoodsAdapter adapter;
    protected PullToRefreshListView listView;
    protected LoadingView lvLoad;
    protected View popwinView;
    protected PopupWindow popuWindow;
    /**
     * Written by showPayPopuWindow just before the popup appears and read by both pay-row
     * listeners, so it always refers to the most recent pay request.
     */
    protected int mChoiceItemposition;
    protected LinearLayout noData_Layout_images;
    private OrderPay pay_data;

    /**
     * Starts at 1 and is set back to 1 on resume and on pull-down; nothing in this class
     * increments it.
     */
    protected int timerPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_list, container,
                false);
        // The popup view must exist before initView(v) runs, because initView() looks up its rows.
        if (getActivity() != null) {
             popwinView = getActivity().getLayoutInflater().inflate(
                    R.layout.popwin_choose, null);
            // 让标题影藏
            popwinView.findViewById(R.id.tv_choose_title).setVisibility(View.GONE);
        }
        initView(v);
        return v;
    }

    @Override
    public void onResume() {
        timerPage = 1;
        super.onResume();
    }

    //微信支付
    abstract void weixinPayOnClick(int position);

    // 支付宝支付
    abstract void alipPayOnClick(int position);

    /**
     * Requires popwinView to be non-null, which onCreateView only ensures when the fragment is
     * attached to an activity.
     */
    protected void initView() {
        LinearLayout popwinLv1 = (LinearLayout) popwinView
                .findViewById(R.id.pop_choose_line1);
        LinearLayout popwinLv2 = (LinearLayout) popwinView
                .findViewById(R.id.pop_choose_line2);
        LinearLayout layout = (LinearLayout) popwinView.findViewById(R.id.pop_choose_line3);
        TextView weixinTextView = (TextView) popwinView
                .findViewById(R.id.pop_choose_tv1);
        TextView zhifubaoTextView = (TextView) popwinView
                .findViewById(R.id.pop_choose_tv2);
        weixinTextView.setText("微信支付");
        zhifubaoTextView.setText("支付宝支付");
        // 微信支付
        popwinLv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is closed before the subclass callback starts the payment flow, so the
                // payment screen is not covered by the dimmed sheet.
                popuWindow.dismiss();
                weixinPayOnClick(mChoiceItemposition);
            }
        });
        popwinLv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popuWindow.dismiss();
                // 支付宝支付
                alipPayOnClick(mChoiceItemposition);
            }
        });
    }

    private void initView(View v) {
        lvLoad = (LoadingView) v.findViewById(R.id.lv_load);
        listView = (PullToRefreshListView) v
                .findViewById(R.id.order_managerment_listview);
        noData_Layout_images = (LinearLayout) v
                .findViewById(R.id.noData_Layout_images);
        adapter = new OrderGoodsAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        // When the adapter has no rows, the list shows noData_Layout_images in its place.
        listView.setEmptyView(noData_Layout_images);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down returns paging to the first page.
                timerPage = 1;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        initView();
    }

    //弹出支付方式选择窗口
    protected void showPayPopuWindow(View payButton, int position) {
        // The popup is built once and reused; later calls only update the chosen position and show
        // it again.
        if (popuWindow == null) {
            popuWindow = new PopupWindow(popwinView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popuWindow.setFocusable(true);
            // A translucent dark ColorDrawable dims the list behind the full-screen sheet.
            ColorDrawable dw = new ColorDrawable(0x90000000);
            popuWindow.setBackgroundDrawable(dw);
        }
        mChoiceItemposition = position;
        // Because the popup is MATCH_PARENT in both directions, it covers the window of payButton,
        // with its content aligned to the bottom.
        popuWindow.showAtLocation(payButton, Gravity.BOTTOM, 0, 0);
        // A release on any part of the sheet that the pay rows do not consume closes it. Returning
        // true consumes every touch, so nothing reaches the list underneath.
        popwinView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    popuWindow.dismiss();
                }
                return true;
            }
        });
    }
}
