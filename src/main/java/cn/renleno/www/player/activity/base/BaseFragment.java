package cn.renleno.www.player.activity.base;

import android.app.Fragment;
import android.view.KeyEvent;

/**
 * Holds values the host pushes in through setters; this class only stores them and exposes the
 * page URL.
 */
public abstract class BaseFragment extends Fragment {

    protected String netType;

    protected String webDataPageUrl;


    protected String idValue;

    public void setIdValue(String idValue) {
        this.idValue = idValue;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getWebDataPageUrl() {
        return webDataPageUrl;
    }

    public void setWebDataPageUrl(String webDataPageUrl) {
        this.webDataPageUrl = webDataPageUrl;
    }

    /** An inserted program starts or ends: the host activity hands its cInsert/noInset on. */
    public void cInsert() {
    }

    public void noInset() {
    }

    /** The host found the data page address (and the device id); a fragment that loads data overrides it. */
    public void getWebDataPageUrlSuccess(String webDataPageUrl, String deviceId) {
    }

    public void getWebDataPageUrlDefeated() {
    }

    /**
     * 按键拦截，默认消费按键事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
