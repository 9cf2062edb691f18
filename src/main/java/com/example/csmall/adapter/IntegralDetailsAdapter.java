/*
 * Lists IntegralDetailsModel entries, one row per element of its data list, showing the
 * description, a formatted time and the value. The time text comes from
 * StationLetterListAdapter.getTimes applied to the trimmed time string. addNewItem appends further
 * entries, in order, to the same model list.
 */
package com.example.csmall.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.model.IntegralDetailsModel;

import java.util.Iterator;
import java.util.List;

public class IntegralDetailsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private IntegralDetailsModel integralDetailsModel;

    public IntegralDetailsAdapter(Context context ,IntegralDetailsModel integralDetailsModel){
        super();
        this.context=context;
        // The inflater is created once from the context and reused for every row.
        this.mInflater = LayoutInflater.from(context);
        this.integralDetailsModel=integralDetailsModel;
    }

    @Override
    public int getCount() {
        // The count follows the model's data list directly, so entries added by addNewItem are
        // counted on the next redraw.
        return integralDetailsModel.data.size();
    }

    @Override
    public IntegralDetailsModel.data getItem(int position) {
        return integralDetailsModel.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView == null) {
            holder= new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_integration_detail, null);
            holder.titleTv = (TextView) convertView.findViewById(R.id.integral_details_title);
            holder.timeTv = (TextView) convertView.findViewById(R.id.integral_details_time);
            convertView.setTag(holder);
            holder.numTv = (TextView) convertView.findViewById(R.id.integral_details_num);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        holder.titleTv.setText(integralDetailsModel.data.get(position).descs);
        // The time string is trimmed before formatting, so surrounding whitespace in the data does
        // not reach getTimes.
        holder.timeTv.setText(StationLetterListAdapter.getTimes(integralDetailsModel.data.get(position).time.trim()));
        holder.numTv.setText(integralDetailsModel.data.get(position).value);

        Log.w("qqw",integralDetailsModel.data.get(position).descs);
        Log.w("qqw",StationLetterListAdapter.getTimes(integralDetailsModel.data.get(position).time.trim()));
        Log.w("qqw",integralDetailsModel.data.get(position).value);
        return convertView;
    }

    public class ViewHolder {
        TextView titleTv;
        TextView timeTv;
        TextView numTv;
    }
    /**
     * Copies each element of datas onto the end of the model's list and keeps their order; an
     * empty list adds nothing. The caller must call notifyDataSetChanged afterwards.
     */
    public void addNewItem(List<IntegralDetailsModel.data> datas){
        Iterator<IntegralDetailsModel.data> it = datas.iterator();
        IntegralDetailsModel.data data;
        while (it.hasNext()) {
            data = (IntegralDetailsModel.data) it.next();
            integralDetailsModel.data.add(data);
        }
    }
}
