/*
 * Shows a money detail list with one extra header row at position 0, so every data row sits one
 * place below its index in list. When money_sum is given, the header shows that total, and its
 * sign picks the wording for the total and for each row's state. Without money_sum, the header is
 * the plain item_view layout. Data rows reuse a ViewHolder tag, blank any field that is null or
 * the text "null", and pad short money values with a zero.
 */
package com.example.csmall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.model.IncomeDetail;

import java.util.List;

public class IncomeDetailAdapter extends BaseAdapter {
    private Context context;
    private List<IncomeDetail.DataList2> list;
    private String money_sum;

    public IncomeDetailAdapter(List<IncomeDetail.DataList2> list, Context context, String money_sum){
        this.list=list;
        this.context=context;
        this.money_sum=money_sum;
    }
    @Override
    public int getCount() {
        // The count is one more than the list size to make room for the header row, so an empty
        // list still shows the header.
        return list.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view=null;
        if(money_sum!=null){
            if(position==0){
                view=View.inflate(context, R.layout.item_total_red_money,null);
                TextView item_total_money= (TextView) view.findViewById(R.id.item_total_money);
                TextView item_textview= (TextView) view.findViewById(R.id.item_textview);
                // A total with a minus sign is shown without it under the 共发出 label: for "-25.00",
                // split("-") gives ["", "25.00"] and index 1 is shown.
                if (money_sum.contains("-")){
                    item_textview.setText("共发出");
                    item_total_money.setText(money_sum.split("-")[1]);
                }else {
                    item_total_money.setText(money_sum);
                }
                return view;
            }else {
                // Shifts the position back by one so that row 1 reads list index 0.
                position=position-1;
            }
        }else {
            if (position==0){
                view=View.inflate(context, R.layout.item_view,null);
                return view;
            }else {
                position=position-1;
            }
        }

            ViewHolder viewHolder = null;
            // A header view arrives here with no tag, so it is replaced by a freshly inflated data
            // row instead of being cast to ViewHolder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(context, R.layout.item_income_detail, null);
                viewHolder = new ViewHolder();
                // 底部条目的初始化
                viewHolder.income_number_show = (TextView) convertView.findViewById(R.id.income_number_show);
                viewHolder.income_type_show = (TextView) convertView.findViewById(R.id.income_type_show);
                viewHolder.income_state_show = (TextView) convertView.findViewById(R.id.income_state_show);
                viewHolder.income_time_show = (TextView) convertView.findViewById(R.id.income_time_show);
                viewHolder.income_price_show = (TextView) convertView.findViewById(R.id.income_price_show);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            // Every field is set in both branches, because a recycled row would otherwise keep
            // text from its previous item.
            if (list.get(position)!=null&&list.get(position).number!=null&&!list.get(position).number.equals("null")) {
                viewHolder.income_number_show.setText(list.get(position).number);
            }else {
                viewHolder.income_number_show.setText("");
            }
            if (list.get(position)!=null&&list.get(position).type!=null&&!list.get(position).type.equals("null")) {
                viewHolder.income_type_show.setText(list.get(position).type);
            }else {
                viewHolder.income_type_show.setText("");
            }
            if (list.get(position)!=null&&list.get(position).ctime!=null&&!list.get(position).ctime.equals("null")) {
                viewHolder.income_time_show.setText(list.get(position).ctime);
            }else {
                viewHolder.income_time_show.setText("");
            }
            if (list.get(position)!=null&&list.get(position).money!=null&&!list.get(position).money.equals("null")){
                // A four-character negative value or a three-character positive value gets a zero
                // after the sign: "-.50" becomes "-0.50" and ".50" becomes "0.50". Values of other
                // lengths are shown unchanged.
                if(list.get(position).money.contains("-")){
                    if (list.get(position).money.length()==4){
                        viewHolder.income_price_show.setText("-0"+list.get(position).money.split( "-")[1]);
                    }else {
                        viewHolder.income_price_show.setText(list.get(position).money);
                    }
                }else {
                    if (list.get(position).money.length()==3){
                        viewHolder.income_price_show.setText("0"+list.get(position).money);

                    }else {
                        viewHolder.income_price_show.setText(list.get(position).money);
                    }
                }
            }else {
                viewHolder.income_price_show.setText("");
            }
        if (list.get(position)!=null&&list.get(position).state!=null&&!list.get(position).state.equals("null")){
            // A state of "1" shows 冻结. Any other state shows 已发出 or 已收到 depending on the sign of
            // money_sum, or 已成功 when there is no total.
            if(list.get(position).state.equals("1")){
                viewHolder.income_state_show.setText("冻结");
            }else{
                if (money_sum!=null){
                    if (money_sum.contains("-")){
                        viewHolder.income_state_show.setText("已发出");
                    }else{
                        viewHolder.income_state_show.setText("已收到");
                    }
                }else {
                    viewHolder.income_state_show.setText("已成功");
                }
            }
        }else {
            viewHolder.income_state_show.setText("");
        }
            return convertView;

    }

    private class ViewHolder {
        TextView income_number_show, income_type_show, income_state_show, income_time_show, income_price_show;
    }
}
