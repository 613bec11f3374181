/*
 * Keeps one DataProvider for the whole process and exposes its application Context.
 */
package cn.renleno.www.playercomponents.util;

import android.content.Context;

import cn.renleno.www.player.global.DataProvider;

/**
 * Process-wide holder for the DataProvider; the Application calls init. init must be called before getAppContext, which
 * dereferences the provider.
 */
public class DataProviderUtil {

    public volatile static DataProviderUtil instance = null;

    public DataProvider dataProvider = null;

    private DataProviderUtil() {
    }

    public DataProvider getDataProvider() {
        return dataProvider;
    }

    public void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    /**
     * Takes the class lock on every call, not only the first, so the lazily created instance is
     * never built twice.
     */
    public static DataProviderUtil getInstance() {
        synchronized (DataProviderUtil.class) {
            if (instance == null) {
                instance = new DataProviderUtil();
            }
        }
        return instance;
    }

    public void init(DataProvider dataProvider) {
        this.setDataProvider(dataProvider);
    }

    /**
     * Reads through the static instance rather than this; both refer to the same single object.
     */
    public Context getAppContext() {
        return instance.getDataProvider().getAppContext();
    }

}
