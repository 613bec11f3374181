/*
 * Keeps one shared record of which configured secret key is being tried for HTTP requests and
 * whether a key has worked. Each checkNextKey call publishes the next key from the configured list
 * into OkHttpHelper.tempSecretKey. Once a caller reports success through setHttpSecurityOk(true),
 * that key is saved through the configuration manager. reset starts the sequence over from the
 * first key.
 */
package cn.renleno.www.player.manager;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.player.utils.StringUtil;

import java.util.ArrayList;

public class HttpSecurityManager {

    private static HttpSecurityManager mInstance;

    private ArrayList<String> secretKeyArray=null;
    private int keyIndex=-1;
    /**
     * A value of -1 means not yet decided, 0 means a key worked, and 1 means the key list ran out.
     */
    private int isHttpSecurityOk=-1;

    private HttpSecurityManager(){
        ConfigurationManager configurationManager=(ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        ApplicationStateManager stateManager=(ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        secretKeyArray=configurationManager.getSecretKeyArray(stateManager.getContext());
        keyIndex=-1;
    }

    /**
     * Double-checked creation; the first call needs the configuration and application state
     * managers already registered.
     */
    public static HttpSecurityManager getInstance(){
        if(mInstance == null){
            synchronized (HttpSecurityManager.class){
                if(mInstance == null){
                    mInstance = new HttpSecurityManager();
                }
            }
        }
        return mInstance;
    }

    public boolean checkNextKey(){
        synchronized (HttpSecurityManager.class){
            // With keyIndex starting at -1 and two keys, the first call publishes key 0 and the
            // second key 1. The third finds 1 > 1 false, so it sets the state to 1 and returns
            // false.
            if(secretKeyArray!=null && secretKeyArray.size()-1>keyIndex){
                OkHttpHelper.tempSecretKey=secretKeyArray.get(++keyIndex);
                return true;
            }

            isHttpSecurityOk=1;
            return false;
        }
    }

    public void setHttpSecurityOk(boolean val){
        // Passing false changes nothing.
        if(val){
            isHttpSecurityOk=0;
            setSecretKey();
        }
    }

    public int isHttpSecurityOk(){
        return isHttpSecurityOk;
    }

    private void setSecretKey(){
        ConfigurationManager configurationManager=(ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        ApplicationStateManager stateManager=(ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        // The key is saved only when a candidate key has been published.
        if(!StringUtil.isEmpty(OkHttpHelper.tempSecretKey)){
            configurationManager.setSecretKey(stateManager.getContext(),OkHttpHelper.tempSecretKey);
        }

        SystemService.getDeviceId(stateManager.getContext());
    }

    public void reset(){
        synchronized (HttpSecurityManager.class){
            // The next checkNextKey starts again from the first key; the key list itself is not
            // reloaded.
            keyIndex=-1;
            isHttpSecurityOk=-1;
        }
    }
}
