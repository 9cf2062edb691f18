/*
 * Holds one integer price and one image URL, both public and set by the constructor.
 */
package com.example.csmall.module.mall;

public class ItemCommodityHistory {

	public int mPrice;
	public String mImageUrl;

	public ItemCommodityHistory(int price, String imageUrl) {
		super();
		mPrice = price;
		mImageUrl = imageUrl;
	}

}
