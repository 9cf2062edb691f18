/*
 * A public key and value string pair, both set by the constructor.
 */
package com.example.csmall.module.mall;

public class ItemCommodityInfo {
	public String mKey;
	public String mValue;
	public ItemCommodityInfo(String key, String value) {
		super();
		mKey = key;
		mValue = value;
	}
}
