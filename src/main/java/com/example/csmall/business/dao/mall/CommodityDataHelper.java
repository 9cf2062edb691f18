/*
 * Fetches a commodity's details over HTTP by its server code and hands either the specification
 * part or the whole data block to a weakly held listener. getData also caches the commodity's
 * image list in a local ORMLite table keyed by that code, and the getLocalCommodityImageDefault
 * methods read it back. After a successful fetch, the first stored row serves as the default
 * image. filterEmpty is a standalone helper that cleans a parameter list before display.
 */
package com.example.csmall.business.dao.mall;

import android.text.TextUtils;

import com.example.csmall.LogHelper;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.dao.ListenerHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.component.db.CSMallDBHelper;
import com.example.csmall.model.mall.CommodityModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 返回商品(商品详情)的数据帮助类
 *
 */
public class CommodityDataHelper {
	private static final String TAG = "CommodityDataHelper";

	/**
	 * Works on a copy, so the caller's list is never modified; nulls are dropped, and so is any
	 * param whose name or value is empty after trimming, e.g. ("颜色","红") is kept but ("  ","红") is
	 * removed.
	 */
	public static List<CommodityModel.CommodityParam> filterEmpty(List<CommodityModel.CommodityParam> list) {
		List<CommodityModel.CommodityParam> result = new ArrayList<CommodityModel.CommodityParam>();
		result.addAll(list);
		Iterator<CommodityModel.CommodityParam> iterator = result.iterator();
		while (iterator.hasNext()) {
			CommodityModel.CommodityParam param = iterator.next();
			if (param == null) {
				iterator.remove();
				continue;
			}
			if (TextUtils.isEmpty(param.name.trim()) || TextUtils.isEmpty(param.value.trim())) {
				iterator.remove();
			}
		}
		return result;
	}

	/**
	 * 获取商品规格数据
	 *
	 * @param codeServer
	 * @param wrlistener
	 */
	public static void getSpecification(final String codeServer, final WeakReference<DataListener<CommodityModel.Specification>> wrlistener) {
		String url = UrlHelper.sCommodityInfo + codeServer;
		HttpHelper.get(url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A backend-reported failure is reported with code 0 and no parsing is attempted.
				if (!FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
					// 后台逻辑错误
					ListenerHelper.returnFailure(wrlistener, 0, "后台逻辑错误");
					return;
				}
				Gson gsonOutDataAdapter = new Gson();
				CommodityModel commodityModel = gsonOutDataAdapter.fromJson(responseInfo.result, CommodityModel.class);
				// Only the specification sub-object of the parsed data reaches the listener.
				ListenerHelper.returnSuccess(wrlistener, commodityModel.data.specification, false);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				LogHelper.e(TAG, s, e);
				ListenerHelper.returnFailure(wrlistener, 0, "网络层错误");
			}
		});
	}

	/**
	 * 获取商品数据
	 *
	 * @param codeServer
	 * @param wrlistener
	 */
	public static void getData(final String codeServer, final WeakReference<DataListener<CommodityModel.Data>> wrlistener) {
		String url = UrlHelper.sCommodityInfo + codeServer;
		HttpHelper.get(url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
					Gson gsonOutDataAdapter = new Gson();
					try {
						CommodityModel commodityModel = gsonOutDataAdapter.fromJson(responseInfo.result, CommodityModel.class);

						// The listener is notified before the image cache is written, so a
						// listener that reads the local cache during this callback still sees the
						// previous rows for this code.
						ListenerHelper.returnSuccess(wrlistener, commodityModel.data, false);
						// 图片信息存入数据库
						cacheCommodityImage(commodityModel.data.images, codeServer);
					} catch (JsonSyntaxException e) {
						// Only malformed JSON is caught here; cacheCommodityImage handles its own
						// SQLException, so a database failure never reaches the listener.
						ListenerHelper.returnFailure(wrlistener, 0, "json解析失败");
					}
				} else {
					ListenerHelper.returnFailure(wrlistener, 0, "后台逻辑错误");
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				LogHelper.e(TAG, s, e);
				ListenerHelper.returnFailure(wrlistener, 0, "网络层错误");
			}
		});
	}

	/**
	 * The server code is tried first and the market code only when that gives null or an empty
	 * URL, e.g. no row for "S1" but one for "M1" returns the M1 image.
	 */
	public static String getLocalCommodityImageDefaultString(String codeServer, String codeMarket) {
		String imageDefaultString = getLocalCommodityImageDefaultString(codeServer);
		if (TextUtils.isEmpty(imageDefaultString)) {
			imageDefaultString = getLocalCommodityImageDefaultString(codeMarket);
		}
		return imageDefaultString;
	}

	/**
	 * 获取图片数据，给keyCode
	 *
	 * @param keyCode
	 * @return
	 */
	public static String getLocalCommodityImageDefaultString(String keyCode) {
		// Returns null both when no row matches and when the query failed.
		CommodityModel.ImageInfo imageInfo = getLocalCommodityImageDefault(keyCode);
		if (imageInfo != null) {
			return imageInfo.imgUrl;
		}
		return null;
	}

	/**
	 * Matches rows whose codeServer column equals keyCode and takes the first returned; a
	 * SQLException is logged and yields null rather than propagating.
	 */
	public static CommodityModel.ImageInfo getLocalCommodityImageDefault(String keyCode) {
		CommodityModel.ImageInfo imageInfo = null;
		try {
			Dao<CommodityModel.ImageInfo, Integer> ImageDao = CSMallDBHelper.getHelper().getCommodityImageDao();
			QueryBuilder<CommodityModel.ImageInfo, Integer> builder = ImageDao.queryBuilder();
			builder.where().eq("codeServer", keyCode);
			List<CommodityModel.ImageInfo> models = builder.query();
			if (models != null && !models.isEmpty()) {
				imageInfo = models.get(0);
			}
		} catch (SQLException e) {
			LogHelper.e(TAG, "", e);
		}
		return imageInfo;
	}

	private static void cacheCommodityImage(final List<CommodityModel.ImageInfo> imageInfos, final String keyCode) {
		try {
			Dao<CommodityModel.ImageInfo, Integer> ImageDao = CSMallDBHelper.getHelper()
					.getCommodityImageDao();
			// Old rows for this key are deleted first so each fetch replaces the cached set
			// instead of accumulating; this also runs for a null list, which simply clears the
			// key.
			ImageDao.executeRaw(" delete from ImageInfo where codeServer = ? ; ", keyCode);
			if (imageInfos != null) {
				for (CommodityModel.ImageInfo imageInfo : imageInfos) {
					// Stamping the key onto each image is what lets getLocalCommodityImageDefault
					// find it later; the passed-in objects themselves are modified.
					imageInfo.codeServer = keyCode;
					ImageDao.create(imageInfo);
				}
			}

		} catch (SQLException e) {
			LogHelper.e(TAG, "", e);
		}
	}
}
