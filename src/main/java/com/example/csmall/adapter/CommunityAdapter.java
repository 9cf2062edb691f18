/*
 * Renders community posts as list rows showing author, text, relative time, avatar, picture, a
 * comma-joined list of users who liked the post, and a nested review list with its own
 * CommunityReviewAdapter built anew on each bind. Clicks open the author's page or the post
 * detail, send a like, start sharing, or prepare a comment. Commenting takes two steps: a click
 * stores the target post id, the reply target and that row's review adapter in public fields and
 * shows CommunityActivity's static input bar; CommunityReviewPost later reads those fields and the
 * input text, posts them, and on success appends the review locally. Likes and comments share one
 * static xUtils HttpUtils with a 5-second timeout.
 */
package com.example.csmall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.Activity.Discovery.CommunityActivity;
import com.example.csmall.Activity.Discovery.CommunityDetailActivity;
import com.example.csmall.Activity.Discovery.MyCommunityActivity;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.DateUtil;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.InputTools;
import com.example.csmall.Util.ShareUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.model.CommunityModel;
import com.example.csmall.model.CommunityZanModel;
import com.example.csmall.model.User;
import com.example.csmall.toolers.MyListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * Description：社区适配器
 */
public class CommunityAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Backing model; getCount and getItem read its data list on every call.
     */
    private CommunityModel communityModel;
    private View headView;
    private Activity activity;
    private ShareUtil shareUtil;
    /**
     * Static, so all instances share one client; each constructor replaces it with a new one.
     */
    private static HttpUtils httpUtils;
    /**
     * Overwritten by every getItem call, including those made while binding rows and inside click
     * handlers, so it holds the last position asked for.
     */
    public int position;

    private Gson gson;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Null means the next comment goes to the post itself; otherwise it is the id of the reviewer
     * being replied to and is sent as touserid.
     */
    public String touserid;   //被评论人id
    /**
     * Name of the reviewer being replied to, placed in the locally added review; reset to an empty
     * string for direct comments.
     */
    public String touserName = "";    //被评论人姓名
    private CommunityZanModel coZanModel;
    /**
     * Current user, read once at construction; its token identifies the user in every request and
     * in the own-review check.
     */
    private User.data user;
    /**
     * Post id the next comment is sent to, set by the message button or a review click.
     */
    public String aid;
    /**
     * Review adapter of the row being commented on; it receives the new review when the post
     * succeeds.
     */
    public CommunityReviewAdapter evadapter;

    public CommunityAdapter(Activity activity, CommunityModel model) {
        this.activity = activity;
        this.communityModel = model;
        user = ((MyApplication) activity.getApplication()).getUser_2();
        // Timeout of 5000 ms, and a cache expiry of 0 so a repeated request is not answered from
        // the response cache.
        httpUtils = new HttpUtils(5000);
        httpUtils.configCurrentHttpCacheExpiry(0);
        gson = new Gson();
    }

    @Override
    public int getCount() {
        return communityModel.data.size();
    }

    @Override
    public CommunityModel.data getItem(int position) {
        // Side effect: records the requested position in the public position field.
        this.position = position;
        return this.communityModel.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHodler = null;
        if (convertView == null) {
            viewHodler = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.item_discovery_community_conten, null);
            viewHodler.showPic = (ImageView) convertView.findViewById(R.id.community_show_pic);
            viewHodler.userPic = (ImageView) convertView.findViewById(R.id.community_user_img);
            viewHodler.shareTotherIv = (ImageView) convertView.findViewById(R.id.community_share_bt);
            viewHodler.zanIv = (ImageView) convertView.findViewById(R.id.community_zan_bt);
            viewHodler.messageIv = (ImageView) convertView.findViewById(R.id.community_message_bt);
            viewHodler.userName = (TextView) convertView.findViewById(R.id.community_user_name);
            viewHodler.timeTv = (TextView) convertView.findViewById(R.id.community_user_time);
            viewHodler.zanPeople = (TextView) convertView.findViewById(R.id.community_zan_people);
            viewHodler.showTv = (TextView) convertView.findViewById(R.id.community_show_text);
            viewHodler.listView = (MyListView)convertView.findViewById(R.id.community_reviewlist);
            viewHodler.zanRv = (RelativeLayout) convertView.findViewById(R.id.community_zan_peopleRv);
            convertView.setTag(viewHodler);

        } else {
            viewHodler = (ViewHolder) convertView.getTag();
        }

        // Captured as final so the click listeners below act on the post bound here.
        final CommunityModel.data datas = getItem(position);
        final TextView zanPep = viewHodler.zanPeople;
        final RelativeLayout zanLayout = viewHodler.zanRv;
        // Looked up on every bind rather than cached in the holder; the static evaIv then points
        // at the indicator of the most recently bound row.
        final ImageView evaIvs= (ImageView)convertView.findViewById(R.id.eva);
        evaIv = evaIvs;
        // Built afresh on each bind so the nested list follows this post's reviews; the message
        // and review-click handlers hand this same instance to evadapter.
        final CommunityReviewAdapter adapter = new CommunityReviewAdapter(activity, datas);
        viewHodler.listView.setAdapter(adapter);

        //判断是否有评论
        if(datas.evaluate.size() > 0){
            evaIvs.setVisibility(View.VISIBLE);
        }else{
            evaIvs.setVisibility(View.GONE);
        }

        viewHodler.userName.setText(datas.username);
        viewHodler.showTv.setText(datas.pt_article_text);
        viewHodler.timeTv.setText(DateUtil.diffTime(datas.pt_article_ctime));
        //头像
        imageLoader.displayImage(datas.image, viewHodler.userPic, DisplayImageOptionsUnits.getIns().displayImageOptions(), null);
        viewHodler.userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyCommunityActivity.class);
                intent.putExtra("token", datas.pt_article_userid);
                intent.putExtra("titlePic", datas.image);
                intent.putExtra("name", datas.username);
                activity.startActivity(intent);
            }
        });
        //图片
        imageLoader.displayImage(datas.pt_article_img, viewHodler.showPic, DisplayImageOptionsUnits.getIns().displayImageOptions(), null);
        viewHodler.showPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CommunityDetailActivity.class);
                intent.putExtra("value", datas);
                activity.startActivity(intent);
            }
        });
        //配置点赞信息
        if (datas.praise_list.size() > 0) {
            viewHodler.zanRv.setVisibility(View.VISIBLE);
            StringBuffer userIdBuffer = new StringBuffer();
            // With likers A and B the buffer becomes "A,B," and the deleteCharAt below trims it to
            // "A,B"; this branch runs only for a non-empty list, so there is always a trailing
            // comma to remove.
            for (int i = 0; i < datas.praise_list.size(); i++) {
                userIdBuffer = userIdBuffer.append(datas.praise_list.get(i).pt_customer_name).append(",");
            }
            userIdBuffer = userIdBuffer.deleteCharAt(userIdBuffer.length() - 1);
            viewHodler.zanPeople.setText(userIdBuffer.toString());
        } else {
            viewHodler.zanRv.setVisibility(View.GONE);
        }
        //点赞功能
        viewHodler.zanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = getItem(position).pt_article_id;
                CommunityZanPost(zanLayout, zanPep, id);
            }
        });

        //分享给其他人
        viewHodler.shareTotherIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share link is built from the post id.
                String url = "http://app.shop.example/community/topic/" + datas.pt_article_id + ".html";
                shareUtil = new ShareUtil(activity, datas.username, datas.pt_article_text, url, datas.pt_article_img);
                shareUtil.shareUtil();
            }
        });
        //直接评论
        viewHodler.messageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing touserid and touserName makes the comment go to the post rather than to
                // a reviewer.
                aid = getItem(position).pt_article_id;
                touserid = null;
                touserName = "";
                // The input bar and field are static members of CommunityActivity, so the field is
                // reset, focused and given the keyboard for this post.
                CommunityActivity.reviweEditText.setHint(R.string.community_review_hint);
                evadapter = adapter;
                CommunityActivity.reviewLayout.setVisibility(View.VISIBLE);
                CommunityActivity.reviweEditText.setFocusable(true);
                CommunityActivity.reviweEditText.setFocusableInTouchMode(true);
                CommunityActivity.reviweEditText.requestFocus();
                CommunityActivity.reviweEditText.setText("");
                InputTools.ShowKeyboard(CommunityActivity.reviweEditText);
            }
        });
        //评论他人
        viewHodler.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> views, View view, int i, long l) {
                aid = getItem(position).pt_article_id;
                evadapter = adapter;
                // Tapping your own review comments on the post (touserid null) rather than
                // replying to yourself; both sides are compared by token after trimming the stored
                // id.
                if(evadapter.getItem(i).pt_article_evaluate_userid.trim().equals(user.getToken())){
                    touserid = null;
                    CommunityActivity.reviweEditText.setHint("评论自己");
                }else {
                    touserid = evadapter.getItem(i).pt_article_evaluate_userid.trim();
                    // A null name becomes an empty string, so the hint reads "回复" alone instead of
                    // "回复null".
                    if(evadapter.getItem(i).name == null){
                        touserName = "";
                    }
                    else {
                        touserName = evadapter.getItem(i).name;
                    }
                    CommunityActivity.reviweEditText.setHint("回复" + touserName);
                }
                CommunityActivity.reviewLayout.setVisibility(View.VISIBLE);
                CommunityActivity.reviweEditText.setFocusable(true);
                CommunityActivity.reviweEditText.setFocusableInTouchMode(true);
                CommunityActivity.reviweEditText.requestFocus();
                CommunityActivity.reviweEditText.setText("");
                InputTools.ShowKeyboard(CommunityActivity.reviweEditText);
            }
        });
        return convertView;
    }

    /**
     * Row clicks are wired per view in getView; this listener acts on no ids.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }


    //社区点赞接口
    private void CommunityZanPost(final RelativeLayout zanLayout, final TextView tView, String id) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("article_id", id);
        params.addBodyParameter("uid", user.getToken());
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlHelper.CommunityZanPost, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(activity, "获取网络数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("CommunityAdapter  = " + responseInfo.result);
                try {
                    if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                        coZanModel = gson.fromJson(responseInfo.result, CommunityZanModel.class);
                        if(coZanModel.data.size() > 0) {
                            zanLayout.setVisibility(View.VISIBLE);
                            StringBuffer userIdBuffer = new StringBuffer();
                            for (int i = 0; i < coZanModel.data.size(); i++) {
                                userIdBuffer = userIdBuffer.append(coZanModel.data.get(i).pt_customer_name).append(",");
                            }
                            userIdBuffer = userIdBuffer.deleteCharAt(userIdBuffer.length() - 1);
                            tView.setText(userIdBuffer.toString());
                        }else {
                            zanLayout.setVisibility(View.GONE);
                        }
                    }
                    // Runs whether or not the check passed.
                    tView.invalidate();
                }catch (Exception e){
                    Toast.makeText(activity,"暂无数据", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //社区评论接口
    public void CommunityReviewPost(){
        RequestParams params = new RequestParams();
        final String content = CommunityActivity.reviweEditText.getText().toString().trim();
        final String postAid = aid;
        final String postTouserid = touserid;
        final String postTouserName = touserName;
        final CommunityReviewAdapter postAdapter = evadapter;
        params.addBodyParameter("content", content);
        params.addBodyParameter("aid", aid);
        params.addBodyParameter("userid", user.getToken());
        params.addBodyParameter("touserid", touserid);
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlHelper.CommunityReviewPost, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(activity, "获取网络数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("CommunityReviewPost  = " + responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    String msg = object.getString("msg");
                    // Success is judged by the msg string containing "success"; a missing msg key
                    // or malformed JSON lands in the catch and shows a toast.
                    if(msg.contains("success")) {
                        // Builds the review locally from the snapshot and the user's nickname so
                        // it shows without reloading; fields the client does not know are empty
                        // strings.
                        CommunityModel.evaluate eva = new CommunityModel.evaluate(postAid,"", user.getToken(), postTouserid, content,"","",user.getNickname(),postTouserName);
                        postAdapter.addNewItem(eva);
                        // Redraws the post rows after the review adapter has been given the new
                        // entry.
                        notifyDataSetChanged();
                    }
                }catch (Exception e){
                    Toast.makeText(activity,"暂无数据", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Appends posts in order without redrawing; the caller must call notifyDataSetChanged.
     */
    public void addNewItem(List<CommunityModel.data> data){
        for(CommunityModel.data i : data){
            communityModel.data.add(i);
        }
    }
    /**
     * Static, so it is shared by all instances; getView sets it to the comment indicator of the
     * last bound row.
     */
    public static ImageView evaIv = null;

    /**
     * Filled once when a row is inflated, then reused via the row's tag.
     */
    public class ViewHolder {
        ImageView showPic;
        ImageView userPic;
        ImageView zanIv;
        ImageView messageIv;
        ImageView shareTotherIv;
        MyListView listView;
        TextView showTv;
        RelativeLayout zanRv;
        TextView userName;
        TextView timeTv;
        TextView zanPeople;
    }
}
