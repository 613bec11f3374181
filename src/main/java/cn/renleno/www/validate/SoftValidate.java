/*
 * Tracks software registration and a usage counter, both persisted in the private "register"
 * SharedPreferences. isRegistered checks the stored signature against a Base64 code using an RSA
 * public key read from the "PublicKey" asset; setSignature stores the signature that this check
 * reads. isExpired adds 30 to a persisted counter on each call and reports expiry once the counter
 * reaches TIMEOUT. getCode passes through to the native library. The signature, key text and
 * counter are cached in the single instance after their first read.
 */
package cn.renleno.www.validate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import cn.renleno.www.validate.util.ValidateLogWriter;

import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.util.concurrent.Semaphore;

public class SoftValidate {
    private static final String TAG = SoftValidate.class.getSimpleName();
    private static SoftValidate instance;
    private static Semaphore semaphore = new Semaphore(1);
    private static final String PREFERENCES_NAME = "register";
    private static final String SIGNATURE = "signature";
    private static final String EXPIRED = "expired";
    /**
     * 14400 * 90 = 1,296,000. Counting from 0 in steps of 30, calls 1 through 43,199 return false
     * and call 43,200 returns true.
     */
    private static final int TIMEOUT = 14400 * 90;

    private JniObject jni;
    private int timeout = -1;
    private String signature = "";
    private String publicKeyXml = "";

    private SoftValidate() {
        jni = new JniObject();
    }

    /**
     * A one-permit semaphore and a second null check make concurrent first calls build one
     * instance. An interrupt while waiting is logged and returns null, so callers must handle
     * null.
     */
    public static SoftValidate instance() {
        if (instance == null) {
            try {
                semaphore.acquire();
                if (instance == null) {
                    instance = new SoftValidate();
                }
            } catch (InterruptedException ex) {
                ValidateLogWriter.getLogWriter().log(ex);
                return null;
            } finally {
                semaphore.release();
            }
        }
        return instance;
    }

    public String getCode(String phoneId) {
        return jni.getCode(phoneId);
    }

    public boolean isExpired(Context context) {
        // The stored counter is loaded only on the first call; later calls use the in-memory
        // value.
        if (timeout < 0)
            timeout = getTimeout(context);
        timeout += 30;
        // The counter is saved only while below the limit, so the stored value stays under
        // TIMEOUT. After a restart, the first call adds 30 to it and reports expiry again, for
        // example 1,295,970 + 30 = 1,296,000.
        if (timeout < TIMEOUT) {
            setTimeout(context, timeout);
            return false;
        }
        return true;
    }

    private int getTimeout(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(EXPIRED, 0);
    }

    private void setTimeout(Context context, int timeout) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(EXPIRED, timeout).commit();
    }

    public boolean isRegistered(Context context, String code) {
        return verifySign(context, code);
    }

    public void setSignature(String sign, Context context) {
        // The preferences are written only when the value differs from the cached one. sign must
        // be non-null because equals is called on it.
        if (!sign.equals(signature)) {
            signature = sign;
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            sharedPreferences.edit().putString(SIGNATURE, sign).commit();
        }
    }

    public String getSignature(Context context) {
        // An empty cache counts as not loaded, so an empty stored signature is read from
        // preferences again on every call.
        if ("".equals(signature)) {
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            signature = sharedPreferences.getString(SIGNATURE, "");
        }
        return signature;
    }

    private String readPublicKeyXml(Context context) {
        if ("".equals(publicKeyXml)) {
            try {
                InputStream inputStream = context.getAssets().open("PublicKey");
                // A single read of at most 1024 bytes is made, so the key text is whatever that
                // read returns. On IOException the cache stays empty and a later call tries again.
                byte[] buffer = new byte[1024];
                int length = inputStream.read(buffer);
                String key = new String(buffer, 0, length);
                inputStream.close();

                publicKeyXml = key;
            } catch (IOException ex) {
                ValidateLogWriter.getLogWriter().log(ex);
            }
        }
        return publicKeyXml;
    }

    private boolean verifySign(Context context, String code) {
        String publicXml = readPublicKeyXml(context);
        String signStr = getSignature(context);
        PublicKey publicKey = RsaHelper.decodePublicKeyFromXml(publicXml);
        // The code and the stored signature are both Base64-decoded to raw bytes before RsaHelper
        // verifies them against the key parsed from the asset's XML text.
        byte[] codeBuffer = Base64.decode(code, Base64.DEFAULT);
        byte[] signBuffer = Base64.decode(signStr, Base64.DEFAULT);
        return RsaHelper.verifySign(codeBuffer, signBuffer, publicKey);
    }
}
