/*
 * OrmLite helper for the local cache database, with one table for home-page entries
 * (HomeFragmentInfo.data) and one for commodity images stored under
 * CommodityModel.ImageInfo.TABLE_NAME. A single instance is built on the application context
 * through getHelper, and each DAO is created on first request and then reused. The image table is
 * addressed through getImageTableConfig when creating, dropping and building its DAO, so all three
 * agree on the table name. A version change drops both tables and recreates them empty.
 */
package com.example.csmall.component.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.model.HomeFragmentInfo;
import com.example.csmall.model.mall.CommodityModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地缓存数据库：首页图片列表（HomeImageInfo）和商品图片（ImageInfo）
 */
public class CSMallDBHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "CSMallDBHelper";
    private static final String DATABASE_NAME = "csmall.db";
    private static final int DATABASE_VERSION = 1;

    private static CSMallDBHelper sHelper;

    private Dao<HomeFragmentInfo.data, Integer> mHomeDao;
    private Dao<CommodityModel.ImageInfo, Integer> mCommodityImageDao;

    public synchronized static CSMallDBHelper getHelper() {
        if (sHelper == null) {
            sHelper = new CSMallDBHelper(MyApplication.getApplication());
        }
        return sHelper;
    }

    private CSMallDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 商品图片表使用 CommodityModel.ImageInfo.TABLE_NAME 作为表名
     */
    private static DatabaseTableConfig<CommodityModel.ImageInfo> getImageTableConfig(ConnectionSource connectionSource)
            throws SQLException {
        // The config is read from the class's annotations, and only its table name is overridden.
        DatabaseTableConfig<CommodityModel.ImageInfo> config =
                DatabaseTableConfig.fromClass(connectionSource, CommodityModel.ImageInfo.class);
        config.setTableName(CommodityModel.ImageInfo.TABLE_NAME);
        return config;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // A SQLException here is logged and not rethrown, so opening the database does not
            // fail because of it.
            TableUtils.createTableIfNotExists(connectionSource, HomeFragmentInfo.data.class);
            TableUtils.createTableIfNotExists(connectionSource, getImageTableConfig(connectionSource));
        } catch (SQLException e) {
            LogHelper.e(TAG, "create tables", e);
        }
    }

    /**
     * 表中只有缓存数据，升级时删除重建
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true argument makes dropTable ignore errors such as a missing table, so an
            // upgrade also works when a table was never created.
            TableUtils.dropTable(connectionSource, HomeFragmentInfo.data.class, true);
            TableUtils.dropTable(connectionSource, getImageTableConfig(connectionSource), true);
        } catch (SQLException e) {
            LogHelper.e(TAG, "drop tables", e);
        }
        // Recreation runs even if dropping threw, and createTableIfNotExists skips any table that
        // survived.
        onCreate(database, connectionSource);
    }

    /**
     * Synchronized so that concurrent first calls create and cache a single DAO.
     */
    public synchronized Dao<HomeFragmentInfo.data, Integer> getHomeDao() throws SQLException {
        if (mHomeDao == null) {
            mHomeDao = getDao(HomeFragmentInfo.data.class);
        }
        return mHomeDao;
    }

    public synchronized Dao<CommodityModel.ImageInfo, Integer> getCommodityImageDao() throws SQLException {
        if (mCommodityImageDao == null) {
            // Built from the custom config through DaoManager, since getDao(Class) would take the
            // table name from the class alone.
            mCommodityImageDao = DaoManager.createDao(getConnectionSource(), getImageTableConfig(getConnectionSource()));
        }
        return mCommodityImageDao;
    }
}
