package com.example.csmall.Util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.example.csmall.MyApplication;

/**
 * Toast帮助类
 */
public class ToastUtil {
  
    /**
     * 安全的显示Toast
     * 
     * @param context
     *            上下文
     * @param info
     *            提示的内容
     */
    public static void show(Context context, String info) {
    	// Calls from a background thread are dropped without showing anything.
    	if(Looper.myLooper() == Looper.getMainLooper()){
    	   Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    	}
    }

    /**
     * 安全的显示Toast
     * 
     * @param context
     *            上下文
     * @param info
     *            提示的内容
     */
    public static void show(Context context, int info) {
    	// info is a string resource id.
    	if(Looper.myLooper() == Looper.getMainLooper()){
    	  Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    	}
    }

    /**
     * 安全的显示Toast
     * 
     * @param info
     *            提示的内容
     */
    public static void show(String info) {
        show(info, Toast.LENGTH_LONG);
    }

    /**
     * 安全的显示Toast
     * 
     * @param info
     *            提示的内容
     * @param duration
     *            显示时长，{@code android.widget.Toast#LENGTH_LONG}和
     *            {@code android.widget.Toast#LENGTH_SHORT}
     */
    public static void show(String info, int duration) {
    	// Uses the application context so no Activity is needed; still main thread only.
    	if(Looper.myLooper() == Looper.getMainLooper()){
	    	Context context = MyApplication.getApplication();
		        Toast.makeText(context, info, duration).show();
	        
    	}
    }
    
}
