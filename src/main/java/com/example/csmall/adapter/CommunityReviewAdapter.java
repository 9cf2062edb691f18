/*
 * Shows the comment list of one community post in a ListView, one row per entry in the model's
 * evaluate list. The adapter reads that list in place and appends to it, so entries added through
 * addNewItem appear once the list is refreshed. Each row shows the commenter's name and text, and
 * entries addressed to another user also show the huifu and toname views.
 */
package com.example.csmall.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.model.CommunityModel;
import com.example.csmall.model.User;

public class CommunityReviewAdapter extends BaseAdapter{
    private int Aidposition;

    private Activity context;
    private CommunityModel.data communityModel;
    private User.data user;

    /**
     * The cast requires the activity's Application to be MyApplication; with any other Application
     * class, construction throws ClassCastException.
     */
    public CommunityReviewAdapter(Activity context, CommunityModel.data communityModel){
        super();
        this.context=context;
        this.user= ((MyApplication)context.getApplication()).getUser_2();
        this.communityModel=communityModel;
        this.Aidposition=Aidposition;
    }

    @Override
    public int getCount() {
        if(communityModel.evaluate.size()>0){
            return communityModel.evaluate.size();
        }
        return 0;
    }

    @Override
    public CommunityModel.evaluate getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the evaluate list.
        return communityModel.evaluate.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder= new ViewHolder();
            convertView = context.getLayoutInflater().inflate(R.layout.item_community_review, null);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.review_name);
            holder.contenTextView = (TextView) convertView.findViewById(R.id.review_content);
            holder.huifuTextView = (TextView)convertView.findViewById(R.id.review_huif);
            holder.tonameTextView = (TextView)convertView.findViewById(R.id.review_toname);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        final CommunityModel.evaluate evaluates=getItem(position);
        // A null pt_article_evaluate_touserid marks a plain comment, and any other value marks a
        // reply, which shows the reply-only views. Visibility is set in both branches because a
        // recycled row may still carry the other state.
        if(evaluates.pt_article_evaluate_touserid == null){
            holder.tonameTextView.setVisibility(View.GONE);
            holder.huifuTextView.setVisibility(View.GONE);
            holder.nameTextView.setText(evaluates.name);
            holder.contenTextView.setText(evaluates.pt_article_evaluate_content);
        }else {
            holder.nameTextView.setText(evaluates.name);
            holder.tonameTextView.setVisibility(View.VISIBLE);
            holder.huifuTextView.setVisibility(View.VISIBLE);
            holder.tonameTextView.setText(evaluates.toname);
            holder.contenTextView.setText(evaluates.pt_article_evaluate_content);
        }
        return convertView;
    }

    public class ViewHolder {
        TextView nameTextView;
        TextView contenTextView;
        TextView huifuTextView;
        TextView tonameTextView;
    }
    /**
     * Appends to the model's list, which the caller also holds; the ListView redraws only after
     * notifyDataSetChanged.
     */
    public void addNewItem(CommunityModel.evaluate eva){
        communityModel.evaluate.add(eva);
    }

}
