/*
 * Shows the user's favourite items and lets each row either open the item or remove it from
 * favourites, depending on a mode flag. getView binds one recycled row per entry of the model's
 * data list with the item's name, price, stock state and image. The open control picks a detail
 * screen from the entry's type. The remove control calls FavoriteGoodsDelect, which sends an HTTP
 * DELETE and, if the server reports success, removes the entry from the shared list in place and
 * refreshes the rows. The user, and so the token used in the request, is read once in the
 * constructor.
 */
package com.example.csmall.adapter.Collect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.Util.Utils;
import com.example.csmall.model.CollectModel;
import com.example.csmall.model.User;
import com.example.csmall.module.mall.CommodityDetailActivity;
import com.example.csmall.module.mall.DiamondActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CollectAdapter extends BaseAdapter {
    private static final String TAG = "CollectAdapter";
    private Activity activity;
    /**
     * Any positive value shows the remove control; zero or negative shows the open control
     * instead. It is fixed when the adapter is built.
     */
    private int isVisible;

    private CollectModel collectModel;
    /**
     * Becomes the path segment between the base delete URL and the item id.
     */
    private String type;

    private User.data user; //MyApplication的全局数据
    private HttpUtils httpUtils;
    private Gson gson;
    private Dialog Notifdialog = null;

    public CollectAdapter(Activity activity, int isVisble, String type, CollectModel collectModel) {
        this.activity = activity;
        this.isVisible = isVisble;
        this.collectModel = collectModel;
        this.type = type;
        // 5000 ms timeout. Cache expiry 0 keeps a repeated request from being answered by the
        // xUtils cache.
        httpUtils = new HttpUtils(5000);
        httpUtils.configCurrentHttpCacheExpiry(0);
        gson = new Gson();
        this.user = ((MyApplication) activity.getApplication()).getUser_2();
    }


    @Override
    public int getCount() {
        // Counts the model's list directly, so a removal in FavoriteGoodsDelect changes the count
        // once notifyDataSetChanged runs.
        return collectModel.data.size();
    }

    @Override
    public CollectModel.data getItem(int position) {
        return collectModel.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The layout is inflated only when there is no recycled row; the tag holds the holder so
        // the child views are looked up once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.item_collect_goods, null);
            holder.discollectTv = (TextView) convertView.findViewById(R.id.collect_discoltv);
            holder.collectTv = (TextView) convertView.findViewById(R.id.collect_coltv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.collect_title);
            holder.priceTv = (TextView) convertView.findViewById(R.id.collect_price);
            holder.stateTv = (TextView) convertView.findViewById(R.id.collect_goodsnum);
            holder.pic = (ImageView) convertView.findViewById(R.id.collect_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind because a recycled row keeps the visibility from its last item.
        if (isVisible > 0) {
            holder.discollectTv.setVisibility(View.VISIBLE);
            holder.collectTv.setVisibility(View.GONE);
        } else {
            holder.discollectTv.setVisibility(View.GONE);
            holder.collectTv.setVisibility(View.VISIBLE);
        }
        // Both listeners are replaced on every bind, so a recycled row always acts on the item it
        // shows now.
        final CollectModel.data datas = getItem(position);
        holder.titleTv.setText(datas.name);
        holder.priceTv.setText("￥" + datas.price);
        try {
            // stock is a string parsed as a double: "3" gives 3.0 and the in-stock text, while "0"
            // or "-1" gives the no-goods text.
            if (Double.valueOf(datas.stock) > 0) {
                holder.stateTv.setText("有货");
            } else {
                holder.stateTv.setText("暂无商品");
            }
        } catch (NumberFormatException nfe) {
            holder.stateTv.setText("暂无商品");
            LogHelper.e(TAG, "datas.stock:"+datas.stock, nfe);
        }
        String url = Utils.LoadImgHaveHead(datas.image, 400, 400, 90);
        ImageLoader.getInstance().displayImage(url, holder.pic, DisplayImageOptionsUnits.getIns().displayImageOptions(), null);
        holder.discollectTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FavoriteGoodsDelect(datas.objectId, position);
            }
        });
        /**
         * type：0商品详情；1钻石
         */
        holder.collectTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty type shows an error toast. "0" opens the goods detail screen and
                // "1" opens the diamond screen, both with the objectId under "BUNDLE_KEY_PARAM".
                // Any other value does nothing.
                if (datas.type == null || datas.type.isEmpty()) {
                    ToastUtil.show("数据异常，请稍后再试");
                } else {
                    if (datas.type.equals("0")) {
                        Intent mIntent = new Intent(activity, CommodityDetailActivity.class);
                        mIntent.putExtra("BUNDLE_KEY_PARAM", datas.objectId);
                        activity.startActivity(mIntent);
                    } else if (datas.type.equals("1")) {
                        Intent mIntent = new Intent(activity, DiamondActivity.class);
                        mIntent.putExtra("BUNDLE_KEY_PARAM", datas.objectId);
                        activity.startActivity(mIntent);
                    }
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        TextView discollectTv, collectTv, titleTv, priceTv, stateTv;
        ImageView pic;
    }


    /**
     * Shows a loading dialog, then sends the DELETE. Either callback dismisses the dialog. Num is
     * the row position taken when the listener was set, and it is used as the list index to
     * remove.
     */
    private void FavoriteGoodsDelect(String id, final int Num) {
        Notifdialog = FunctionUtil.createLoadingDialog(activity, "获取数据中..");
        Notifdialog.show();
        // For type "0" and id "abc" the URL is the base URL + "0/abc?uid=" + token.
        String url = UrlHelper.FavoriteGoodsDelect + type + "/" + id + "?uid=" + this.user.getToken();
        // the token is left out of the log
        System.out.println("url =" + UrlHelper.FavoriteGoodsDelect + type + "/" + id);
        httpUtils.send(HttpRequest.HttpMethod.DELETE,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(activity, "登录失败,请检测网络", Toast.LENGTH_SHORT).show();
                        Notifdialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        System.out.println("CollectAdapter result = " + arg0.result);
                        Notifdialog.dismiss();
                        try {
                            // The return value is not used. An exception thrown here or by the
                            // success check is caught below and shown as a toast.
                            FunctionUtil.getConnnectHttpMsg(arg0.result);
                            if (FunctionUtil.cheakIsOperaSuccess(arg0.result)) {
                                // Only a response that passes the success check removes the entry.
                                // The list shifts down by one after the removed index, so rows are
                                // rebound by the notifyDataSetChanged call that follows.
                                collectModel.data.remove(Num);
                                notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            Toast.makeText(activity, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

}
