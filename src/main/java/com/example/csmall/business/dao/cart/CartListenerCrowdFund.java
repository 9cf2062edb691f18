/*
 * Parses crowdfunding and diamond cart-list replies into CartListModelCrowdFund and hands the data
 * part to the listener, which is held weakly in a field inherited from DataCallBack.
 */
package com.example.csmall.business.dao.cart;

import com.example.csmall.LogHelper;
import com.example.csmall.business.dao.DataCallBack;
import com.example.csmall.business.dao.ListenerHelper;
import com.example.csmall.model.cart.CartListModelCrowdFund;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.ref.WeakReference;

public class CartListenerCrowdFund extends DataCallBack {

    private static final String TAG = "CartListenerCrowdFund";


    public CartListenerCrowdFund(WeakReference wrListener) {
        super(wrListener);
    }


    @Override
    public void onDataSucess(String data) {
        Gson gson = new Gson();

        try {
            // A body that Gson rejects goes to the inherited onFailure with a null exception and
            // the message "后台代码逻辑错误".
            CartListModelCrowdFund model = gson.fromJson(data, CartListModelCrowdFund.class);
            ListenerHelper.returnSuccess(wrListener, model.data, false);
        } catch (JsonSyntaxException e) {
            LogHelper.e(TAG, e);
            onFailure(null, "后台代码逻辑错误");
        }
    }

}
