package com.example.csmall.toolers;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.csmall.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bottom chooser for an area: first a province, then one of its cities. The pick goes to the
 * IDataCallback as the String "province,city", then the dialog closes. "全国" as the province
 * (answered with "不限" as the city) means any province; "不限" as the city means any city of
 * the province. Provinces and their cities come from R.array.area_province and the matching
 * comma-separated item of R.array.area_city.
 */
public class ChooseAreaDialog extends Dialog {

	private static final String ANY_PROVINCE = "全国";
	private static final String ANY_CITY = "不限";

	private Activity context;
	private IDataCallback callback;
	private TextView tv_title;
	private ListView lv_area;
	private ArrayAdapter<String> adapter;
	private final List<String> items = new ArrayList<String>();
	private String[] provinces;
	private String[] cities;
	/** The province picked; null while the province list shows. */
	private String province;

	public ChooseAreaDialog(Activity context, int theme, IDataCallback callback) {
		super(context, theme);
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_area);
		tv_title = (TextView) findViewById(R.id.choose_area_title);
		lv_area = (ListView) findViewById(R.id.choose_area_list);
		provinces = context.getResources().getStringArray(R.array.area_province);
		cities = context.getResources().getStringArray(R.array.area_city);
		adapter = new ArrayAdapter<String>(context, R.layout.item_choose_area,
				R.id.choose_area_item_name, items);
		lv_area.setAdapter(adapter);
		showProvinces();

		lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (province == null) {
					if (position == 0) {
						answer(ANY_PROVINCE, ANY_CITY);// 全国
					} else {
						showCities(position - 1);
					}
				} else {
					answer(province, items.get(position));
				}
			}
		});

		findViewById(R.id.choose_area_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();// 取消
			}
		});
	}

	private void showProvinces() {
		province = null;
		items.clear();
		items.add(ANY_PROVINCE);
		items.addAll(Arrays.asList(provinces));
		tv_title.setText("选择省份");
		adapter.notifyDataSetChanged();
	}

	private void showCities(int provinceIndex) {
		province = provinces[provinceIndex];
		items.clear();
		items.add(ANY_CITY);
		items.addAll(Arrays.asList(cities[provinceIndex].split(",")));
		tv_title.setText(province);
		adapter.notifyDataSetChanged();
		lv_area.setSelection(0);
	}

	private void answer(String province, String city) {
		callback.callback(province + "," + city);
		dismiss();
	}
}
