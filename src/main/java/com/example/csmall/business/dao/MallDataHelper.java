/*
 * Fetches raw JSON strings for three mall sections and keeps one cache file per section in the
 * app's files directory. Online, getData passes the response text to the listener unchecked and
 * writes it to the section's file on a new thread. Offline, getLocalData reads that file back and
 * delivers it flagged as local. dataType selects the file: each of the three public codes maps to
 * its own key, and the key plus ".txt" names the file.
 */
package com.example.csmall.business.dao;

import android.util.Log;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.Util.NetHelper;
import com.example.csmall.business.network.HttpHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

/**
 * 商城数据获取，有网络时请求服务器并缓存到文件，无网络时读取缓存文件
 */
public class MallDataHelper {
    private static final String TAG = MallDataHelper.class.getSimpleName();
    /**
     * Codes that callers pass as dataType; any other value neither writes nor reads a cache.
     */
    public static final int MALL_TOP_DATA = 1000;
    public static final int MALL_MIDDLE_DATA = 1001;
    public static final int MALL_PRODUCT_DATA = 1002;
    /**
     * File names without the ".txt" suffix, e.g. mall_top_data.txt.
     */
    private static final String MALL_TOP_DATA_KEY = "mall_top_data";
    private static final String MALL_MIDDLE_DATA_KEY = "mall_middle_data";
    private static final String MALL_PRODUCT_DATA_KEY = "mall_product_data";

    public static void getData(final String url, final int dataType, final WeakReference<DataListener<String>> wrlistener) {
        // Unlike the home helper, no cheakIsOperaSuccess check is made, so any text the server
        // returns is both cached and delivered.
        if (NetHelper.isConnected()) {
            HttpHelper.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.d(TAG, "onFailure url = " + url);
                    LogHelper.e(TAG, msg, error);
                    // Transport errors get ERROR_CODE_NET and a fixed message; the xUtils message
                    // goes only to the log.
                    ListenerHelper.returnFailure(wrlistener, DataListener.ERROR_CODE_NET, "网络问题");
                }

                @Override
                public void onSuccess(final ResponseInfo<String> params) {
                    Log.d(TAG, "onSuccess url = " + url);
                    try {
                        //保存成功拿到的数据
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on its own thread; saveJsonData is synchronized on the
                                // class, so concurrent saves run one after another.
                                cacheData(dataType,params.result);
                            }
                        }).start();
                        // The listener is called without waiting for the cache write.
                        ListenerHelper.returnSuccess(wrlistener, params.result, false);
                    } catch (Exception e) {
                        ListenerHelper.returnFailure(wrlistener, DataListener.ERROR_CODE_DATA, "数据失败");
                        LogHelper.e(TAG, "", e);
                    }
                }
            });
        } else {
            getLocalData(dataType,wrlistener);
        }
    }

    /**
     * An unknown dataType leaves json null, and no callback is made.
     */
    public static void getLocalData(int dataType, WeakReference<DataListener<String>> wrlistener) {
        Log.d(TAG, "dataType = " + dataType);
        String json = null;
        switch (dataType){
            case MALL_TOP_DATA:
                json = getJSonData(MALL_TOP_DATA_KEY);
                break;
            case MALL_MIDDLE_DATA:
                json = getJSonData(MALL_MIDDLE_DATA_KEY);
                break;
            case MALL_PRODUCT_DATA:
                json = getJSonData(MALL_PRODUCT_DATA_KEY);
                break;
            default:
                break;
        }
        // getJSonData returns empty content rather than null when the file is missing, so for a
        // known dataType this branch is always taken and may deliver an empty string.
        if(json != null){
            Log.d(TAG,"json = " +json);
            ListenerHelper.returnSuccess(wrlistener, json, true);
        }
    }

    public static void cacheData(int dataType, String data){
        String key_file = null;
        switch (dataType){
            case MALL_TOP_DATA:
                key_file = MALL_TOP_DATA_KEY;
                break;
            case MALL_MIDDLE_DATA:
                key_file = MALL_MIDDLE_DATA_KEY;
                break;
            case MALL_PRODUCT_DATA:
                // This case has no break and falls into default, which only breaks, so the key set
                // here is kept.
                key_file = MALL_PRODUCT_DATA_KEY;
            default:
                break;
        }
        // An unknown dataType skips the write.
        if(key_file != null) {
            saveJsonData(data, key_file);
        }
    }

    public static synchronized void saveJsonData(String saveFileString,String keyFile) {
        try {
            // getJSonData builds the same path, e.g. key mall_top_data gives
            // <filesDir>/mall_top_data.txt.
            String path = MyApplication.getApplication().getFilesDir().toString() + "/" + keyFile + ".txt";
            Log.d(TAG,"path = " + path);
            File saveFile = new File(path);
            // Creates the parent folder and an empty file on the first save; later saves reuse the
            // existing file.
            if (!saveFile.exists()) {
                File dir = new File(saveFile.getParent());
                dir.mkdir();
                saveFile.createNewFile();
            }
            // Opened without append, so each save replaces the whole previous content.
            FileOutputStream outStream = new FileOutputStream(saveFile);
            try {
                // Encoded with the platform default charset, which the InputStreamReader on the
                // read side also uses.
                outStream.write(saveFileString.getBytes());
            } finally {
                outStream.close();
            }
        } catch (FileNotFoundException e){
            // Write failures are only printed; callers get no signal.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static String getJSonData(String keyFile) {
        String path = MyApplication.getApplication().getFilesDir().toString() + "/" + keyFile + ".txt";
        String content = "";
        File file = new File(path);
        // Only a directory at the path takes this branch; an absent file is caught below as
        // FileNotFoundException.
        if(file.isDirectory()){
            Log.d("TestFile","The File doesn't not exist.");
        }else{
            try {
                InputStream instream = new FileInputStream(file);
                try {
                if (instream != null) {
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    while((line = buffreader.readLine()) != null){
                        // Every line, including the last, gets a trailing "\n", so saved text
                        // "{a}" reads back as "{a}\n".
                        content += line + "\n";
                    }
                    instream.close();
                    return content;
                }
                } finally {
                    instream.close();
                }
            } catch (java.io.FileNotFoundException e)
            {
                Log.d("TestFile", "The File doesn't not exist.");
            }catch (IOException e) {
                // On a read error, the lines read so far are returned.
                Log.d("TestFile", e.getMessage());
            }
        }
        // Reached with an empty string when the path is a directory or the file is missing.
        return content;
    }
}
