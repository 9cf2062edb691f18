/*
 * Indexes a commodity's specifications and stock rows so they can be looked up by selection or by
 * id. Each constructor fills mKeys and mPossibleValue in matching order. It then registers every
 * stock row twice: under its value list in mSpecTable and under its id in mStocks. A selection map
 * is turned into a list ordered like mKeys. A lookup therefore hits only when a row's getValues()
 * lists its values in that same key order.
 */
package com.example.csmall.business.specification;

import com.example.csmall.model.diamond.DiamondModel;
import com.example.csmall.model.mall.CommodityModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 规格功能的数据结构
 */
public class SpecificationData {

	public SpecificationData(CommodityModel.Specification specification) {
		mKeys = new String[specification.value.size()];
		//规格值
		for (int i = 0; i < specification.value.size(); ++i) {
			CommodityModel.SpecificationValue value = specification.value.get(i);
			mKeys[i] = value.key;//规格名称
			mPossibleValue.add(value.values.toArray(new String[value.values.size()]));//规格值
		}

		//库存表
		for (int i = 0; i < specification.stock.size(); ++i) {
			IStock stockInfo = specification.stock.get(i);
			// A later row with an equal value list or the same id replaces the earlier one in that
			// map.
			mSpecTable.put(stockInfo.getValues(), stockInfo);
			mStocks.put(stockInfo.getId(), stockInfo);
		}
	}

	//钻石使用
	public SpecificationData(List<DiamondModel.StockInfo> stockInfoList, List<DiamondModel.SpecConfig> specConfigList) {
		mKeys = new String[specConfigList.size()];
		//规格值
		for (int i = 0; i < specConfigList.size(); ++i) {
			DiamondModel.SpecConfig config = specConfigList.get(i);
			// Enabled values are comma-separated; for example "S,M,L" becomes three possible
			// values.
			String[] values = config.enabledValueList.split(",");
			mKeys[i] = config.name;//规格名称
			mPossibleValue.add(values);//规格值
		}

		//库存表
		for (int i = 0; i < stockInfoList.size(); ++i) {
			IStock stockInfo = stockInfoList.get(i);
			mSpecTable.put(stockInfo.getValues(), stockInfo);
			mStocks.put(stockInfo.getId(), stockInfo);
		}
	}

	/**
	 * 获得默认规格值（每项取第一个值），供界面显示
	 * @return result
	 */
	public Map<String, String> generateResult() {
		Map<String, String> result = new HashMap<String, String>();
		for (int i = 0; i < mKeys.length; ++i) {
			String[] values = mPossibleValue.get(i);
			// values[0] must exist, so every key needs at least one possible value.
			result.put(mKeys[i], values[0]);
		}
		return result;
	}

	/**
	 * 根据库存id构建规格名到规格值的map
	 */
	public Map<String, String> generateMap(String id) {
		// The id must name a known stock row whose value list has at least mKeys.length entries;
		// the i-th value goes to the i-th key.
		IStock stock = findStock(id);
		List<String> values = stock.getValues();
		Map<String, String> result = new HashMap<String, String>();
		for (int i = 0; i < mKeys.length; ++i) {
			result.put(mKeys[i], values.get(i));
		}
		return result;
	}

	/**
	 * Builds the list in mKeys order and relies on List equality being element-wise. Example: keys
	 * [color, size] with map {size=M, color=Red} gives [Red, M]. A key missing from the map
	 * contributes null.
	 */
	public IStock findStock(Map<String, String> map) {
		List<String> valueList = new ArrayList<String>();
		for (int i = 0; i < mKeys.length; ++i) {
			valueList.add(map.get(mKeys[i]));
		}
		return mSpecTable.get(valueList);
	}

	public IStock findStock(String id) {
		return mStocks.get(id);
	}

	//规格名字
	public String[] mKeys;
	//可供规格值
	public List<String[]> mPossibleValue = new ArrayList<String[]>();
	//库存表。规格项名字和值，相互独立。
	public Map<List<String>, IStock> mSpecTable = new HashMap<List<String>, IStock>();

	/**
	 * Stock rows by id, used to restore a saved selection and to rebuild its map.
	 */
	public Map<String, IStock> mStocks = new HashMap<String, IStock>();
}
