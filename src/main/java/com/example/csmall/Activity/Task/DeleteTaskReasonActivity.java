/*
 * Lets a signed-in user give a reason and ask the server to delete one task, named by the "taskid"
 * extra of the launching intent. onCreate reads the current user from the application and sends
 * the user to the login screen when there is none. initView wires the submit and back buttons.
 * onClick checks the reason, then posts uid, taskid and delreason with xUtils, showing a progress
 * indicator until the callback cancels it. A "statue" of 0 in the reply closes the screen; any
 * other value leaves it open with an error toast.
 */
package com.example.csmall.Activity.Task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.model.User;
import com.example.csmall.toolers.ToastProUtils;
import com.example.csmall.ui.BaseActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteTaskReasonActivity extends BaseActivity implements View.OnClickListener{

    private EditText delete_task_reason;
    private Button delete_task_submit;
    private ImageView imageview_back_btn;
    private Intent intent;
    private HttpUtils httpUtils;
    /**
     * Logged-in user taken from MyApplication; its token is posted as the uid field.
     */
    private User.data user;
    private String taskid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_task_reason);
        user = ((MyApplication) getApplication()).getUser_2();
        httpUtils=new HttpUtils();
        // Null when the launching intent has no "taskid" extra; it is posted as is.
        taskid=getIntent().getStringExtra("taskid");

        // With no signed-in user the login screen is opened and this one finished, since the
        // request body needs the user's token.
        if(user==null){
            intent=new Intent(DeleteTaskReasonActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        initView();
    }

    private void initView() {
        delete_task_reason=(EditText)findViewById(R.id.delete_task_reason);
        delete_task_submit=(Button)findViewById(R.id.delete_task_submit);
        imageview_back_btn=(ImageView)findViewById(R.id.top_bar_left_img);
        imageview_back_btn.setVisibility(View.VISIBLE);
        imageview_back_btn.setImageResource(R.drawable.btn_back);
        TextView textview_title_text=(TextView)findViewById(R.id.top_bar_title);
        textview_title_text.setText("申请删除");

        delete_task_submit.setOnClickListener(this);
        imageview_back_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_bar_left_img:
                finish();
                break;
            case R.id.delete_task_submit:
                // Rejects empty or whitespace-only reasons: "  " trims to "", so only the fill-in
                // prompt is shown and no request is sent.
                if(delete_task_reason.getText()!=null&&!delete_task_reason.getText().toString().trim().equals("")){
                    // The progress indicator shown here is cancelled on every callback path:
                    // directly in onFailure, and in the finally block of onSuccess.
                    ToastProUtils.getInstanse(DeleteTaskReasonActivity.this).show();
                    RequestParams params=new RequestParams();
                    params.addBodyParameter("uid",user.getToken());
                    params.addBodyParameter("taskid",taskid);
                    // The reason is trimmed again so the server gets the same text that passed the
                    // check.
                    params.addBodyParameter("delreason",delete_task_reason.getText().toString().trim());
                    httpUtils.send(HttpRequest.HttpMethod.POST,UrlHelper.PloyMyTaskDeleteReason,params,new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String s) {
                            // A network failure keeps the screen open, so the user can retry with
                            // the reason still typed.
                            Toast.makeText(getApplicationContext(), "提交失败，网络丢失", Toast.LENGTH_SHORT).show();
                            ToastProUtils.getInstanse(DeleteTaskReasonActivity.this).cancle();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                JSONObject data=new JSONObject(responseInfo.result);
                                // The status arrives as a string. 0 means accepted and closes the
                                // screen; any other value, e.g. 1, keeps the user here with the
                                // message that the task is finished or already pending deletion.
                                switch (Integer.valueOf(data.getString("statue"))){
                                    case 0:
                                        Toast.makeText(getApplicationContext(), "申请删除已提交，我们会尽快处理", Toast.LENGTH_SHORT).show();
                                        finish();
                                        break;
                                    default:
                                        Toast.makeText(getApplicationContext(), "申请删除失败，任务已经完成或者正在申请中", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON or has no "statue" key ends here with a
                                // generic failure toast.
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
                            }finally {
                                // finally cancels the indicator whichever branch ran.
                                ToastProUtils.getInstanse(DeleteTaskReasonActivity.this).cancle();
                            }
                        }
                    });
                }else
                    Toast.makeText(getApplicationContext(), "请填写删除理由", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Clears ToastProUtils' static instance field when this screen pauses; submit sets it
        // again through getInstanse(this).
        ToastProUtils.instanse=null;
        super.onPause();
    }
}
