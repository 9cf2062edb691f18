/*
 * Loads one page of home-screen items. With a connection it fetches the page from the server,
 * hands the parsed list to the listener at once and rewrites the local ORMLite table on a separate
 * thread. Without one it answers from that table, flagged as local. The table holds only the most
 * recently fetched page, because each write deletes every row before inserting the new list.
 * Network, data and database failures use ERROR_CODE_NET, ERROR_CODE_DATA and 0 respectively.
 */
package com.example.csmall.business.dao;

import com.example.csmall.LogHelper;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.NetHelper;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.component.ReportManager;
import com.example.csmall.component.db.CSMallDBHelper;
import com.example.csmall.model.HomeFragmentInfo;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

/**
 * HomeDataHelper
 */
public class HomeDataHelper {
    private final static String TAG = "HomeDataHelper";
    /**
     * Passed with the page number into the MallProduct format, e.g. page 3 formats with 3 and 10.
     */
    private static final int PAGE_SIZE = 10;
    //汇报管理
    private static final ReportManager sfReportManager = ReportManager.getInstance();

    /**
     * 获取首页数据 如果无网络，返回本地缓存数据库数据 有网络情况下返回服务器数据，并将数据缓存到本地数据库中
     *
     * @param page       请求页数
     * @param wrlistener
     */
    public static void getData(int page, WeakReference<DataListener<List<HomeFragmentInfo.data>>> wrlistener) {
        // Checked only at call time; if the connection drops during the request, it ends in
        // onFailure, not in the cache.
        if (NetHelper.isConnected()) {
            HttpHelper.send(HttpRequest.HttpMethod.GET, String.format(UrlHelper.MallProduct, page, PAGE_SIZE),
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            LogHelper.e(TAG, msg, error);
                            // Each network failure also sends a fixed report key and number to
                            // ReportManager.
                            sfReportManager.reportFail("NetHomeList", 1000);
                            ListenerHelper.returnFailure(wrlistener, DataListener.ERROR_CODE_NET, msg);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                                    Gson gson = new Gson();
                                    // Declared final so the caching thread below can read it.
                                    final HomeFragmentInfo productInfo = gson.fromJson(responseInfo.result, HomeFragmentInfo.class);
                                    //缓存到本地
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs off the callback thread, so the listener may
                                            // receive the data before the cache holds it.
                                            cacheData(productInfo.data);
                                        }
                                    }).start();
                                    //返回数据成功的回调
                                    ListenerHelper.returnSuccess(wrlistener, productInfo.data, false);
                                } else {
                                    // A reply rejected by the check is a data error, not a network
                                    // one.
                                    ListenerHelper.returnFailure(wrlistener, DataListener.ERROR_CODE_DATA, "数据失败");
                                }
                            } catch (Exception e) {
                                // Any exception while parsing, such as a Gson syntax error, gets
                                // the same ERROR_CODE_DATA result as a rejected reply.
                                ListenerHelper.returnFailure(wrlistener, DataListener.ERROR_CODE_DATA, "数据失败");
                                LogHelper.e(TAG, "", e);
                            }
                        }
                    });
        } else {
            // The local read is synchronous, so the listener can be called before getData returns.
            getLocalData(wrlistener);
        }
    }

    /**
     * 获取本地本地数据库缓存数据库数据 获取
     *
     * @param wrlistener
     */
    public static void getLocalData(WeakReference<DataListener<List<HomeFragmentInfo.data>>> wrlistener) {
        try {
            // Returns every cached row regardless of which page is asked for.
            List<HomeFragmentInfo.data> list = CSMallDBHelper.getHelper().getHomeDao().queryForAll();
            // A null result calls no listener at all; an empty list still counts as success.
            if (list != null) {
                ListenerHelper.returnSuccess(wrlistener, list, true);
            }
        } catch (SQLException e) {
            // Database errors use code 0 rather than one of the DataListener constants.
            ListenerHelper.returnFailure(wrlistener, 0, "缓存数据库查询出错");
            LogHelper.e(TAG, "", e);
        }
    }

    /**
     * 将网络返回数据进行缓存
     *
     * @param list
     */
    public static void cacheData(List<HomeFragmentInfo.data> list) {
        try {
            Dao<HomeFragmentInfo.data, Integer> simpleDao = CSMallDBHelper.getHelper().getHomeDao();
            //删除所有数据
            simpleDao.executeRaw(" delete from HomeImageInfo ; ");
            //插入所有数据
            for (HomeFragmentInfo.data data : list) {
                //插入数据
                simpleDao.create(data);
            }
        } catch (SQLException e) {
            // An exception stops the loop and keeps any rows inserted before it; it is only
            // logged, and no listener is told.
            LogHelper.e(TAG, "", e);
        }
    }
}
