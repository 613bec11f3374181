package cn.renleno.www.playercomponents.util;

import android.content.Context;

import cn.renleno.www.playercomponents.core.IDataProvider;

/**
 * Process-wide holder for the IDataProvider. init must be called before getAppContext, which
 * dereferences the provider.
 */
public class DataProviderUtil {

    public volatile static DataProviderUtil instance = null;

    public IDataProvider dataProvider = null;

    private DataProviderUtil() {
    }

    public IDataProvider getDataProvider() {
        return dataProvider;
    }

    public void setDataProvider(IDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public static DataProviderUtil getInstance() {
        // Locking on every call keeps creation to a single instance.
        synchronized (DataProviderUtil.class) {
            if (instance == null) {
                instance = new DataProviderUtil();
            }
        }
        return instance;
    }

    public void init(IDataProvider dataProvider) {
        this.setDataProvider(dataProvider);
    }

    public Context getAppContext() {
        return instance.getDataProvider().getAppContext();
    }

}
