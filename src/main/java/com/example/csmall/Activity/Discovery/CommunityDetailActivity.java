/*
 * Shows one community post, handed over as a serialized CommunityModel.data in the "value" extra.
 * It fills in the author, text, relative time, picture, a comma-joined line of likers, and the
 * comment list through a CommunityReviewAdapter. Tapping the like icon POSTs the article id and
 * rebuilds the likers line from the reply. The message icon opens the comment box for a top-level
 * comment, while tapping a comment row makes the next comment a reply to that commenter through
 * touserid and touserName. The send row calls CommunityReviewPost, which on success appends a
 * locally built comment to the adapter. CommunityActivity.isResum is cleared on create and set
 * again when the back icon is used.
 */
package com.example.csmall.Activity.Discovery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.DateUtil;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.InputTools;
import com.example.csmall.Util.ShareUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.adapter.CommunityReviewAdapter;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.model.CommunityModel;
import com.example.csmall.model.CommunityZanModel;
import com.example.csmall.model.User;
import com.example.csmall.toolers.MyListView;
import com.example.csmall.ui.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class CommunityDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView userName;
    private TextView timeTv;
    private ImageView messageIv;
    private ImageView zanIv;
    private ImageView topBar_leftIv;
    public LinearLayout reviewLayout;
    public EditText reviweEditText;
    private LinearLayout issueLayout;
    private TextView showTv;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageView userPic;
    private TextView zanPeople;
    private MyListView listView;
    private RelativeLayout zanRv;
    private Gson gson;
    private CommunityZanModel coZanModel;
    private CommunityReviewAdapter adapter;
    /**
     * Every view in initView and every request reads from this post object, so the activity cannot
     * start without the "value" extra.
     */
    private CommunityModel.data datas;
    private ScrollView scrollView;
    /**
     * Sent as "aid" when posting a comment and stored in the local comment item.
     */
    private String id;
    private ImageView evaIvs;
    private ImageView showPic;
    private ImageView shareTotherIv;
    private ShareUtil shareUtil;
    private Handler handler = new Handler();
    /**
     * Posted to the main-thread Handler at the end of initView, so the scroll runs on a later pass
     * of the message loop rather than during view setup.
     */
    private Runnable scrollViewRunable = new Runnable() {

        @Override
        public void run() {
            scrollView.scrollTo(10, 10);
        }
    };
    /**
     * The like and comment requests read this user's token, so both need it to be non-null.
     */
    private User.data user;
    /**
     * touserid and touserName name the commenter being replied to; a null touserid means the
     * comment is on the post itself.
     */
    private String touserid;
    private String touserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_detail);
        user = ((MyApplication) getApplication()).getUser_2();
        gson = new Gson();
        datas = (CommunityModel.data) getIntent().getSerializableExtra("value");
        id = datas.pt_article_id;
        // Starts with no reply target, so the first comment goes to the post unless a row is
        // tapped first.
        touserid = null;
        touserName =null;
        String shareurl = "http://app.store.example/community/topic/"+datas.pt_article_id+".html";
        // The share data is built once from the author name, post text, topic page address and
        // post image.
        shareUtil = new ShareUtil(this, datas.username,datas.pt_article_text, shareurl, datas.pt_article_img);

        CommunityActivity.isResum=false;
        initView();
    }

    private void initView() {
        topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
        topBar_leftIv.setImageResource(R.drawable.btn_back);
        topBar_leftIv.setVisibility(View.VISIBLE);
        topBar_leftIv.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.community_detail);
        reviewLayout = (LinearLayout) findViewById(R.id.community_review);
        reviweEditText = (EditText) findViewById(R.id.community_review_ev);
        issueLayout = (LinearLayout) findViewById(R.id.community_review_lv);

        issueLayout.setOnClickListener(this);
        userPic = (ImageView) findViewById(R.id.community_user_img);
        shareTotherIv = (ImageView) findViewById(R.id.community_share_bt);
        zanIv = (ImageView) findViewById(R.id.community_zan_bt);
        messageIv = (ImageView) findViewById(R.id.community_message_bt);

        userName = (TextView) findViewById(R.id.community_user_name);
        timeTv = (TextView) findViewById(R.id.community_user_time);
        zanPeople = (TextView) findViewById(R.id.community_zan_people);
        showTv = (TextView) findViewById(R.id.community_show_text);
        listView = (MyListView) findViewById(R.id.community_reviewlist);
        listView.setOnItemClickListener(this);
        messageIv.setOnClickListener(this);

        zanRv = (RelativeLayout) findViewById(R.id.community_zan_peopleRv);
        evaIvs = (ImageView) findViewById(R.id.eva);
        showPic = (ImageView) findViewById(R.id.community_show_pic);

        userName.setText(datas.username);
        showTv.setText(datas.pt_article_text);
        timeTv.setText(DateUtil.diffTime(datas.pt_article_ctime));
        imageLoader.displayImage(datas.image, userPic, DisplayImageOptionsUnits.getIns().displayImageOptions(), null);
        userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(CommunityDetailActivity.this, MyCommunityActivity.class);
                intent.putExtra("token",datas.pt_article_userid);
                intent.putExtra("titlePic",datas.image);
                intent.putExtra("name",datas.username);
                startActivity(intent);
            }
        });
        imageLoader.displayImage(datas.pt_article_img, showPic, DisplayImageOptionsUnits.getIns().displayImageOptions(),
                null);
        // The likers line is built only when the list is non-empty, which keeps the deleteCharAt
        // below from running on an empty buffer.
        if (datas.praise_list.size() > 0) {
            zanRv.setVisibility(View.VISIBLE);
            StringBuffer userIdBuffer = new StringBuffer();
            for (int i = 0; i < datas.praise_list.size(); i++)
                userIdBuffer = userIdBuffer.append(datas.praise_list.get(i).pt_customer_name)
                        .append(",");
            // Removes the trailing comma left by the loop, for example "A,B," becomes "A,B".
            userIdBuffer = userIdBuffer.deleteCharAt(userIdBuffer.length() - 1);
            zanPeople.setText(userIdBuffer.toString());
        } else
            zanRv.setVisibility(View.GONE);
        zanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = datas.pt_article_id;
                // Passes the views and the id so the callback can redraw the likers line after the
                // server replies.
                CommunityZanPost(zanRv, zanPeople, id);
            }
        });
        shareTotherIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.shareUtil();
            }
        });
        // The adapter receives the whole post; comments added later go through addNewItem in
        // CommunityReviewPost.
        adapter = new CommunityReviewAdapter(this, datas);
        listView.setAdapter(adapter);
        // The eva icon is shown only when the post already has at least one comment.
        if (datas.evaluate.size() > 0)
            evaIvs.setVisibility(View.VISIBLE);
        else
            evaIvs.setVisibility(View.GONE);
        handler.post(scrollViewRunable);
    }

    /**
     * Sends article_id and the user's token as uid. On a successful reply it replaces the whole
     * likers line with the names the server returns, and hides zanLayout when that list is empty.
     */
    private void CommunityZanPost(final RelativeLayout zanLayout,
                                  final TextView tView,
                                  String id) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("article_id", id);
        params.addBodyParameter("uid", user.getToken());
        HttpHelper.send(HttpRequest.HttpMethod.POST, UrlHelper.CommunityZanPost, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("CommunityAdapter  = " + responseInfo.result);
                try {
                    if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                        coZanModel = gson.fromJson(responseInfo.result, CommunityZanModel.class);
                        if (coZanModel.data.size() > 0) {
                            zanLayout.setVisibility(View.VISIBLE);
                            StringBuffer userIdBuffer = new StringBuffer();
                            for (int i = 0; i < coZanModel.data.size(); i++)
                                userIdBuffer = userIdBuffer.append(coZanModel.data.get(i).pt_customer_name)
                                        .append(",");

                            // Same trailing-comma trim as in initView, for example "A,B,C,"
                            // becomes "A,B,C".
                            userIdBuffer = userIdBuffer.deleteCharAt(userIdBuffer.length() - 1);
                            tView.setText(userIdBuffer.toString());
                        } else {
                            zanLayout.setVisibility(View.GONE);
                        }
                    }
                    // Runs even when the reply is not a success, in which case the text is left
                    // unchanged.
                    tView.invalidate();
                } catch (Exception e) {
                    // Any exception, such as a reply without a data list, is shown as a no-data
                    // toast.
                    Toast.makeText(CommunityDetailActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(CommunityDetailActivity.this, "获取网络数据失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.community_review_lv:
                // A request is sent only if the box has text; the box is hidden and the keyboard
                // closed either way.
                if (!reviweEditText.getText().toString().isEmpty())
                    CommunityReviewPost();
                // The text is not cleared here, because CommunityReviewPost reads the box again in
                // its callback to build the local comment and then clears it there.
                reviewLayout.setVisibility(View.GONE);
                InputTools.HideKeyboard(reviweEditText);
                break;
            case R.id.community_message_bt:
                // Clears any reply target picked from a row, so this comment goes to the post
                // itself.
                touserid = null;
                touserName = null;
                reviweEditText.setHint(R.string.community_review_hint);
                reviewLayout.setVisibility(View.VISIBLE);
                reviweEditText.setFocusable(true);
                reviweEditText.setFocusableInTouchMode(true);
                reviweEditText.requestFocus();
                reviweEditText.setText("");
                InputTools.ShowKeyboard(reviweEditText);

                break;
            case R.id.top_bar_left_img:
                // Sets the shared flag back to true before closing, the reverse of what onCreate
                // did.
                CommunityActivity.isResum=true;
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.id = datas.pt_article_id;
        // Compares the comment author's trimmed id with the current user's token: a tap on your
        // own comment gives no reply target, while any other row targets its author.
        if (adapter.getItem(position).pt_article_evaluate_userid.trim().equals(user.getToken())) {
            touserid = null;
            reviweEditText.setHint("评论自己");
        } else {
            touserid = adapter.getItem(position).pt_article_evaluate_userid.trim();
            // The name is used for the hint and later stored in the local comment item as the
            // reply target's name.
            touserName = adapter.getItem(position).name.trim();
            reviweEditText.setHint("回复" + touserName);
        }
        reviweEditText.setFocusable(true);
        reviweEditText.setFocusableInTouchMode(true);
        reviweEditText.requestFocus();
        reviweEditText.setText("");
        InputTools.ShowKeyboard(reviweEditText);
    }

    /**
     * Posts the trimmed text with the article id, the user's token and touserid, which is null for
     * a top-level comment. When the reply's msg contains "success", it builds an evaluate item
     * from the same fields and the user's nickname so the comment appears without a reload.
     */
    public void CommunityReviewPost() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", reviweEditText.getText().toString().trim());
        params.addBodyParameter("aid", id);
        params.addBodyParameter("userid", user.getToken());
        params.addBodyParameter("touserid", touserid);
        HttpHelper.send(HttpRequest.HttpMethod.POST, UrlHelper.CommunityReviewPost, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("CommunityReviewPost  = " + responseInfo.result);
                try {
                    JSONObject jsObject = new JSONObject(responseInfo.result);
                    // getString throws JSONException when msg is missing; that goes to the catch
                    // and shows the no-data toast.
                    if (jsObject.getString("msg").contains("success")){
                        CommunityModel.evaluate evas = new CommunityModel.evaluate(id, "", user.getToken(), touserid, reviweEditText.getText().toString().trim(), "", "", user.getNickname(), touserName);
                        adapter.addNewItem(evas);
                        adapter.notifyDataSetChanged();
                    }
                    // Clears the box whenever the reply parses, whether or not msg reported
                    // success.
                    reviweEditText.setText("");
                } catch (Exception e) {
                    Toast.makeText(CommunityDetailActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(CommunityDetailActivity.this, "获取网络数据失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
