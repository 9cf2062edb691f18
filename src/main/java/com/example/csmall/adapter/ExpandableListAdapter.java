/*
 * Feeds an ExpandableListView from a LeftMenuListModel: updateData copies its blocks into mGroups,
 * group rows show a block's name, and child rows show an item's picture and name loaded through
 * Universal Image Loader. Ids are plain positions and hasStableIds is false, so the list rebinds
 * rows by position after each updateData. The context must be an Activity, because a child click
 * casts it to start the target screen.
 */
package com.example.csmall.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.Util.CsmallUtils;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.model.LeftMenuListModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单: one group per block of LeftMenuListModel.data, its items as the children. A tap on an
 * item opens the screen its hrefType/hrefValue name, through CsmallUtils.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * An owned copy of the block references. updateData refills it instead of keeping the caller's
     * list, so later changes to model.data do not show until updateData is called again.
     */
    private List<LeftMenuListModel.data> mGroups = new ArrayList<LeftMenuListModel.data>();

    public ExpandableListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Shows the blocks of the model; a model without blocks empties the menu.
     */
    public void updateData(LeftMenuListModel model) {
        mGroups.clear();
        if (model != null && model.data != null) {
            mGroups.addAll(model.data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A block whose items is null counts as having no children, so the list asks for none of
        // them.
        List<LeftMenuListModel.items> items = mGroups.get(groupPosition).items;
        return items == null ? 0 : items.size();
    }

    @Override
    public LeftMenuListModel.data getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public LeftMenuListModel.items getChild(int groupPosition, int childPosition) {
        // There is no null check here; callers must stay within getChildrenCount, which keeps
        // blocks with null items out of reach.
        return mGroups.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // A row is inflated only when the list passes none back for reuse; inflating with the
        // parent and attach false gives the row layout params from the list.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_left_menu_group,
                    parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.left_menu_group_name);
        name.setText(getGroup(groupPosition).name);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_left_menu_child,
                    parent, false);
        }
        LeftMenuListModel.items item = getChild(groupPosition, childPosition);
        ImageView image = (ImageView) convertView.findViewById(R.id.left_menu_child_image);
        TextView name = (TextView) convertView.findViewById(R.id.left_menu_child_name);
        // The small-image options cache in memory and on disk; a null or empty url shows the
        // no_pic placeholder.
        ImageLoader.getInstance().displayImage(item.url, image,
                DisplayImageOptionsUnits.getIns().displayImageOptions());
        name.setText(item.name);
        // The row is reused, so the item it stands for travels in its tag.
        convertView.setTag(R.id.left_menu_child_name, item);
        // A fresh listener is set on every bind and reads the item from the tag at click time, so
        // a reused row always opens what it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeftMenuListModel.items clicked = (LeftMenuListModel.items) v
                        .getTag(R.id.left_menu_child_name);
                CsmallUtils.switchOtherActivity((Activity) mContext, clicked.hrefType,
                        clicked.hrefValue);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
