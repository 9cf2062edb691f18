/*
 * Shows the user's own community posts as a grid of round thumbnails loaded by Universal Image
 * Loader. Tapping a thumbnail sends a POST request for the full post by id, with a loading dialog
 * shown until the reply arrives. A successful reply's data object is parsed as a
 * CommunityModel.data and passed to CommunityDetailActivity under "value", the same extra that
 * CommunityAdapter sends.
 */
package com.example.csmall.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.example.csmall.Activity.Discovery.CommunityDetailActivity;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.toolers.CircleImageView;
import com.example.csmall.model.CommunityModel;
import com.example.csmall.model.MyCommunityModel;
import com.example.csmall.model.User;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * Description：自己的社区GridView适配器
 */
public class CommunityOfMyselfAdapter extends BaseAdapter{

    private Activity activity;
    private MyCommunityModel model;
    private User.data user;
    private HttpUtils httpUtils;
    /**
     * A new dialog is made for each request; the field keeps the latest so the callbacks can
     * dismiss it.
     */
    private Dialog Notifdialog = null;
    private String id;
    private Gson gson;
    public CommunityOfMyselfAdapter(Activity activity, MyCommunityModel model) {
        this.activity = activity;
        this.model = model;
        user = ((MyApplication) activity.getApplication()).getUser_2();
        // Same client setup as the community list: 5000 ms timeout and no cached responses.
        httpUtils = new HttpUtils(5000);
        httpUtils.configCurrentHttpCacheExpiry(0);
        gson = new Gson();
    }

    @Override
    public int getCount() {
        return model.data.size();
    }

    @Override
    public MyCommunityModel.data getItem(int position) {
        return this.model.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.item_community_myself, null);
            viewHolder.img = (CircleImageView) convertView.findViewById(R.id.mycommunity_cciv);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(model.data.get(position).pt_article_img, viewHolder.img, DisplayImageOptionsUnits.getIns().displayImageOptions(), null);
        CircleImageView img = viewHolder.img;
        final MyCommunityModel.data datas = getItem(position);
        // The listener is reset on each bind so a recycled thumbnail opens the post now bound to
        // it.
        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutMeGet(datas.pt_article_id);
            }
        });
        return convertView;
    }

    public class ViewHolder{
        public CircleImageView img;
    }
    /**
     * Fetches one post by id and opens its detail screen; the dialog is shown before the request
     * and dismissed in both callbacks.
     */
    private void AboutMeGet(final String id){
        Notifdialog = FunctionUtil.createLoadingDialog(activity, "数据加载中..");
        Notifdialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        String url = "http://app.shop.example/MicroShop/Interface/getaeaboutmebyid";
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(activity, "获取网络数据失败", Toast.LENGTH_SHORT).show();
                // Dismissed on failure too, so the dialog does not stay on screen after a network
                // error.
                Notifdialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("Community  = " + responseInfo.result);
                // Dismissed before parsing, so a parse error still clears the dialog.
                Notifdialog.dismiss();
                try {
                    // When the check fails nothing opens and no message is shown.
                    if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // The data member is read as a string and parsed on its own by Gson into
                        // the full post type the detail screen expects.
                        String dString = jsonObject.getString("data");
                        CommunityModel.data data = gson.fromJson(dString, CommunityModel.data.class);
                        Intent intent = new Intent(activity, CommunityDetailActivity.class);
                        intent.putExtra("value", data);
                        activity.startActivity(intent);
                    }
                }catch (Exception e){

                    // Any JSON or Gson error ends here with a toast instead of opening the detail
                    // screen.
                    Toast.makeText(activity,"暂无数据", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
