/*
 * Looks up the stock entry for a product specification and builds a cart parameter from a user's
 * pick. A stock can be found by id in a diamond stock list or a commodity specification, or by
 * matching the user's chosen attribute values against each stock. All methods are static and keep
 * no state. Each lookup returns the first hit, and null or missing input is logged and gives null.
 */
package com.example.csmall.business.specification;

import android.text.TextUtils;

import com.example.csmall.LogHelper;
import com.example.csmall.business.dao.cart.ToCartParam;
import com.example.csmall.model.diamond.DiamondModel;
import com.example.csmall.model.mall.CommodityModel;
import com.example.csmall.module.mall.SpecificationFragmentResult;

import java.util.Iterator;
import java.util.List;

public class SpecificationHelper {
    private static final String TAG = "SpecificationHelper";

    /**
     * Ids match exactly and case-sensitively; a null list, an empty id or no match gives null.
     */
    public static DiamondModel.StockInfo findStock(List<DiamondModel.StockInfo> stockList, String stockId) {
        if (stockList != null && !TextUtils.isEmpty(stockId)) {
            for (DiamondModel.StockInfo stockInfo : stockList) {
                if (stockId.equals(stockInfo.getId())) {
                    return stockInfo;
                }
            }
        }
        return null;
    }

    /**
     * Spec id and count both come from userResult; a null sp or userResult gives null.
     */
    public static ToCartParam convert(CommodityModel.Specification sp, SpecificationFragmentResult userResult) {
        if (sp == null || userResult == null) {
            LogHelper.e(TAG, "参数为空");
            return null;
        }

        ToCartParam toCartParam = new ToCartParam();
        toCartParam.specId = userResult.specificationId;
        toCartParam.count = userResult.quality;

        return toCartParam;
    }

    /**
     * Unlike findStock, ids compare ignoring case, so "ab12" finds a stock whose id is "AB12".
     */
    public static CommodityModel.SpecificationStock findSpecificationStock(CommodityModel.Specification sp, String stockId) {
        if (sp == null || stockId == null) {
            LogHelper.e(TAG, "sp == null || spId == null");
            return null;
        }

        for (CommodityModel.SpecificationStock c : sp.stock) {
            if (stockId.equalsIgnoreCase(c.id)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Returns the first stock that fits the user's choices. When nothing is chosen, or sp.value is
     * empty, that is simply the first stock.
     */
    public static CommodityModel.SpecificationStock findSpecificationStock(CommodityModel.Specification sp, SpecificationFragmentResult userResult) {
        if (sp == null || userResult == null || sp.stock == null) {
            LogHelper.e(TAG, "sp == null || result == null");
            return null;
        }

        for (CommodityModel.SpecificationStock c : sp.stock) {
            if (matchSpecificationSingle(c, sp, userResult)) {
                return c;
            }
        }
        return null;
    }


    /**
     * Position i of st.values holds this stock's value for the attribute whose key is
     * sp.value.get(i).key, and result.mMap maps that key to the user's choice. Example: keys
     * [color, size], stock values [c1, s2] and user map {color: C1}. Color matches ignoring case
     * and size is unchosen and skipped, so the result is true.
     */
    private static boolean matchSpecificationSingle(CommodityModel.SpecificationStock st, CommodityModel.Specification sp, SpecificationFragmentResult result) {
        if (st == null ||
                sp == null ||
                result == null ||
                sp.value == null ||
                st.values == null) {
            LogHelper.e(TAG, "st == null || sp == null || result == null || sp.value == null || st.values == null");
            return false;
        }
        for (int i = 0; i < sp.value.size(); i++) {
            String stockAttrId;
            // A stock with fewer values than sp has attributes cannot match, so it is rejected
            // instead of throwing.
            try {
                stockAttrId = st.values.get(i);
            } catch (IndexOutOfBoundsException e) {
                LogHelper.e(TAG, e);
                return false;
            }
            String size_cross_id = sp.value.get(i).key;

            String uiAttrId = result.mMap.get(size_cross_id);
            LogHelper.i(TAG, "userValue:" + uiAttrId + " ,stockValue:" + stockAttrId);
            // An attribute the user has not chosen matches any stock value.
            if (!TextUtils.isEmpty(uiAttrId)) {
                if (stockAttrId == null || uiAttrId == null) {
                    LogHelper.e(TAG, "stockValue == null || userValue == null");
                    return false;
                }

                if (!stockAttrId.equalsIgnoreCase(uiAttrId)) {
                    return false;
                }
            }
        }
        return true;
    }
}
