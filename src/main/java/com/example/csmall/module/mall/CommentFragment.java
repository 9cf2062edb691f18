/*
 * Lists a product's comments page by page. The product id from the arguments, the fixed filter
 * "all" and the current page number form the request path, and each successful reply is appended
 * to list_cmData, which CommentAdapter renders. fillData runs once when the view is created and
 * again on each pull-up, so pages accumulate in one list and pageNo advances between calls.
 * Pull-down does not reload; it calls mActivity.onFragmentUp() and ends the indicator after 500
 * ms. Each row shows nick, date, text and a strip of thumbnails that open CommodityImageActivity
 * at the tapped image.
 */
package com.example.csmall.module.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.csmall.LogHelper;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.business.network.ImageUrlHelper;
import com.example.csmall.component.ReportManager;
import com.example.csmall.model.mall.CommentModel;
import com.example.csmall.ui.util.DensityUtil;
import com.example.csmall.ui.view.CommentListView;
import com.example.csmall.ui.view.DisplayAllListView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 产品的 商品详情 服务网点 品牌信息 评论 的提供具体view实现Fragment
 */
public class CommentFragment extends TabFragment {

    /**
     * TAG
     */
    private static final String TAG = "CommentFragment";

    /**
     * 传递产品id
     */
    public static final String BUNDLE_KEY_PARAM = "BUNDLE_KEY_PARAM";

    /**
     * Fixed filter segment of the request path; every request asks for the same comment type.
     */
    private static final String type = "all";

    /**
     * Next page to request, starting at 1; nothing in this class resets it, so each request
     * continues from where the last one left off.
     */
    private int pageNo = 1;

    // 上下文
    private Context context;

    // 评论listview数据
    private CommentListView lv_comData;

    private CommentModel commentModel;

    /**
     * Accumulates every page received and is never cleared, so it holds all comments loaded so far
     * in arrival order.
     */
    private List<CommentModel.Data> list_cmData = new ArrayList<CommentModel.Data>();

    // 为listview填充数据
    private CommentAdapter commentAdapter = new CommentAdapter();

    private ProgressBar loading;

    /**
     * Product id from the arguments; it becomes the first path segment after
     * UrlHelper.sCommentInfo.
     */
    private String mParamCode;

    private RelativeLayout rl_ComBlank;

    ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreateView");
        // Without a bundle or with an empty id the fragment returns no view at all, so neither the
        // list nor the first request is set up.
        Bundle args = getArguments();
        if (args == null) {
            LogHelper.e(TAG, "bundle == null");
            return null;
        }

        String code = args.getString(BUNDLE_KEY_PARAM);
        if (TextUtils.isEmpty(code)) {
            LogHelper.e(TAG, "TextUtils.isEmpty(code)");
            return null;
        }
        mParamCode = code;
        View rootView;
        rootView = inflater.inflate(R.layout.fragment_comment, container, false);
        context = getActivity();
        loading = (ProgressBar) rootView.findViewById(R.id.loading);
        rl_ComBlank = (RelativeLayout) rootView.findViewById(R.id.rl_ComBlank);
        lv_comData = (CommentListView) rootView.findViewById(R.id.id_list_commment);
        lv_comData.setAdapter(commentAdapter);

