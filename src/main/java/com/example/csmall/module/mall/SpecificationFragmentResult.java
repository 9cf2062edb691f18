/*
 * Holds a specification choice as string key/value pairs plus a quantity and an id. To travel in a
 * Parcel, the map is flattened into two parallel string lists. Both lists are filled in one pass
 * over the entries, so index i of the key list always pairs with index i of the value list.
 */
package com.example.csmall.module.mall;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 规格弹出框的选择结果，规格以键值对保存
 */
public class SpecificationFragmentResult implements Parcelable {

    public Map<String, String> mMap;
    public int quality;             //数量
    public String specificationId;  //ID

    public SpecificationFragmentResult() {
        // A new result starts at quantity 1 with an empty map.
        quality = 1;
        mMap = new HashMap<String, String>();
    }

    protected SpecificationFragmentResult(Parcel in) {
        List<String> keyList = in.createStringArrayList();
        List<String> values = in.createStringArrayList();
        quality = in.readInt();
        specificationId = in.readString();

        mMap = new HashMap<String, String>();
        // Rebuilds the map by pairing the two lists index by index; an empty map on the writing
        // side gives empty lists and so an empty map here.
        for (int index = 0; index < keyList.size(); index++) {
            mMap.put(keyList.get(index), values.get(index));
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        List<String> keyList = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        // Entries come out in HashMap order, which is arbitrary, but each key and its value are
        // appended together, so the pairing survives.
        Iterator iter = mMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            keyList.add((String) entry.getKey());
            values.add((String) entry.getValue());
        }

        dest.writeStringList(keyList);
        dest.writeStringList(values);
        dest.writeInt(quality);
        dest.writeString(specificationId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpecificationFragmentResult> CREATOR = new Creator<SpecificationFragmentResult>() {
        @Override
        public SpecificationFragmentResult createFromParcel(Parcel in) {
            return new SpecificationFragmentResult(in);
        }

        @Override
        public SpecificationFragmentResult[] newArray(int size) {
            return new SpecificationFragmentResult[size];
        }
    };

}
