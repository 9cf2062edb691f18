/*
 * Models a commodity detail: Data holds the product fields, its Brand, CommodityParam pairs,
 * description image strings, ImageInfo rows and one Specification. Specification bundles the
 * option lists (SpecificationValue), ImageMap entries pairing an imgUrl with a values string, and
 * SpecificationStock entries. Every nested type except ImageInfo and Data implements Parcelable,
 * each reading its fields in the exact order it writes them, and Specification nests its lists
 * through the element types' CREATORs. ImageInfo is instead an ORMLite row, and SpecificationStock
 * also serves IStock.
 */
package com.example.csmall.model.mall;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.csmall.Util.PriceHelper;
import com.example.csmall.business.specification.IStock;
import com.example.csmall.model.BaseModel;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.util.List;

public class CommodityModel extends BaseModel{
    public Data data;

    /**
     * Row type for ORMLite: _id is generated by the database on insert, so new rows leave it
     * unset; imgUrl, idServer and codeServer are plain columns.
     */
    public static class ImageInfo {
        @DatabaseField(generatedId = true)
        public int _id;

        @DatabaseField
        public String imgUrl;

        @DatabaseField
        public String idServer;

        @DatabaseField
        public String codeServer;

        /**
         * Table name string kept next to the row fields.
         */
        public static final String TABLE_NAME = "ImageInfo";
    }

    /**
     * Parcel order is values, then imgUrl, the reverse of declaration order; the constructor and
     * writeToParcel must both keep it.
     */
    public static class ImageMap implements Parcelable{
        public String   imgUrl;
        public String   values;

        protected ImageMap(Parcel in) {
            values = in.readString();
            imgUrl = in.readString();
        }

        public static final Creator<ImageMap> CREATOR = new Creator<ImageMap>() {
            @Override
            public ImageMap createFromParcel(Parcel in) {
                return new ImageMap(in);
            }

            @Override
            public ImageMap[] newArray(int size) {
                return new ImageMap[size];
            }
        };

        /**
         * 0 means the parcel holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(values);
            parcel.writeString(imgUrl);
        }
    }

    /**
     * Name and value pair, parceled name first, then value.
     */
    public static class CommodityParam implements Parcelable{
        public String    name;
        public String    value;
        protected CommodityParam(Parcel in) {
            name = in.readString();
            value = in.readString();
        }

