/*
 * Carries a commodity's extended parameters, description image URLs, brand and code as a
 * Parcelable, for example inside a fragment's arguments bundle.
 */
package com.example.csmall.module.mall;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.csmall.model.mall.CommodityModel;

import java.util.List;

public class CommodityDetailParam implements Parcelable {
	public List<CommodityModel.CommodityParam> extend;
	public List<String> descImages;
	public CommodityModel.Brand brand;
	public String code;

	public CommodityDetailParam() {

	}

	/**
	 * Reads fields in the same order writeToParcel writes them: extend, descImages, brand, code;
	 * reordering only one side would misread the parcel.
	 */
	protected CommodityDetailParam(Parcel in) {
		extend = in.createTypedArrayList(CommodityModel.CommodityParam.CREATOR);
		descImages = in.createStringArrayList();
		brand = in.readParcelable(CommodityModel.Brand.class.getClassLoader());
		code = in.readString();
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(extend);
		dest.writeStringList(descImages);
		dest.writeParcelable(brand, flags);
		dest.writeString(code);
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<CommodityDetailParam> CREATOR =
			new Parcelable.Creator<CommodityDetailParam>() {
		@Override
		public CommodityDetailParam createFromParcel(Parcel in) {
			return new CommodityDetailParam(in);
		}

		@Override
		public CommodityDetailParam[] newArray(int size) {
			return new CommodityDetailParam[size];
		}
	};
}
