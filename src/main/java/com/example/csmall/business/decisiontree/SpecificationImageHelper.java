/*
 * Maps a chosen set of specification options to an image URL by turning the selection into a text
 * key and looking it up in a table built once from the specification's image list. A selection
 * {颜色=红, 尺寸=M} becomes "[颜色:红][尺寸:M]", taken in the iteration order of the supplied map. That
 * order must match the order used in the image entries' values strings, or the lookup misses.
 */
package com.example.csmall.business.decisiontree;

import android.text.TextUtils;

import com.example.csmall.model.mall.CommodityModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 根据选择规格得出对应的图片的帮助类
 *
 */
public class SpecificationImageHelper {
	private final CommodityModel.Specification mSpecification;
private final Map<String,String> mMap=new HashMap<String,String>();
	public SpecificationImageHelper(CommodityModel.Specification specification) {
		mSpecification=specification;
		// A later entry with the same values string overwrites an earlier one.
		for (CommodityModel.ImageMap im:specification.image){
			mMap.put(im.values,im.imgUrl);
		}
	}
	public String decideImage(String selectedId) {
		return mMap.get(selectedId);
	}

	/**
	 * The whole selection is tried first; only if that finds nothing is the single just-chosen
	 * pair tried, e.g. "[颜色:红]".
	 */
	public String decideImage(Map<String, String> selected, String selectedKey, String selectedValue) {
		if (selected == null) {
			return null;
		}
		if (TextUtils.isEmpty(selectedKey)) {
			return decideImage(selected);
		}
		String result = decideImage(selected);
		if (TextUtils.isEmpty(result)) {
			String key = "[" + selectedKey + ":" + selectedValue + "]";
			result = decideImage(key);
		}
		return result;
	}

	/**
	 * An empty map builds an empty key and finds only an entry whose values string is empty.
	 */
	public String decideImage(Map<String, String> selected) {
		if (selected == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = selected.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> next = iterator.next();
			sb.append("[")
					.append(next.getKey())
					.append(":")
					.append(next.getValue())
					.append("]");
		}
		String key = sb.toString();
		return decideImage(key);
	}
}