        //设置刷新事件
        mPullToRefreshBase = lv_comData;
        // BOTH enables pull-up, which is the only trigger for loading further pages after the
        // first.
        lv_comData.setMode(PullToRefreshBase.Mode.BOTH);
        lv_comData.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogHelper.e(TAG, "onPullDownToRefresh");
                mActivity.onFragmentUp();
                lv_comData.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv_comData.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogHelper.e(TAG, "onPullUpToRefresh");
                //进行下一面数据获取
                fillData();
            }
        });
        // 设置空闲状态下界面
        lv_comData.setEmptyView(rl_ComBlank);
        //进行解析
        fillData();

        return rootView;
    }

    /**
     * 填充数据
     */
    private void fillData() {
        LogHelper.i(TAG, "pageNo:" + pageNo);
        // Example: id 42 on the first call requests sCommentInfo + "42/all/1"; after a successful
        // reply that leaves the list non-empty, the next call requests "42/all/2".
        HttpHelper.get(UrlHelper.sCommentInfo + mParamCode + "/" + type + "/" + pageNo, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                        Gson gson = new Gson();
                        commentModel = gson.fromJson(responseInfo.result, CommentModel.class);
                        // New comments are appended. A null data field makes addAll throw, and the
                        // catch below then logs and reports the exception and closes the
                        // indicator.
                        list_cmData.addAll(commentModel.data);

                        // The check is on the accumulated list, not on this page. So once any
                        // comments are loaded, every successful reply advances pageNo: page 1 with
                        // 5 comments makes pageNo 2, and an empty page 2 still makes it 3.
                        if (!list_cmData.isEmpty()) {
                            ++pageNo;
                            Activity a = getActivity();
                            if (a != null) {
                                // Adapter notification and refresh completion are posted to the UI
                                // thread through the activity; notifyDataSetChanged is reached
                                // only on this path.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        commentAdapter.notifyDataSetChanged();
                                        lv_comData.onRefreshComplete();
                                    }
                                });
                            } else {
                                // With no activity attached the data is kept, but the adapter is
                                // not told about the new rows here.
                                LogHelper.e(TAG, "a = null");
                                lv_comData.onRefreshComplete();
                            }

                        } else {
                            // Every branch of this callback ends by completing the refresh, so the
                            // pull-up indicator is closed after any reply.
                            lv_comData.onRefreshComplete();
                        }
                    } else {
                        lv_comData.onRefreshComplete();
                    }
                } catch (Exception e) {
                    LogHelper.e(TAG, "", e);
                    lv_comData.onRefreshComplete();
                    ReportManager.getInstance().reportException(null, e);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request leaves pageNo unchanged, so the next pull-up asks for the same
                // page again.
                ToastUtil.show("网络数据获取失败");
                lv_comData.onRefreshComplete();
            }
        });
    }

    /**
     * Renders list_cmData directly; the list is changed in the network callback and announced
     * through notifyDataSetChanged.
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list_cmData.size();
        }

        @Override
        public Object getItem(int position) {
            return list_cmData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rootView;
            // Rows are recycled: only a missing row inflates list_comment_item, and every field,
            // the image strip included, is rebound on each call.
            if (convertView == null) {
                Activity activity = getActivity();
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.list_comment_item, parent, false);

                rootView = convertView;
            } else {
                rootView = convertView;
            }
            TextView tv_comUserId = (TextView) rootView.findViewById(R.id.tv_comUserId);
            TextView tv_comDate = (TextView) rootView.findViewById(R.id.tv_comDate);
            TextView tv_comContent = (TextView) rootView.findViewById(R.id.tv_comContent);

            tv_comUserId.setText(list_cmData.get(position).commenter.nick);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            // time is in seconds; multiplying by 1000L gives the milliseconds Date expects and
            // keeps the arithmetic in long.
            tv_comDate.setText(df.format(new Date(list_cmData.get(position).time * 1000L)));
            tv_comContent.setText(list_cmData.get(position).content);

            // Built fresh for each bind, so the inner adapter and the click intents see only this
            // row's URLs, each passed through ImageUrlHelper.checkUrl with sizes 0, 0.
            final List<String> imgUrl = new ArrayList<String>();
            // images must be non-null; an empty list skips the loop and leaves the strip with no
            // items.
            if (!list_cmData.get(position).images.isEmpty()) {
                for (CommentModel.Images resImage : list_cmData.get(position).images) {
                    Log.i(TAG, "*********************" + resImage);
                    Log.i(TAG, "*********************" + resImage.imgUrl);
                    String picUrl = ImageUrlHelper.checkUrl(resImage.imgUrl, 0, 0);
                    imgUrl.add(picUrl);
                }
            }
            DisplayAllListView dalvCommentImages = (DisplayAllListView) rootView.findViewById(R.id.dalv_comment_images);
            // A new adapter replaces the old one on every bind, so a recycled row never keeps the
            // previous comment's images.
            dalvCommentImages.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return imgUrl.size();
                }

                @Override
                public Object getItem(int position) {
                    return imgUrl.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    View view = null;
                    if (convertView == null) {
                        view = new ImageView(context);
                    } else {
                        view = convertView;
                    }

                    // This position parameter shadows the outer row position; the click handler
                    // below sends this image index.
                    imageLoader.displayImage(imgUrl.get(position), ((ImageView) view));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // The cast holds because imgUrl was created as an ArrayList; the
                            // viewer gets all of the row's URLs plus the tapped index.
                            intent.putStringArrayListExtra("imgUrl", (ArrayList<String>) imgUrl);
                            intent.putExtra("BUNDLE_KEY_IMAGE_NUMBER", position);
                            intent.setClass(context, CommodityImageActivity.class);
                            startActivity(intent);
                        }
                    });
                    //将图片修改为指定的宽高度
                    LinearLayout.LayoutParams lplp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    // Each thumbnail is 56 dp square, converted to pixels by DensityUtil, with a
                    // 15 px right gap because setMargins takes pixels; the MATCH_PARENT values
                    // given to the constructor are overwritten here.
                    lplp.setMargins(0, 0, 15, 0);
                    lplp.height = DensityUtil.dip2px(context, 56);
                    lplp.width = DensityUtil.dip2px(context, 56);
                    view.setLayoutParams(lplp);
                    return view;
                }
            });

            return rootView;
        }
    }
}
