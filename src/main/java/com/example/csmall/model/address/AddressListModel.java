/*
 * Reply listing the user's delivery addresses, with each AddressInfo made Parcelable so one entry
 * can be passed between screens. writeToParcel and the Parcel constructor must keep the same field
 * order, five strings and then index; a field added to one and not the other shifts every later
 * read.
 */
package com.example.csmall.model.address;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.csmall.model.BaseModel;

import java.util.List;

/**
 * 收货地址列表（UrlHelper.sAddressList）
 */
public class AddressListModel extends BaseModel {
    public List<AddressInfo> data;

    public static class AddressInfo implements Parcelable {
        public String consignee;//收件人
        public String mobile;//收件人电话
        public String area;//所属地区
        public String address;//详细地址
        public String isDefault;//"1" 默认地址，"0" 不是
        /**
         * 在列表中的位置，从1开始，由客户端设置（修改、删除地址时使用）
         */
        public int index;

        public AddressInfo() {
        }

        /**
         * Reads in exactly the order writeToParcel writes.
         */
        protected AddressInfo(Parcel in) {
            consignee = in.readString();
            mobile = in.readString();
            area = in.readString();
            address = in.readString();
            isDefault = in.readString();
            index = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(consignee);
            dest.writeString(mobile);
            dest.writeString(area);
            dest.writeString(address);
            dest.writeString(isDefault);
            dest.writeInt(index);
        }

        @Override
        public int describeContents() {
            // Zero because no field holds a file descriptor.
            return 0;
        }

        public static final Creator<AddressInfo> CREATOR = new Creator<AddressInfo>() {
            @Override
            public AddressInfo createFromParcel(Parcel in) {
                return new AddressInfo(in);
            }

            @Override
            public AddressInfo[] newArray(int size) {
                return new AddressInfo[size];
            }
        };
    }
}
