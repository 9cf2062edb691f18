/*
 * Binds a list of AddressListModel.AddressInfo to item_person_address_manage rows. updateData
 * copies the given list, and a ViewHolder kept in each row's tag saves repeated findViewById
 * calls.
 */
package com.example.csmall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.model.address.AddressListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表: one row per address (consignee, mobile, area and address), the default one
 * marked. Rows are in the order of the list given, so row i is address i.
 */
public class PersonAddressManageAdapter extends BaseAdapter {
    /**
     * A private copy filled by updateData; getItem indexes into it, so a position is valid only
     * until the next updateData.
     */
    private List<AddressListModel.AddressInfo> mList = new ArrayList<AddressListModel.AddressInfo>();

    /**
     * Shows the given addresses; null shows none.
     */
    public void updateData(List<AddressListModel.AddressInfo> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AddressListModel.AddressInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_person_address_manage, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.address_manage_name);
            holder.phone = (TextView) convertView.findViewById(R.id.address_manage_phone);
            holder.address = (TextView) convertView.findViewById(R.id.address_manage_address);
            holder.isDefault = (TextView) convertView.findViewById(R.id.address_manage_default);
            convertView.setTag(holder);
        } else {
            // A reused row carries the holder set when it was inflated, so nothing else may
            // replace its tag.
            holder = (ViewHolder) convertView.getTag();
        }
        AddressListModel.AddressInfo info = getItem(position);
        holder.name.setText(info.consignee);
        holder.phone.setText(info.mobile);
        // Area and address are joined with one space; string concatenation prints a null field as
        // "null".
        holder.address.setText(info.area + " " + info.address);
        // Only the exact string "1" marks the default address; any other value, null included,
        // hides the marker. The visibility is set on every bind because rows are reused.
        holder.isDefault.setVisibility("1".equals(info.isDefault) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView phone;
        TextView address;
        TextView isDefault;
    }
}
