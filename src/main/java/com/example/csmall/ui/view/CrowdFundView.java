/*
 * LinearLayout that shows crowd-funding price tiers in a DisplayAllListView and overall progress
 * in a ProgressBar. setData with a tier list compares the original price with the first tier's
 * price through PriceHelper.equals; a result of 1 prepends an original-price tier at 0 people,
 * while setListData converts the tiers as they are. Both parse the string counts and end in
 * setData(int[], String[], int), which builds an adapter that colours the reached tier and sets
 * the bar.
 */
package com.example.csmall.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.Util.PriceHelper;
import com.example.csmall.model.mall.CrowdFundDetailData;
import com.example.csmall.ui.SimpleAdapter;

import java.util.List;

/**
 * 众筹的价格档位和进度
 */
public class CrowdFundView extends LinearLayout {

    ProgressBar pb;
    DisplayAllListView dalv;

    /**
     * 布局文件中使用的构造函数
     * 
     * @param context
     * @param attrs
     */
    public CrowdFundView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_crowd_fund, this, true);

        pb = (ProgressBar) findViewById(R.id.pb_crowd_fund);
        dalv = (DisplayAllListView) findViewById(R.id.dalv_crowd_fund);
    }

    /**
     * 设置众筹信息数据,检查有没有原价，给出不同处理
     * 
     * @param priceConfig 价格配置,里面有最小人数和价格
     * @param currentCount 众筹当前的人数
     * @param originalPrice 原价
     */
    public void setData(List<CrowdFundDetailData.PriceConfig> priceConfig, String currentCount, String originalPrice) {
        // priceConfig must be non-empty, since element 0 is read first; results -1 and 0 use the
        // tiers unchanged, and any other result leaves the view untouched.
        switch (PriceHelper.equals(originalPrice, priceConfig.get(0).price)) {
        case -1:
        case 0:
            setListData(priceConfig, currentCount);
            break;
        case 1: // 在最前面加上原价一档
            // Example: tiers {min 10 at 99, min 50 at 89} with original price p become persons [0,
            // 10, 50] and prices [p, 99, 89].
            int[] persons = new int[priceConfig.size() + 1];
            String[] prices = new String[priceConfig.size() + 1];
            persons[0] = 0;
            prices[0] = originalPrice;// 原价
            for (int i = 1; i < persons.length; i++) {
                persons[i] = Integer.parseInt(priceConfig.get(i - 1).min);
                prices[i] = priceConfig.get(i - 1).price;
            }
            int personCount = Integer.parseInt(currentCount);
            setData(persons, prices, personCount);
            break;

        default:
            break;
        }
    }

    /**
     * 设置priceConfig的数据
     * 
     * @param priceConfig 价格配置,里面有最小人数和价格
     * @param currentCount 众筹当前的人数
     */
    public void setListData(List<CrowdFundDetailData.PriceConfig> priceConfig, String currentCount) {
        // Copies each tier's min and price into parallel arrays in list order; the colouring and
        // progress code below expects mins in ascending order.
        int[] persons = new int[priceConfig.size()];
        String[] prices = new String[priceConfig.size()];
        for (int i = 0; i < persons.length; i++) {
            persons[i] = Integer.parseInt(priceConfig.get(i).min);
            prices[i] = priceConfig.get(i).price;
        }
        int personCount = Integer.parseInt(currentCount);
        setData(persons, prices, personCount);
    }

    /**
     * 设置ListView的数据和当前进度
     * 
     * @param person 最少人数数组
     * @param price 价格数组
     * @param currentProgress 当前进度
     */
    public void setData(int[] person, final String[] price, final int currentProgress) {
        final int[] count = person;
        dalv.setAdapter(new SimpleAdapter() {

            @Override
            public int getCount() {
                return count.length;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is inflated anew and convertView is ignored; DisplayAllListView passes
                // null anyway and keeps every row.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_crowd_fund, parent, false);
                LinearLayout.LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                view.setLayoutParams(lp);
                TextView tvCustomer = (TextView) view.findViewById(R.id.tv_crowd_fund_customer);
                TextView tvPrice = (TextView) view.findViewById(R.id.tv_crowd_fund_price);
                if (position == 0) {
                    tvCustomer.setText("原价");
                } else {
                    // Other rows read, for example, 满50人 for a min of 50.
                    tvCustomer.setText(String.format("满%s人", count[position]));
                }
                tvPrice.setText(String.format("￥%s", price[position]));
                // With ascending mins, only the reached tier turns red: the highest whose min is
                // at or below currentProgress. Mins [0, 10, 50] with 30 people colour row 1; with
                // 50 people, row 2 through the last-row branch.
                if (count[position] <= currentProgress) {
                    if (position == count.length - 1) {
                        tvCustomer.setTextColor(getContext().getResources().getColor(R.color.red_csmall));
                        tvPrice.setTextColor(getContext().getResources().getColor(R.color.red_csmall));
                    } else if (currentProgress < count[position + 1]) {
                        tvCustomer.setTextColor(getContext().getResources().getColor(R.color.red_csmall));
                        tvPrice.setTextColor(getContext().getResources().getColor(R.color.red_csmall));
                    }
                }
                return view;
            }
        });
        // One tier or none shows a full bar.
        if (count.length <= 1) {
            pb.setMax(1);
            pb.setProgress(1);
        } else {
            // Counts the tiers whose min is strictly below currentProgress, stopping at the first
            // that is not. Mins [0, 10, 50] give 2 of 3 for 30 people, and 1 of 3 for exactly 10.
            pb.setMax(count.length);
            int progress = 0;
            for (int i = 0; i < count.length; i++) {
                if (currentProgress > count[i]) {
                    progress++;
                } else {
                    break;
                }
            }
            pb.setProgress(progress);
        }
    }
}
