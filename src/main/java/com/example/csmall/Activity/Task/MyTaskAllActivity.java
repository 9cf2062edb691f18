/*
 * Shows the user's task hub, with one row per task state for tasks they took and for tasks they
 * released, plus a back button and a "发布" (release) action in the top bar. Each row opens
 * MyTaskInfoActivity with a "type" state code and a "part" extra: "2" for taken tasks and "1" for
 * released ones, so the detail screen can tell which list to show. The release action opens
 * ReleaseTaskActivity.
 */
package com.example.csmall.Activity.Task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.ui.BaseActivity;

public class MyTaskAllActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout my_task_verify_success;
    /**
     * Rows for tasks the user took: collected, under review and failed review; the passed-review
     * row is the field above.
     */
    private RelativeLayout my_task_collect, my_task_verify, my_task_verify_fail;
    /**
     * Rows for tasks the user released, plus the finished row, which also goes through the
     * released-task path.
     */
    private RelativeLayout my_release_task_verify,my_release_task_verify_fail,my_release_task_success,my_task_finish;
    private ImageView imageview_back_btn;
    private Intent intent;
    /**
     * textview_zhuan_jifen is the top bar's right-hand text, used here as the release button.
     */
    private TextView textview_zhuan_jifen, textview_title_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ploy_my_task);
        initView();
    }

    private void initView() {
        my_task_verify_success = (RelativeLayout) findViewById(R.id.my_task_verify_success);
        my_task_collect = (RelativeLayout) findViewById(R.id.my_task_collect);
        my_task_verify = (RelativeLayout) findViewById(R.id.my_task_verify);
        my_task_verify_fail = (RelativeLayout) findViewById(R.id.my_task_verify_fail);
        my_release_task_verify = (RelativeLayout) findViewById(R.id.my_release_task_verify);
        my_release_task_verify_fail = (RelativeLayout) findViewById(R.id.my_release_task_verify_fail);
        my_release_task_success = (RelativeLayout) findViewById(R.id.my_release_task_success);
        my_task_finish = (RelativeLayout) findViewById(R.id.my_task_finish);
        textview_title_text = (TextView) findViewById(R.id.top_bar_title);
        imageview_back_btn = (ImageView) findViewById(R.id.top_bar_left_img);
        imageview_back_btn.setVisibility(View.VISIBLE);
        imageview_back_btn.setImageResource(R.drawable.btn_back);
        textview_zhuan_jifen = (TextView) findViewById(R.id.top_bar_right_text);
        textview_zhuan_jifen.setText("发布");
        textview_zhuan_jifen.setVisibility(View.VISIBLE);
        textview_zhuan_jifen.setOnClickListener(this);
        textview_title_text.setText("我的任务");
        my_task_verify_success.setOnClickListener(this);
        my_task_verify_fail.setOnClickListener(this);
        my_task_verify.setOnClickListener(this);
        my_task_collect.setOnClickListener(this);
        my_release_task_verify.setOnClickListener(this);
        my_release_task_verify_fail.setOnClickListener(this);
        my_release_task_success.setOnClickListener(this);
        my_task_finish.setOnClickListener(this);
        imageview_back_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The two families number their states differently. For taken tasks passed review is "4";
        // for released tasks passed review is "2" and finished is "4". E.g. tapping the
        // released-success row sends type "2" with part "1".
        switch (v.getId()) {
            case R.id.my_task_collect://领取
                startMyTakeTask("1");
                break;
            case R.id.my_task_verify://审核中
                startMyTakeTask("2");
                break;
            case R.id.my_task_verify_fail://审核失败
                startMyTakeTask("3");
                break;
            case R.id.my_task_verify_success://审核成功
                startMyTakeTask("4");
                break;
            case R.id.my_release_task_verify://发布审核中
                startMyPartTakeTask("1");
                break;
            case R.id.my_release_task_verify_fail://发布审核失败
                // Failed review is "3" in both families; every other code means a different state
                // in each.
                startMyPartTakeTask("3");
                break;
            case R.id.my_release_task_success://发布审核成功
                startMyPartTakeTask("2");
                break;
            case R.id.my_task_finish://完结
                startMyPartTakeTask("4");
                break;
            case R.id.top_bar_left_img:
                finish();
                break;
            case R.id.top_bar_right_text://发布
                // Unlike the rows, the release screen gets no extras.
                intent = new Intent(MyTaskAllActivity.this, ReleaseTaskActivity.class);
                startActivity(intent);
                break;
        }
    }
    //跳转到我的任务详情界面，part为2表示领取的任务
    private void startMyTakeTask(String type) {
        // A new Intent is built on every call, so extras from an earlier tap never carry over.
        intent = new Intent(MyTaskAllActivity.this, MyTaskInfoActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("part","2");
        startActivity(intent);
    }
    //跳转到我的任务详情界面，part为1表示发布的任务
    private void startMyPartTakeTask(String type) {
        intent = new Intent(MyTaskAllActivity.this, MyTaskInfoActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("part","1");
        startActivity(intent);
    }
}