        public static final Creator<CommodityParam> CREATOR = new Creator<CommodityParam>() {
            @Override
            public CommodityParam createFromParcel(Parcel in) {
                return new CommodityParam(in);
            }

            @Override
            public CommodityParam[] newArray(int size) {
                return new CommodityParam[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(name);
            parcel.writeString(value);
        }
    }
    /**
     * Parcel order is id, values, stock, price, marketPrice, originalPrice; stock travels as an
     * int, so both sides need readInt and writeInt.
     */
    public static class SpecificationStock implements Parcelable,IStock{
        public String    id;
        public List<String>  values;
        public int       stock;
        /**
         * The serialized key default is a Java keyword, so Gson maps it onto isDefault through
         * this annotation.
         */
        @SerializedName("default")
        public boolean   isDefault;
        public String    price;
        public String    marketPrice;
        public String    originalPrice;
        /**
         * Must read in writeToParcel's order; swapping two readString calls would silently swap
         * the price fields.
         */
        protected SpecificationStock(Parcel in) {
            id = in.readString();
            values = in.createStringArrayList();
            stock = in.readInt();
            price = in.readString();
            marketPrice = in.readString();
            originalPrice = in.readString();
        }

        /**
         * Android uses CREATOR to rebuild instances and arrays; it can reach the protected
         * constructor because both sit in this class.
         */
        public static final Creator<SpecificationStock> CREATOR = new Creator<SpecificationStock>() {
            @Override
            public SpecificationStock createFromParcel(Parcel in) {
                return new SpecificationStock(in);
            }

            @Override
            public SpecificationStock[] newArray(int size) {
                return new SpecificationStock[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(id);
            parcel.writeStringList(values);
            parcel.writeInt(stock);
            parcel.writeString(price);
            parcel.writeString(marketPrice);
            parcel.writeString(originalPrice);
        }

        /**
         * Hands back the values list itself, not a copy.
         */
        @Override
        public List<String> getValues() {
            return values;
        }

        /**
         * Returns the int stock as it is, with no parsing, unlike StockInfo in DiamondModel.
         */
        @Override
        public int getStock() {
            return stock;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getPrice() {
            return price;
        }

        /**
         * Prefers originalPrice when PriceHelper.checkPrice accepts it; otherwise falls back to
         * price.
         */
        @Override
        public String getPriceFalse() {
            return PriceHelper.checkPrice(originalPrice)?originalPrice:price;
        }
    }
    /**
     * Each list is written with writeTypedList and rebuilt with createTypedArrayList through its
     * element's CREATOR, in the order value, image, stock; a null list comes back as null.
     */
    public static class Specification implements Parcelable{
        public List<SpecificationValue>  value;
        public List<ImageMap>            image;
        public List<SpecificationStock>  stock;

        protected Specification(Parcel in) {
            value = in.createTypedArrayList(SpecificationValue.CREATOR);
            image = in.createTypedArrayList(ImageMap.CREATOR);
            stock = in.createTypedArrayList(SpecificationStock.CREATOR);
        }

        public static final Creator<Specification> CREATOR = new Creator<Specification>() {
            @Override
            public Specification createFromParcel(Parcel in) {
                return new Specification(in);
            }

            @Override
            public Specification[] newArray(int size) {
                return new Specification[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeTypedList(value);
            parcel.writeTypedList(image);
            parcel.writeTypedList(stock);
        }
    }

    /**
     * One option dimension: a display name, a key and its allowed values, parceled in that order.
     */
    public static class SpecificationValue implements Parcelable{
        public String    name;
        public String    key;
        public List<String>  values;

        protected SpecificationValue(Parcel in) {
            name = in.readString();
            key = in.readString();
            values = in.createStringArrayList();
        }

        public static final Creator<SpecificationValue> CREATOR = new Creator<SpecificationValue>() {
            @Override
            public SpecificationValue createFromParcel(Parcel in) {
                return new SpecificationValue(in);
            }

            @Override
            public SpecificationValue[] newArray(int size) {
                return new SpecificationValue[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * values goes through writeStringList, matched by createStringArrayList on read.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(name);
            parcel.writeString(key);
            parcel.writeStringList(values);
        }
    }

    /**
     * Parcel order is id, code, name, logo.
     */
    public static class Brand implements Parcelable{
        public String    id;
        public String    code;
        public String    name;
        public String   logo;

        protected Brand(Parcel in) {
            id = in.readString();
            code = in.readString();
            name = in.readString();
            logo = in.readString();
        }

        public static final Creator<Brand> CREATOR = new Creator<Brand>() {
            @Override
            public Brand createFromParcel(Parcel in) {
                return new Brand(in);
            }

            @Override
            public Brand[] newArray(int size) {
                return new Brand[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(id);
            parcel.writeString(code);
            parcel.writeString(name);
            parcel.writeString(logo);
        }
    }

    /**
     * stock and lowestStock are strings here, while commentCount is an int; images holds ImageInfo
     * rows, which are not Parcelable.
     */
    public static class Data{
        public String id;
        public String code;
        public String name;
        public String price;
        public String marketPrice;
        public String stock;
        /**        库存最少的商品        **/
        public String lowestStock;
        public Brand  brand;
        /** 商品参数 */
        public List<CommodityParam>     extend;
        /**
         * descImages is a list of strings, separate from the ImageInfo images list.
         */
        public List<String> descImages;

        public int       commentCount;
        public List<ImageInfo> images;
        public Specification   specification;
    }

}
