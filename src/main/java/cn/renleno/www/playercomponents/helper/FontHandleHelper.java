/*
 * Downloads font files into the external storage root and gives listeners a Typeface built from
 * them, keeping a per-font "already downloaded" flag in shared preferences under "fontInfo".
 * download answers at once when the flag is set. Otherwise it registers the listener, finds or
 * creates one FontDownloadBean per font name, and starts an OkHttp download tagged with this
 * helper, unless one is running or the last start was under 3 seconds ago. NetCallback clears the
 * bean's busy flag, records the preference flag on success and notifies the registered listeners.
 */
package cn.renleno.www.playercomponents.helper;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.NetConstant;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import com.devbrackets.android.exomedia.util.Typefaces;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 字体处理类
 */
public class FontHandleHelper {

    private static final String TAG = FontHandleHelper.class.getSimpleName();

    /**
     * Holds one entry per font name, reused across calls so the busy flag and last start time
     * persist between requests.
     */
    private List<FontDownloadBean> fontTypeList = new ArrayList<>();

    /**
     * Holds listeners waiting on any download; each completion notifies all of them, whatever font
     * they asked for, and a listener added twice is notified twice.
     */
    List<DownloadCallback> mDownloadCallbacks = new ArrayList<>();

    public static FontHandleHelper getInstance() {
        return Holder.FONT_DOWNLOAD_HELPER;
    }

    /**
     * Holder idiom: the JVM creates the single instance when Holder is first loaded, which happens
     * on the first getInstance call.
     */
    public static final class Holder {
        public static final FontHandleHelper FONT_DOWNLOAD_HELPER = new FontHandleHelper();
    }

    /**
     * 平台支持字体
     */
    public static boolean isSupportFont(String fontType) {
        // Only "simhei.ttf" and "simsun.ttc" have flags; any other name reads false, and a null
        // name throws NullPointerException from the String switch.
        boolean isExist = false;
        switch (fontType) {
            case "simhei.ttf":
                isExist = SharedPreferencesHelper.getBoolean("fontInfo", "isExistSimheiFont",
                        false);
                break;
            case "simsun.ttc":
                isExist = SharedPreferencesHelper.getBoolean("fontInfo", "isExistSimsunFont",
                        false);
                break;
        }
        return isExist;
    }

    public void download(String fontType, DownloadCallback downloadCallback) {
        // A font already present is built from the stored file and delivered synchronously, and
        // the callback is not registered.
        if (isSupportFont(fontType)) {
            String path =
                    android.os.Environment.getExternalStorageDirectory() + File.separator + fontType;
            Typeface form = Typefaces.getFromFile(path);
            downloadCallback.downloadSuccess(fontType, form);
            return;
        }

        mDownloadCallbacks.add(downloadCallback);

        FontDownloadBean fontDownloadBean = new FontDownloadBean();
        fontDownloadBean.fontType = fontType;
        // indexOf matches by fontType only, so a second request for the same font reuses the first
        // bean and its state.
        int index = fontTypeList.indexOf(fontDownloadBean);
        if (index != -1) {
            fontDownloadBean = fontTypeList.get(index);
        } else {
            fontTypeList.add(fontDownloadBean);
        }

        // Throttle: if the last start was at elapsedRealtime 10000, a call at 12500 is skipped
        // (2500 is not over 3000) while one at 13100 starts. A skipped caller stays registered and
        // is notified by the running download.
        if (!fontDownloadBean.isDownloading
                && (SystemClock.elapsedRealtime() - fontDownloadBean.lastDownloadTime) > 3000) {
            fontDownloadBean.isDownloading = true;
            fontDownloadBean.lastDownloadTime = SystemClock.elapsedRealtime();
            Log.e(TAG, "download " + fontDownloadBean.fontType);
            // The file is written to the same path that download and onSuccess read from; tagging
            // the call with this lets release cancel it.
            OkHttpHelper.getInstance().download(NetConstant.getFontDownloadUrl(
                    DataProviderUtil.getInstance().getDataProvider().getHttpHostNotWait(), fontType),
                    android.os.Environment.getExternalStorageDirectory() + File.separator + fontType,
                    FontHandleHelper.this, new NetCallback(fontDownloadBean));
        }
    }

    public void removeDownloadCallback(DownloadCallback downloadCallback) {
        mDownloadCallbacks.remove(downloadCallback);
    }

    public void release() {
        mDownloadCallbacks.clear();
        OkHttpHelper.cancelCall(this);
    }

    private class NetCallback extends SimpleCallBack<String> {
        FontDownloadBean mFontDownloadBean;

        public NetCallback(FontDownloadBean fontDownloadBean) {
            mFontDownloadBean = fontDownloadBean;
        }

        @Override
        public void onFailure(Request request, Exception e) {
            // Only the busy flag is reset and no listener is told; a later download call may retry
            // once the 3 second window has passed.
            mFontDownloadBean.isDownloading = false;
            Log.e(TAG, "onFailure " + e);
        }

        @Override
        public void onSuccess(Request request, Response response, String data, String md5) {
            mFontDownloadBean.isDownloading = false;
            Log.e(TAG, "onSuccess " + mFontDownloadBean.fontType);
            // The flag is written before isSupportFont re-reads it, so a font outside the two
            // known names is reported to listeners as failed even when the request succeeded.
            switch (mFontDownloadBean.fontType) {
                case "simhei.ttf":
                    SharedPreferencesHelper.putBoolean("fontInfo", "isExistSimheiFont", true);
                    break;
                case "simsun.ttc":
                    SharedPreferencesHelper.putBoolean("fontInfo", "isExistSimsunFont", true);
                    break;
            }
            boolean isSupport = isSupportFont(mFontDownloadBean.fontType);
            String path = android.os.Environment.getExternalStorageDirectory() + File.separator
                    + mFontDownloadBean.fontType;
            Typeface form = Typefaces.getFromFile(path);
            for (DownloadCallback downloadCallback : mDownloadCallbacks) {
                if (isSupport) {
                    downloadCallback.downloadSuccess(mFontDownloadBean.fontType, form);
                } else {
                    downloadCallback.downloadFail(mFontDownloadBean.fontType);
                }
            }
        }

        @Override
        public void onError(Response response, int errorCode, Exception e) {
            mFontDownloadBean.isDownloading = false;
            Log.e(TAG, "onError " + e);
            for (DownloadCallback downloadCallback : mDownloadCallbacks) {
                downloadCallback.downloadFail(mFontDownloadBean.fontType);
            }
        }
    }

    /**
     * Equality and hash use fontType only, so fontType must be set before a bean is compared.
     */
    private static class FontDownloadBean {
        private String fontType;
        private boolean isDownloading;
        private long lastDownloadTime;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            FontDownloadBean that = (FontDownloadBean) o;

            return fontType.equals(that.fontType);
        }

        @Override
        public int hashCode() {
            // Objects.hash(x) is defined as Arrays.hashCode(new Object[]{x}), so both branches
            // give the same value; the check only avoids calling Objects below KITKAT.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                    Objects.hash(fontType) :
                    Arrays.hashCode(new Object[] {fontType});
        }
    }

    public interface DownloadCallback {
        void downloadSuccess(String fileType, Typeface typeface);
        void downloadFail(String fileType);
    }
}
