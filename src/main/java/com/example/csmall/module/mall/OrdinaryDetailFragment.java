/*
 * Fills the footer of an ordinary commodity's detail list with the brand's logo and name, plus a
 * horizontal strip of recommended commodities. initView inflates the footer, appends it below the
 * list's rows and wires the brand row to open a commodity list for that brand. getData requests
 * recommendations by this page's code and, on success, installs an adapter that reads the shared
 * recommendModel field. Tapping a recommended item opens its detail screen. The success callback
 * uses hlvSimpleList, so initView must have run before the response arrives.
 */
package com.example.csmall.module.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.Activity.CommodityListActivity;
import com.example.csmall.LogHelper;
import com.example.csmall.R;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.business.network.ImageUrlHelper;
import com.example.csmall.model.mall.RecommendModel;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.meetme.android.horizontallistview.HorizontalListView;

public class OrdinaryDetailFragment extends BaseDetailFragment
{
    private static final String TAG = "OrdinaryDetailFragment";

    /**
     * Found in the footer by initView; getData's callback sets its adapter, so it must be non-null
     * by then.
     */
    private HorizontalListView hlvSimpleList;
    private RecommendModel recommendModel;

    @Override
    protected void initView()
    {
        View listFoot = View.inflate(getActivity(), R.layout.layout_commodity_detail_foot, null);
        mListView.getRefreshableView().addFooterView(listFoot);

        listFoot.findViewById(R.id.layout_brand).setOnClickListener(mClickListener);

        // Strip of recommended commodities; it stays empty until getData installs an adapter.
        hlvSimpleList = (HorizontalListView) listFoot.findViewById(R.id.hlv_commodity_history);

        ImageView ivBrand = (ImageView) listFoot.findViewById(R.id.iv_commodity_brand);
        TextView tvBrand = (TextView) listFoot.findViewById(R.id.tv_community_brand);
        // A null or empty logo shows the placeholder image; otherwise the URL goes through
        // ImageUrlHelper.checkUrl with a 0 by 0 size.
        if (TextUtils.isEmpty(mParam.brand.logo))
        {
            ivBrand.setImageResource(R.drawable.no_pic);
        }
        else
        {
            String logoUrl = ImageUrlHelper.checkUrl(mParam.brand.logo, 0, 0);
            imageLoader.displayImage(logoUrl, ivBrand);
        }
        // Requires mParam.brand to be non-null; its id is read again when the brand row is
        // clicked.
        tvBrand.setText(mParam.brand.name);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.layout_brand:
                    // 打开列表
                    Intent intent = new Intent(getActivity(), CommodityListActivity.class);
                    // The list screen gets a key/value pair, here "b" and the brand id.
                    intent.putExtra("key", "b");
                    intent.putExtra("value", mParam.brand.id);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void getData()
    {
        // The request URL is the recommend base URL followed by this page's code.
        HttpHelper.get(UrlHelper.sRecommend + code, new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo)
            {
                Log.i(TAG, stringResponseInfo.result + "-=-=-=----------------------------");
                try
                {
                    // If the check fails, recommendModel keeps its previous value, null on first
                    // load, and the adapter below is still installed, so the strip shows zero
                    // items in that case.
                    if (FunctionUtil.cheakIsOperaSuccess(stringResponseInfo.result))
                    {
                        Gson gson = new Gson();
                        recommendModel = gson.fromJson(stringResponseInfo.result, RecommendModel.class);

                    }

                    // A new adapter is made for each response. It reads recommendModel on every
                    // call instead of copying it, so its count follows the field.
                    hlvSimpleList.setAdapter(new BaseAdapter()
                    {
                        @Override
                        public int getCount()
                        {
                            // A null model gives a count of 0, so getItem and getView are only
                            // reached when data was parsed.
                            return recommendModel == null ? 0 : recommendModel.data.size();
                        }

                        @Override
                        public Object getItem(int i)
                        {
                            return recommendModel.data.get(i);
                        }

                        @Override
                        public long getItemId(int i)
                        {
                            return i;
                        }

                        @Override
                        public View getView(final int i, View view, ViewGroup viewGroup)
                        {
                            // A new row is inflated only when no recycled view is offered;
                            // attachToRoot is false because the list adds the row itself.
                            if (view == null)
                            {
                                Activity activity = getActivity();
                                view = activity.getLayoutInflater().inflate(R.layout.item_commodity_history, viewGroup,
                                        false);
                                Log.i(TAG, "-=-=-=-=-=-=-=-=-=-=-=-=-=view成功加载");

                            }
                            ImageView ivKey = (ImageView) view
                                    .findViewById(R.id.iv_commodity_history);
                            TextView tvValue = (TextView) view.findViewById(R.id.tv_history_price);

                            // A newly inflated view has not been laid out yet, so its width and
                            // height are 0 here, the same size the brand logo call passes.
                            String url = ImageUrlHelper.checkUrl(recommendModel.data.get(i).imgUrl,
                                    ivKey.getWidth(), ivKey.getHeight());

                            imageLoader.displayImage(url, ivKey,
                                    DisplayImageOptionsUnits.getIns().displayImageOptions2(),null);


                            // The price is shown after a yuan sign, e.g. a price of 1999 becomes
                            // "￥1999".
                            tvValue.setText("￥" + recommendModel.data.get(i).price);

                            // The listener belongs to the whole strip and is replaced on each
                            // getView call. Inside it, i is the clicked position from onItemClick,
                            // not the position getView was drawing.
                            hlvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                                {
                                    Bundle bundle = new Bundle();
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), CommodityDetailActivity.class);

                                    // The detail screen receives the clicked item's commodity code
                                    // under "BUNDLE_KEY_PARAM".
                                    bundle.putString(
                                            "BUNDLE_KEY_PARAM",
                                            recommendModel.data.get(i).code);

                                    Log.i(TAG, "点了看了又看 code为:" + recommendModel.data.get(i).code);
                                    intent.putExtras(bundle);
                                    startActivity(intent);

                                }
                            });

                            return view;
                        }
                    });


                } catch (Exception e)
                {
                    // Any exception while parsing or building the adapter is logged and dropped,
                    // so the strip keeps whatever it showed before.
                    LogHelper.e(TAG, "", e);
                }
            }

            @Override
            public void onFailure(HttpException e, String s)
            {
                // On failure only a toast appears; recommendModel and the strip are left
                // unchanged.
                ToastUtil.show("网络数据获取失败");
            }
        });

    }
}
