/*
 * Sends the app's cart and order requests through HttpHelper and turns each reply into a listener
 * callback. The static methods build either form fields or a UTF-8 JSON body. The reply then goes
 * to an anonymous callback or a CartListener, which checks it with
 * FunctionUtil.cheakIsOperaSuccess before parsing it with Gson. Listeners are held through
 * WeakReference and reached only via ListenerHelper or AsyncListenerHelper, and every failure is
 * reported with code 0. The add-to-cart callbacks and CartListener also pass each parsed
 * CartListModel to onCartResult, which forwards any token it carries to LoginManager.
 */
package com.example.csmall.business.dao.cart;

import android.text.TextUtils;
import android.util.Log;

import com.example.csmall.LogHelper;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.dao.ListenerHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.business.specification.SpecificationHelper;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.component.AsyncListenerHelper;
import com.example.csmall.component.ReportManager;
import com.example.csmall.model.cart.CartListModel;
import com.example.csmall.model.cart.CartResult;
import com.example.csmall.model.cart.CartResultCrowdFund;
import com.example.csmall.model.cart.CommitOrderParam;
import com.example.csmall.model.cart.CommitOrderResult;
import com.example.csmall.model.cart.SyncCartParamItem;
import com.example.csmall.model.mall.CommodityModel;
import com.example.csmall.module.mall.SpecificationFragmentResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.nio.charset.UnsupportedCharsetException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class CartHelper {

    private static final String TAG = "CartHelper";

    /**
     * Updates the count of one cart item. An empty id or a count of zero or less fails with code 0
     * before any request is made. Otherwise the id is appended to sCartItemNumber: id "42" with
     * count 3 posts count=3 to sCartItemNumber + "42". The reply is handled by CartListener.
     */
    public static void syncCart(String id, int count, WeakReference<DataListener<CartResult>> wrListener) {
        if (TextUtils.isEmpty(id) || count <= 0) {
            ListenerHelper.returnFailure(wrListener, 0, "TextUtils.isEmpty(id) || count <= 0");
            LogHelper.e(TAG, "TextUtils.isEmpty(id) || count <= 0");
            return;
        }

        String url = UrlHelper.sCartItemNumber + id;

        RequestParams params = new RequestParams();
        params.addBodyParameter("count", String.valueOf(count));

        HttpHelper.post(url, params, new CartListener(wrListener));
    }

    //同步购物车
    public static void syncCart(List<SyncCartParamItem> list, WeakReference<DataListener<CartResult>> wrListener) {

        // Serializes the whole list as a JSON array and sends it with PUT to sToCart, the same URL
        // that toCart uses with POST. The reply is handled by CartListener, as in the single-item
        // overload.
        Gson gson = new Gson();
        String sParam = gson.toJson(list);
        String url = UrlHelper.sToCart;
        LogHelper.d(TAG, "sParam:" + sParam);

        try {
            StringEntity stringEntity = new StringEntity(sParam, "utf-8");
            HttpHelper.put(url, stringEntity, new CartListener(wrListener));
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both the diamond and the crowdfunding list GETs are parsed by CartListenerCrowdFund into
     * CartResultCrowdFund, while getCartList below uses CartListener and CartResult.
     */
    public static void getCartListDiamond(WeakReference<DataListener<CartResultCrowdFund>> wrlistener) {
        HttpHelper.get(UrlHelper.sCartListDiamond, new CartListenerCrowdFund(wrlistener));
    }

    public static void getCartListCrowdFund(WeakReference<DataListener<CartResultCrowdFund>> wrlistener) {
        HttpHelper.get(UrlHelper.sCartListCrowdFund, new CartListenerCrowdFund(wrlistener));
    }


    public static void getCartList(WeakReference<DataListener<CartResult>> wrlistener) {
        HttpHelper.get(UrlHelper.sCartList, new CartListener(wrlistener));
    }

    /**
     * The three public commit methods differ only in the endpoint they pass to commitOrder(url,
     * ...), which does all the work.
     */
    public static void commitDiamond(CommitOrderParam param, WeakReference<DataListener<CommitOrderResult.Data>> wrListener) {
        commitOrder(UrlHelper.sCommitDiamond, param, wrListener);
    }

    public static void commitCrowdFund(CommitOrderParam param, WeakReference<DataListener<CommitOrderResult.Data>> wrListener) {
        commitOrder(UrlHelper.sCommitCrowdFund, param, wrListener);
    }


    public static void commitOrder(CommitOrderParam param, WeakReference<DataListener<CommitOrderResult.Data>> wrListener) {
        commitOrder(UrlHelper.sCommitOrder, param, wrListener);
    }

    /**
     * A null param fails with code 0 and nothing is sent. Otherwise the whole param is serialized
     * to JSON and posted as a UTF-8 body to url. When the reply passes the check, it is parsed as
     * CommitOrderResult and only its data field reaches the listener.
     */
    public static void commitOrder(String url, CommitOrderParam param, final WeakReference<DataListener<CommitOrderResult.Data>> wrListener) {
        if (param == null) {
            ListenerHelper.returnFailure(wrListener, 0, "param == null");
            return;
        }

        Gson gson = new Gson();
        String sParam = gson.toJson(param);

        try {
            StringEntity stringEntity = new StringEntity(sParam, "utf-8");

            // wrListener is declared final so this anonymous callback can read it when the reply
            // arrives.
            HttpHelper.post(url, stringEntity, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    //返回的数据
                    Log.d(TAG, "responseInfo.result:" + responseInfo.result);

                    // A reply the check rejects is routed through onFailure with no exception, so the
                    // listener gets the server's message instead of the network error's.
                    if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                        Gson gson = new Gson();
                        CommitOrderResult model = gson.fromJson(responseInfo.result, CommitOrderResult.class);
                        ListenerHelper.returnSuccess(wrListener, model.data, false);
                    } else {
                        onFailure(null, "后台代码逻辑错误");
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    LogHelper.e(TAG, s, e);
                    ListenerHelper.returnFailure(wrListener, 0, e == null ? s : "网络层错误");
                }
            });
        } catch (UnsupportedCharsetException e) {
            LogHelper.e(TAG, e);
        }
    }


    /**
     * Converts the chosen specification and the SpecificationFragmentResult into a ToCartParam via
     * SpecificationHelper, then adds it with toCart(param, ...).
     */
    public static void toCart(CommodityModel.Specification sp, SpecificationFragmentResult result, WeakReference<AsyncListener> wrListener) {
        ToCartParam param = SpecificationHelper.convert(sp, result);
        toCart(param, wrListener);
    }

    /**
     * Follows the same path as toCart(sp, result), except that direct is set to the text "true"
     * (String.valueOf(true)) before posting, so the sToCart request carries direct=true.
     */
    public static void purchaseDirectly(CommodityModel.Specification sp, SpecificationFragmentResult result, WeakReference<AsyncListener> wrListener) {
        ToCartParam param = SpecificationHelper.convert(sp, result);
        param.direct = String.valueOf(true);
        toCart(param, wrListener);
    }

    /**
     * Posts a JSON object that maps each id to 1 in the form field list. For example, diamondId
     * "d1" with ringId "r1" gives {"d1":1, "r1":1}, and an empty or null ringId gives {"d1":1}.
     * The ids are placed into the text exactly as given.
     */
    public static void toCartDiamond(String diamondId, String ringId, WeakReference<AsyncListener> wrListener) {

        String entity;
        if (TextUtils.isEmpty(ringId)){
            entity = String.format("{\"%s\":1}", diamondId);
        }else {
            entity = String.format("{\"%s\":1, \"%s\":1}", diamondId, ringId);
        }
        LogHelper.e(TAG, "entity:" + entity);

        RequestParams params = new RequestParams();
        params.addBodyParameter("list", entity);

        HttpHelper.post(UrlHelper.sToCartDiamondRing, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogHelper.i(TAG, "onSuccess");

                if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                    // The listener is told of success before the body is parsed, so onCartResult's
                    // token handling runs after the caller already has its callback.
                    AsyncListenerHelper.returnSuccess(wrListener);


                    Gson gson = new Gson();
                    CartListModel model = gson.fromJson(responseInfo.result, CartListModel.class);

                    onCartResult(model);

                } else {
                    onFailure(null, "逻辑错误:" + responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                AsyncListenerHelper.returnFailure(wrListener, 0, msg);
            }
        });
    }

    /**
     * Posts the spec fields of a ToCartParamCrowdFund to sToCartDiamond; unlike toCartCrowdFund,
     * it leaves cfId out of the form.
     */
    public static void toCartDiamond(ToCartParamCrowdFund param, WeakReference<AsyncListener> wrListener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("specId", param.specId);
        params.addBodyParameter("count", String.valueOf(param.count));
        params.addBodyParameter("desc", param.desc);
        params.addBodyParameter("direct", param.direct);

        HttpHelper.post(UrlHelper.sToCartDiamond, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogHelper.i(TAG, "onSuccess");

                if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                    AsyncListenerHelper.returnSuccess(wrListener);


                    Gson gson = new Gson();
                    CartListModel model = gson.fromJson(responseInfo.result, CartListModel.class);

                    onCartResult(model);

                } else {
                    onFailure(null, "逻辑错误:" + responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                AsyncListenerHelper.returnFailure(wrListener, 0, msg);
            }
        });
    }

    /**
     * Posts the same fields as toCart plus cfId to sToCartCrowdFund; the reply is handled just as
     * in toCartDiamond.
     */
    public static void toCartCrowdFund(ToCartParamCrowdFund param, WeakReference<AsyncListener> wrListener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("cfId", param.cfId);
        params.addBodyParameter("specId", param.specId);
        params.addBodyParameter("count", String.valueOf(param.count));
        params.addBodyParameter("desc", param.desc);
        params.addBodyParameter("direct", param.direct);

        HttpHelper.post(UrlHelper.sToCartCrowdFund, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogHelper.i(TAG, "onSuccess");

                if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                    AsyncListenerHelper.returnSuccess(wrListener);

                    Gson gson = new Gson();
                    CartListModel model = gson.fromJson(responseInfo.result, CartListModel.class);

                    onCartResult(model);

                } else {
                    onFailure(null, "逻辑错误:" + responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                AsyncListenerHelper.returnFailure(wrListener, 0, msg);
            }
        });
    }

    /**
     * A null param fails with code 0 before any request. Each ToCartParam field becomes a form
     * field, with count sent as decimal text, so a fresh param with only specId set posts count=1.
     */
    public static void toCart(final ToCartParam param, WeakReference<AsyncListener> wrListener) {

        if (param == null) {
            AsyncListenerHelper.returnFailure(wrListener, 0, "param == null");
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("specId", param.specId);
        params.addBodyParameter("count", String.valueOf(param.count));
        params.addBodyParameter("desc", param.desc);
        params.addBodyParameter("direct", param.direct);

        HttpHelper.post(UrlHelper.sToCart, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogHelper.i(TAG, "onSuccess");

                if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                    AsyncListenerHelper.returnSuccess(wrListener);



                    Gson gson = new Gson();
                    CartListModel model = gson.fromJson(responseInfo.result, CartListModel.class);

                    onCartResult(model);

                } else {
                    // A rejected reply first fails the listener with "逻辑错误:" followed by the raw
                    // body. It is then reported to ReportManager as specId:body, for example
                    // "s1:{...}", which pairs the spec with the server's answer.
                    onFailure(null, "逻辑错误:" + responseInfo.result);
                    ReportManager.getInstance().reportFail("CartHelper", param.specId + ":" + responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Calls routed here from onSuccess carry no HttpException, so the exception code
                // is logged only when an error exists. Either way the listener gets msg unchanged,
                // whereas CartListener replaces network messages.
                if (error == null) {
                    LogHelper.e(TAG, msg + " ,code:", error);
                } else {
                    LogHelper.e(TAG, msg + " ,code:" + error.getExceptionCode(), error);
                }

                AsyncListenerHelper.returnFailure(wrListener, 0, msg);
            }
        });
    }


    /**
     * Called by the add-to-cart callbacks and by CartListener after an accepted reply. A null
     * model or an empty token does nothing; otherwise the token is handed to
     * LoginManager.onLoginFalse.
     */
    private static void onCartResult(CartListModel model) {
        if (model != null && !TextUtils.isEmpty(model.token)) {
            LoginManager.getInstance().onLoginFalse(model.token);
        }
    }


    /**
     * Shared callback for cart requests whose reply is a CartListModel. It keeps only a weak
     * reference to the listener, so a pending request does not keep the caller reachable.
     */
    private static class CartListener extends RequestCallBack<String> {
        private final WeakReference<DataListener<CartResult>> wrListener;

        public CartListener(WeakReference<DataListener<CartResult>> wrListener) {
            this.wrListener = wrListener;
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // A reply that fails the check and a body Gson cannot parse both end in onFailure with
            // a null exception, so in either case the listener sees "后台代码逻辑错误".
            if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                Gson gson = new Gson();

                try {
                    CartListModel model = gson.fromJson(responseInfo.result, CartListModel.class);
                    // The listener receives the data part before the model's token is passed to
                    // onCartResult.
                    ListenerHelper.returnSuccess(wrListener, model.data, false);
                    onCartResult(model);
                } catch (JsonSyntaxException e) {
                    LogHelper.e(TAG, e);
                    onFailure(null, "后台代码逻辑错误");
                }
            } else {
                onFailure(null, "后台代码逻辑错误");
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            // Server-side failures routed here from onSuccess keep their message; the others
            // reach the listener as "网络层错误".
            ListenerHelper.returnFailure(wrListener, 0, e == null ? s : "网络层错误");
        }
    }
}
