/*
 * Shows a list of followed brands and lets the user either open a brand's goods or remove it from
 * the list, depending on a mode flag. getView fills one recycled row per entry of the model's data
 * list with the brand's name, shelved-goods count, popularity and image. The remove control calls
 * FavoriteGoodsDelect, which sends an HTTP DELETE for that brand and, if the server reports
 * success, removes the entry from the same list in place and refreshes the rows. The list belongs
 * to the model passed in by the caller, so the caller sees these removals too. The user, and so
 * the token used in the request, is read once when the adapter is built.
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

import com.example.csmall.Activity.CommodityListActivity;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.Util.Utils;
import com.example.csmall.model.ActtionBandModel;
import com.example.csmall.model.User;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AttentionBandAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Any positive value shows the remove control and hides the go-to control; zero or negative
     * does the opposite. setIsVisible does not refresh the list by itself, so rows only change the
     * next time getView binds them.
     */
    private int isVisible;

    private ActtionBandModel acttionBandModel;
    /**
     * Becomes the path segment between the base delete URL and the brand id.
     */
    private String type;

    private User.data user; //MyApplication的全局数据
    private HttpUtils httpUtils;
    private Gson gson;
    private Dialog Notifdialog = null;

    public AttentionBandAdapter(Activity activity, int isVisble, String type, ActtionBandModel acttionBandModel) {
        this.activity = activity;
        this.isVisible = isVisble;
        this.acttionBandModel = acttionBandModel;
        this.type = type;
        // 5000 ms timeout. Cache expiry 0 keeps a repeated request from being answered by the
        // xUtils cache.
        httpUtils = new HttpUtils(5000);
        httpUtils.configCurrentHttpCacheExpiry(0);
        gson = new Gson();
        // The token is taken from this object each time a delete request is built.
        this.user = ((MyApplication) activity.getApplication()).getUser_2();
    }

    public void setIsVisible(int IsVisble) {
        this.isVisible = IsVisble;
    }


    @Override
    public int getCount() {
        // Counts the model's list directly, so a removal in FavoriteGoodsDelect changes the count
        // once notifyDataSetChanged runs.
        return acttionBandModel.data.size();
    }

    @Override
    public ActtionBandModel.data getItem(int position) {
        return acttionBandModel.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The layout is inflated only when there is no recycled row; the holder is stored as the
        // tag so findViewById runs once per row view.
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
        final ActtionBandModel.data datas = getItem(position);
        holder.collectTv.setText("去看看");
        holder.titleTv.setText(datas.name);
        holder.priceTv.setText("商品数量" + datas.shelveGoods);
        holder.stateTv.setText("人气" + datas.love);
        String url = Utils.LoadImgHaveHead(datas.image, 400, 400, 90);
        ImageLoader.getInstance().displayImage(url, holder.pic, DisplayImageOptionsUnits.getIns().displayImageOptions(), null);
        holder.discollectTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FavoriteGoodsDelect(datas.objectId, position);
            }
        });
        holder.collectTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The goods list screen gets key "b" and the brand's objectId as value.
                Intent intent = new Intent(activity, CommodityListActivity.class);
                intent.putExtra("key", "b");
                intent.putExtra("value", datas.objectId);
                activity.startActivity(intent);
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
     * used as a list index, so removing position 2 from a 5-item list leaves 4 items, and the
     * items after it move down by one.
     */
    private void FavoriteGoodsDelect(String id, final int Num) {
        Notifdialog = FunctionUtil.createLoadingDialog(activity, "获取数据中..");
        Notifdialog.show();
        // For type "1" and id "abc" the URL is the base URL + "1/abc?uid=" + token.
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
                                acttionBandModel.data.remove(Num);
                                notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            Toast.makeText(activity, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
