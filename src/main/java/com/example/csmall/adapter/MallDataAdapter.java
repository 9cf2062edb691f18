/*
 * Feeds a ListView from one mixed list: the mall's middle modules (three-image rows, five-image
 * rows and banners), then a String title marker, then product rows that each hold two products.
 * The constructor adopts mallMiddleData.data as that list and appends the marker, and
 * setMallProducts appends the paired rows after it, so the insertion order in mList is the row
 * order. getItemViewType classifies each entry by its runtime class and, for modules, by its type
 * string, and getView inflates or reuses a layout for that type. During binding, each clickable
 * image gets a tag and this adapter as its listener, and onClick reads the tag back. A module item
 * or list detail is forwarded to CsmallUtils.switchOtherActivity, and a product code opens
 * CommodityDetailActivity.
 */
package com.example.csmall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.Util.CsmallUtils;
import com.example.csmall.Util.Utils;
import com.example.csmall.model.mall.MallMiddleData;
import com.example.csmall.model.mall.MallProducts;
import com.example.csmall.model.mall.MallProductsBigItem;
import com.example.csmall.module.mall.CommodityDetailActivity;
import com.example.csmall.ui.util.ViewUtil;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MallDataAdapter extends BaseAdapter implements OnClickListener{
	private final static String TAG = "MallDataAdapter";
	
	private Activity mContext;
	/**
	 * Module item of the row most recently bound by getView; every module row overwrites it, so it
	 * only means something during a single getView call.
	 */
	private MallMiddleData.MallDataItem item = null;
	/**
	 * Product pair of the most recently bound product row; like item, it is overwritten on each
	 * product row.
	 */
	private MallProductsBigItem itemProduct = null;
	private BitmapUtils mBitmapUtils;
	/**
	 * Raw list holding MallDataItem, String and MallProductsBigItem entries; it is the same object
	 * as mMallMiddleData.data, so adding here also changes that model's list.
	 */
	private List mList;
	private MallMiddleData mMallMiddleData;
	/**
	 * View type ids must stay within 0 to getViewTypeCount() - 1, because ListView uses them to
	 * pick the recycled view it passes back as convertView.
	 */
	private final static int TYPE_LIST_3 = 0;
	private final static int TYPE_LIST_5 = 1;
	private final static int TYPE_BANNER = 2;
	private final static int TYPE_PRODUCTS_LIST = 3;
	private final static int TYPE_PRODUCTS_TITLE = 4;
	private final static int TYPE_UNKNOWN = 5;
	private final static int MAX_VIEW_TYPE = 6;
	
	private int mMiddleDataSize;
	private final static String WEB_VIEW_URL_NAME = "webUrl";
	private MallProducts mMallProducts;

	/**
	 * mallMiddleData.data must be non-null and must accept add. With no modules, the list holds
	 * only the title marker, so getCount() is 1.
	 */
	public MallDataAdapter(Activity context, MallMiddleData mallMiddleData, MallProducts mallProducts) {
		mContext = context;
		this.mMallMiddleData = mallMiddleData;
		mMallProducts = mallProducts;
		mList = mMallMiddleData.data;
		// placeholder entry rendered as the products title row
		mList.add("");
		mBitmapUtils = new BitmapUtils(mContext);
	}
	
	/**
	 * Each call appends rows after those already in mList and removes none, so two calls leave
	 * both sets of products in the list.
	 */
	public void setMallProducts(MallProducts mallProducts){
		Log.d(TAG, "setMallProducts");
		mMallProducts = mallProducts;
		Log.d(TAG, "list size = " + mallProducts.data.size());
		// The start time is only used for the duration logged after the loop.
		long startTime = System.currentTimeMillis();
		Log.d(TAG, "STAR TIME = " + startTime);
		MallProductsBigItem mallProductsBigItem;
		// products are paired two per row
		for (int i = 0; i < mMallProducts.data.size(); i += 2) {
			mallProductsBigItem = new MallProductsBigItem();
			mallProductsBigItem.code = mallProducts.data.get(i).code;
			mallProductsBigItem.image = mallProducts.data.get(i).image;
			mallProductsBigItem.marketPrice = mallProducts.data.get(i).marketPrice;
			mallProductsBigItem.name = mallProducts.data.get(i).name;
			mallProductsBigItem.price = mallProducts.data.get(i).price;
			// With an odd count the last pair has no second product; for 5 products, i takes 0, 2
			// and 4, giving 3 rows whose last has codeOther left null.
			if((i+1) < mMallProducts.data.size()){
				mallProductsBigItem.codeOther = mallProducts.data.get(i+1).code;
				mallProductsBigItem.imageOther = mallProducts.data.get(i+1).image;
				mallProductsBigItem.marketPriceOther = mallProducts.data.get(i+1).marketPrice;
				mallProductsBigItem.nameOther = mallProducts.data.get(i+1).name;
				mallProductsBigItem.priceOther = mallProducts.data.get(i+1).price;
			}
			mList.add(mallProductsBigItem);
		}
		Log.d(TAG, "totle TIME = " + (System.currentTimeMillis() - startTime));
	}
	
	@Override
	public int getItemViewType(int position) {
		if (mList.get(position) instanceof MallMiddleData.MallDataItem) {
			MallMiddleData.MallDataItem item = (MallMiddleData.MallDataItem)mList.get(position);
			if (item.type.equals("list_3")) {
				return TYPE_LIST_3;
			} else if (item.type.equals("list_5")) {
				return TYPE_LIST_5;
			} else if(item.type.equals("banner")) {
				return TYPE_BANNER;
			}
			return TYPE_UNKNOWN;
		}
		if(mList.get(position) instanceof String ){
			return TYPE_PRODUCTS_TITLE;
		}
		return TYPE_PRODUCTS_LIST;
	}
	
	@Override
	public int getViewTypeCount() {
		return MAX_VIEW_TYPE;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		switch (getItemViewType(i)) {
		case TYPE_LIST_3:
			item = (MallMiddleData.MallDataItem) mList.get(i);
			// ListView only hands back a view built for the same type, so its tag is a ViewHolder
			// whose list_3 fields are filled.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.mall_middle_list_3_display, null);
				viewHolder.title = (TextView) convertView.findViewById(R.id.mall_middle_module_name);
				viewHolder.leftImage = (ImageView) convertView.findViewById(R.id.leftImage);
				viewHolder.middleImage = (ImageView) convertView.findViewById(R.id.middleImage);
				viewHolder.rightImage = (ImageView) convertView.findViewById(R.id.rightImage);
				viewHolder.titleMore = (TextView)convertView.findViewById(R.id.more);
				convertView.setTag(viewHolder);
			}

			viewHolder.title.setText(item.title);
			// The item goes on the view's tag because the listener runs later, when the shared
			// item field may already belong to another row.
			viewHolder.titleMore.setTag(item);
			viewHolder.titleMore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					MallMiddleData.MallDataItem item = (MallMiddleData.MallDataItem) view.getTag();
					CsmallUtils.switchOtherActivity(mContext, item.hrefType, item.hrefValue);
				}
			});
			MallMiddleData.MallItemListDetail itemDetail;
			// Assumes item.list holds at least three entries; a shorter list makes get throw
			// IndexOutOfBoundsException.
			for (int j = 0; j < 3; j++) {
				itemDetail = item.list.get(j);
				displayImageAsThree(viewHolder, j, itemDetail);
			}
			break;
		case TYPE_LIST_5:
			item = (MallMiddleData.MallDataItem) mList.get(i);
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.mall_middle_list_5_display, null);
				viewHolder.titleFive = (TextView) convertView.findViewById(R.id.mall_middle_module_name);
				viewHolder.firstImage = (ImageView) convertView.findViewById(R.id.firstImage);
				viewHolder.secondImage = (ImageView) convertView.findViewById(R.id.secondImage);
				viewHolder.threeImage = (ImageView) convertView.findViewById(R.id.threeImage);
				viewHolder.fourImage = (ImageView) convertView.findViewById(R.id.fourImage);
				viewHolder.fiveImage = (ImageView) convertView.findViewById(R.id.fiveImage);
				viewHolder.titleFiveMore = (TextView)convertView.findViewById(R.id.more_five);
				convertView.setTag(viewHolder);
			}

			viewHolder.firstImage.setOnClickListener(this);
			viewHolder.secondImage.setOnClickListener(this);
			viewHolder.threeImage.setOnClickListener(this);
			viewHolder.fourImage.setOnClickListener(this);
			viewHolder.fiveImage.setOnClickListener(this);
			viewHolder.titleFiveMore.setTag(item);
			viewHolder.titleFiveMore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					MallMiddleData.MallDataItem it = (MallMiddleData.MallDataItem)view.getTag();
					CsmallUtils.switchOtherActivity(mContext, it.hrefType, it.hrefValue);
				}
			});
			viewHolder.titleFive.setText(item.title);
			// Same as for three images: item.list needs at least five entries.
			for (int j = 0; j < 5; j++) {
				itemDetail = item.list.get(j);
				displayImageFive(viewHolder, j, itemDetail);
			}
			break;
		case TYPE_BANNER:
			item = (MallMiddleData.MallDataItem) mList.get(i);
			// Banner rows are inflated afresh on every call and ignore convertView.
			convertView = View.inflate(mContext, R.layout.mall_middle_banner, null);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.banner);
			imageView.setTag(item);
			imageView.setOnClickListener(this);
			// The image URL is built from the window width, passed for both size arguments,
			// together with 80; the banner is then loaded through BitmapUtils, while product
			// images use ImageLoader.
			String imageUrl1 = Utils.LoadImgHaveHead(item.imgUrl, Utils.getWindowWidth(mContext),
					Utils.getWindowWidth(mContext), 80);
			mBitmapUtils.display(imageView, imageUrl1);
			break;
		case TYPE_PRODUCTS_LIST:
			itemProduct = (MallProductsBigItem) mList.get(i);
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.mall_products_display, null);
				viewHolder.leftProductImage = (ImageView)convertView.findViewById(R.id.left_product);
				ViewUtil.modifyMatchView(viewHolder.leftProductImage, (float)0.5);
				viewHolder.rightProductImage = (ImageView)convertView.findViewById(R.id.right_product);
				ViewUtil.modifyMatchView(viewHolder.rightProductImage, (float)0.5);
				viewHolder.name = (TextView)convertView.findViewById(R.id.name);
				viewHolder.price = (TextView)convertView.findViewById(R.id.price);
				viewHolder.nameOther = (TextView)convertView.findViewById(R.id.nameOther);
				viewHolder.priceOther = (TextView)convertView.findViewById(R.id.priceOther);
				convertView.setTag(viewHolder);
			}
			
			// The no_pic placeholder is set first, so a recycled row does not show the previous
			// product's picture while the new one loads.
			clearBackground(viewHolder.leftProductImage);
			String imageUrl = Utils.LoadImgHaveHead(itemProduct.image, Utils.getWindowWidth(mContext),
					Utils.getWindowWidth(mContext), 80);
			ImageLoader.getInstance().displayImage(imageUrl, viewHolder.leftProductImage);
			// The tag is the product code as a String, which onClick casts back and passes on as
			// the detail page parameter.
			viewHolder.leftProductImage.setTag(itemProduct.code);
			viewHolder.leftProductImage.setOnClickListener(this);
			viewHolder.name.setText(itemProduct.name);
			viewHolder.price.setText(mContext.getResources().getString(R.string.price_yuan)+itemProduct.price);
			// A null codeOther marks the unpaired last row built by setMallProducts.
			if(itemProduct.codeOther != null){
				clearBackground(viewHolder.rightProductImage);
				viewHolder.nameOther.setText(itemProduct.nameOther);
				viewHolder.priceOther.setText(mContext.getResources().getString(R.string.price_yuan) + itemProduct.priceOther);
				String imageOtherUrl = Utils.LoadImgHaveHead(itemProduct.imageOther, Utils.getWindowWidth(mContext),
						Utils.getWindowWidth(mContext), 80);
				ImageLoader.getInstance().displayImage(imageOtherUrl, viewHolder.rightProductImage);
				viewHolder.rightProductImage.setTag(itemProduct.codeOther);
				viewHolder.rightProductImage.setOnClickListener(this);
			} else {
				// a recycled row must not keep the right product of the row it showed before
				viewHolder.rightProductImage.setImageDrawable(null);
				viewHolder.rightProductImage.setOnClickListener(null);
				viewHolder.nameOther.setText("");
				viewHolder.priceOther.setText("");
			}
			break;
		case TYPE_PRODUCTS_TITLE:
			// The title row has no data to bind; only the inflated layout is returned.
			convertView = View.inflate(mContext, R.layout.mall_product_title, null);
			break;
		case TYPE_UNKNOWN:
			// a module of an unknown type is shown as an empty row
			if (convertView == null) {
				convertView = new View(mContext);
			}
			break;
		}
		return convertView;
	}
	
	/**
	 * j selects the slot: 0 is left, 1 is middle and 2 is right. Any other j builds the URL but
	 * changes no view.
	 */
	private void displayImageAsThree(ViewHolder view, int j, MallMiddleData.MallItemListDetail itemDetail){
		String imageUrl = Utils.LoadImgHaveHead(itemDetail.imgUrl, Utils.getWindowWidth(mContext),
				Utils.getWindowWidth(mContext), 80);
		switch (j) {
		case 0:
			clearBackground(view.leftImage);
			view.leftImage.setTag(itemDetail);
			view.leftImage.setOnClickListener(this);
			mBitmapUtils.display(view.leftImage, imageUrl);
			break;
		case 1:
			clearBackground(view.middleImage);
			view.middleImage.setTag(itemDetail);
			view.middleImage.setOnClickListener(this);
			mBitmapUtils.display(view.middleImage, imageUrl);
			break;
		case 2:
			clearBackground(view.rightImage);
			view.rightImage.setTag(itemDetail);
			view.rightImage.setOnClickListener(this);
			mBitmapUtils.display(view.rightImage, imageUrl);
			break;
		}
	}
	
	/**
	 * Same scheme as displayImageAsThree, with slots 0 to 4 mapped to first through five.
	 */
	private void displayImageFive(ViewHolder view, int j, MallMiddleData.MallItemListDetail itemDetail){
		String imageUrl = Utils.LoadImgHaveHead(itemDetail.imgUrl, Utils.getWindowWidth(mContext),
				Utils.getWindowWidth(mContext), 80);
		switch (j) {
		case 0:
			clearBackground(view.firstImage);
			mBitmapUtils.display(view.firstImage, imageUrl);
			view.firstImage.setTag(itemDetail);
			view.firstImage.setOnClickListener(this);
			break;
		case 1:
			clearBackground(view.secondImage);
			mBitmapUtils.display(view.secondImage, imageUrl);
			view.secondImage.setTag(itemDetail);
			view.secondImage.setOnClickListener(this);
			break;
		case 2:
			clearBackground(view.threeImage);
			mBitmapUtils.display(view.threeImage, imageUrl);
			view.threeImage.setTag(itemDetail);
			view.threeImage.setOnClickListener(this);
			break;
		case 3:
			clearBackground(view.fourImage);
			mBitmapUtils.display(view.fourImage, imageUrl);
			view.fourImage.setTag(itemDetail);
			view.fourImage.setOnClickListener(this);
			break;
		case 4:
			clearBackground(view.fiveImage);
			mBitmapUtils.display(view.fiveImage, imageUrl);
			view.fiveImage.setTag(itemDetail);
			view.fiveImage.setOnClickListener(this);
			break;
		}
	}
	
	/**
	 * Despite its name, this sets the image content, not the background, to the no_pic drawable.
	 */
	private void clearBackground(ImageView imageView){
		imageView.setImageResource(R.drawable.no_pic);
	}
	
	/**
	 * Shared by all row types; in each holder, only the fields for the layout it was built with
	 * are set, and the rest stay null.
	 */
	private static class ViewHolder {
		TextView title;
		ImageView leftImage;
		ImageView middleImage;
		ImageView rightImage;
		TextView titleMore;
		TextView titleFive;
		ImageView firstImage;
		ImageView secondImage;
		ImageView threeImage;
		ImageView fourImage;
		ImageView fiveImage;
		TextView titleFiveMore;
		ImageView leftProductImage;
		ImageView rightProductImage;
		TextView name;
		TextView price;
		TextView nameOther;
		TextView priceOther;
		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.banner:
			MallMiddleData.MallDataItem itemBanner = (MallMiddleData.MallDataItem)view.getTag();
			switchToActivity(itemBanner.hrefType, itemBanner.hrefValue);
			break;
		case R.id.leftImage:
		case R.id.middleImage:
		case R.id.rightImage:
		case R.id.firstImage:
		case R.id.secondImage:
		case R.id.threeImage:
		case R.id.fourImage:
		case R.id.fiveImage:
			MallMiddleData.MallItemListDetail listItemDetail = (MallMiddleData.MallItemListDetail)view.getTag();
			switchToActivity(listItemDetail.hrefType, listItemDetail.hrefValue);
			break;
		case R.id.left_product:
		case R.id.right_product:
			// The product code travels to CommodityDetailActivity under the extra key
			// "BUNDLE_KEY_PARAM".
			Intent intent = new Intent(mContext, CommodityDetailActivity.class);
			String mCode = (String) view.getTag();
			intent.putExtra("BUNDLE_KEY_PARAM", mCode);
			mContext.startActivity(intent);
			
			break;
		}
	}
	
	private void switchToActivity(String hrefType, String hrefValue){
		CsmallUtils.switchOtherActivity(mContext, hrefType, hrefValue);
	}
	
}
