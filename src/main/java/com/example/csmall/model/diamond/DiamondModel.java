/*
 * Models a diamond product: Data carries the id, ringAttr strings, RingModel candidates and a
 * DiamondDetail. RingModel orders itself by numeric price, and StockList groups StockInfo entries
 * with a totalStock string. StockInfo and SpecConfig are Parcelable, each writing and reading its
 * fields in one fixed order. StockInfo also serves IStock by parsing its string stock and choosing
 * between originalPrice and price.
 */
package com.example.csmall.model.diamond;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.csmall.Util.PriceHelper;
import com.example.csmall.business.specification.IStock;
import com.example.csmall.component.ReportManager;
import com.example.csmall.model.BaseModel;

import java.util.List;
import java.util.Map;

public class DiamondModel extends BaseModel{
    public Data data;

    /**
     * data 部分的 内部类
     */
    public static class Data{
        public String id;
        public List<String> ringAttr;
        public List<RingModel> ringList;
        public DiamondDetail detail;
        
    }

    /**
     * ring 对象
     */
    public static class RingModel implements Comparable<RingModel>{
        /**
         * Sorts by numeric price, not text: prices "12.5" and "9" give 12.5 > 9 and a positive
         * result, where string order would put "12.5" first. A null or non-numeric price makes
         * Double.valueOf throw, so every ring in a sorted list needs a parseable price.
         */
        @Override
        public int compareTo(RingModel another){
            return Double.compare(Double.valueOf(price), Double.valueOf(another.price));
        }
        public String brandId;
        public String code;
        public String name;
        public String price;
        public String stock;
        public String specId;
        public String image;
        public List<SpecConfig> specConfig;
        public String id;
        public StockList stockList;
    }
    public static class StockList{
        public List<StockInfo> specTotalStock;
        public String totalStock;
    }
    /**
     * Parcel order is id, productId, specValue, price, marketPrice, stock, originalPrice; the
     * constructor and writeToParcel must keep the same sequence, or values shift into the wrong
     * fields.
     */
    public static class StockInfo implements Parcelable,IStock {
        public String id;
        public String productId;
        public List<String> specValue;
        public String price;
        public String marketPrice;
        public String stock;
        public String originalPrice;
        protected StockInfo(Parcel in) {
            id = in.readString();
            productId = in.readString();
            specValue = in.createStringArrayList();
            price = in.readString();
            marketPrice = in.readString();
            stock = in.readString();
            originalPrice = in.readString();
        }

        public static final Creator<StockInfo> CREATOR = new Creator<StockInfo>() {
            @Override
            public StockInfo createFromParcel(Parcel in) {
                return new StockInfo(in);
            }

            @Override
            public StockInfo[] newArray(int size) {
                return new StockInfo[size];
            }
        };

        /**
         * 0 means the parcel carries no file descriptors or other special objects.
         */
        @Override
        public int describeContents(){
            return 0 ;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(id);
            parcel.writeString(productId);
            parcel.writeStringList(specValue);
            parcel.writeString(price);
            parcel.writeString(marketPrice);
            parcel.writeString(stock);
            parcel.writeString(originalPrice);
        }

        @Override
        public List<String> getValues() {
            return specValue;
        }

        /**
         * Parses the string stock: "12" gives 12, while null, "" or "12.0" raise
         * NumberFormatException, which is reported with the raw value and turned into 0.
         */
        @Override
        public int getStock() {
            int num = 0;
            try {
              num = Integer.parseInt(stock);
            } catch (NumberFormatException nfe) {
                ReportManager.getInstance().reportException("diamond stock:"+stock,nfe);
            }
            return num;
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
         * Returns originalPrice when PriceHelper.checkPrice accepts it, otherwise falls back to
         * price.
         */
        @Override
        public String getPriceFalse() {
            return PriceHelper.checkPrice(originalPrice)?originalPrice:price;
        }
    }
    public static class SpecConfig implements Parcelable {
        //戒指配置列表信息用SpecConfig
        public String name;
        /**
         * Holds the enabled values as one unsplit string, not as a list.
         */
        public String enabledValueList;

        protected SpecConfig(Parcel in) {
            name = in.readString();
            enabledValueList = in.readString();
        }

        @Override
        public int describeContents(){
            return 0 ;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(name);
            parcel.writeString(enabledValueList);
        }

        public static final Creator<SpecConfig> CREATOR = new Creator<SpecConfig>() {
            @Override
            public SpecConfig createFromParcel(Parcel in) {
                return new SpecConfig(in);
            }

            @Override
            public SpecConfig[] newArray(int size) {
                return new SpecConfig[size];
            }
        };
    }
    public static class DiamondDetail{
        //返回的钻石参数数据是DiamondDetail
        public String id;
        public String name;
        public Map<String,String> attrList;
        public String price;
        public String code;
        public String image;
        public String marketPrice;
        public String specId;
        public String subscription;
        /**
         * stock is an int here, unlike the string stock fields of the other types.
         */
        public int stock;
    }
}
