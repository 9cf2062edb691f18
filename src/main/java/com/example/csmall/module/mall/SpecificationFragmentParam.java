/*
 * Carries the inputs for the specification popup between Android components as a Parcelable. It
 * holds a mode flag, the product name, price, code and id, and a previous selection result. It
 * also holds either a commodity specification or diamond stock and spec-config lists. getSpecData
 * picks which of these two sources to build SpecificationData from. The Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them.
 */
package com.example.csmall.module.mall;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.csmall.business.specification.SpecificationData;
import com.example.csmall.model.diamond.DiamondModel;
import com.example.csmall.model.mall.CommodityModel;

import java.util.List;

/**
 * 规格弹出框的参数
 * 设置了 CommodityModel.Specification 时使用它，否则使用钻石的库存和规格配置
 */
public class SpecificationFragmentParam implements Parcelable {

    /**
     * Values for mMode; the class itself only stores and parcels the chosen one.
     */
    public static final int BUNDLE_VALUE_MODE_CHOOSE = 1;
    public static final int BUNDLE_VALUE_MODE_PURCHASSE = 2;
    public static final int BUNDLE_VALUE_MODE_TO_CART = 3;
    public static final int BUNDLE_VALUE_MODE_FROM_CART = 4;


    public int mMode;
    public CommodityModel.Specification mSpecification;
    public List<DiamondModel.StockInfo> stockList;
    public List<DiamondModel.SpecConfig> specConfig;
    public String mName;
    public String mPrice;
    public SpecificationFragmentResult mResult;
    public String mCode;
    public String mId;

    public SpecificationFragmentParam() {
    }

    /**
     * A non-null mSpecification wins; otherwise the two diamond lists are used, even when they are
     * null or empty.
     */
    public SpecificationData getSpecData() {

        return mSpecification == null ? new SpecificationData(stockList, specConfig)
                : new SpecificationData(mSpecification);
    }


    /**
     * Reads must mirror writeToParcel field for field; adding or moving a field on one side only
     * shifts every later value, e.g. mName would receive what was written as mPrice.
     */
    protected SpecificationFragmentParam(Parcel in) {
        mMode = in.readInt();
        mSpecification = in.readParcelable(CommodityModel.Specification.class.getClassLoader());
        stockList = in.createTypedArrayList(DiamondModel.StockInfo.CREATOR);
        specConfig = in.createTypedArrayList(DiamondModel.SpecConfig.CREATOR);
        mName = in.readString();
        mPrice = in.readString();
        mResult = in.readParcelable(SpecificationFragmentResult.class.getClassLoader());
        mCode = in.readString();
        mId = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMode);
        dest.writeParcelable(mSpecification, flags);
        dest.writeTypedList(stockList);
        dest.writeTypedList(specConfig);
        dest.writeString(mName);
        dest.writeString(mPrice);
        dest.writeParcelable(mResult, flags);
        dest.writeString(mCode);
        dest.writeString(mId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Parcel and Bundle code rebuild instances through the protected constructor.
     */
    public static final Creator<SpecificationFragmentParam> CREATOR = new Creator<SpecificationFragmentParam>() {
        @Override
        public SpecificationFragmentParam createFromParcel(Parcel in) {
            return new SpecificationFragmentParam(in);
        }

        @Override
        public SpecificationFragmentParam[] newArray(int size) {
            return new SpecificationFragmentParam[size];
        }
    };
}
