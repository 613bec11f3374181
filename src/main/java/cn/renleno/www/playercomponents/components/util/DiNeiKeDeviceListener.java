/*
 * Keeps one shared instance that, once built, runs a background loop polling a system content
 * provider for the scheduled screen-on period. Each pass of TimeThread calls getScreenTime, which
 * parses the provider's answer into start and stop epoch-millisecond fields, then reads the
 * current time and whether the screen is on; the loop then sleeps 15 seconds. The thread starts in
 * the constructor, so getInstance alone begins polling, and stop ends it by clearing the loop flag
 * and interrupting the sleep.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class DiNeiKeDeviceListener {
  private static DiNeiKeDeviceListener diNeiKeDeviceListener;
  private Context context;
  /**
   * Bounds of the scheduled on-period in epoch milliseconds, written by getScreenTime on the
   * polling thread; 0 when a bound could not be parsed.
   */
  private long startScreenTime = 0L;
  private long stopScreenTime = 0L;
  private String formatType;
  private DeviceListener deviceListener;
  private TimeThread timeThread;
  private PowerManager pm;
  private String uuid;
  private Element element;
  private String DeviceId;
  private PlayerInfo playerInfo;

  private DiNeiKeDeviceListener(Context context) {
    this.formatType = "yyyy-MM-dd HH:mm:ss";
    this.context = context;
    if (context != null) {
      this.pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }
    if (this.timeThread == null) {
      this.timeThread = new TimeThread();
      this.timeThread.isOpen = true;
      this.timeThread.start();
    }

  }

  public void setDeviceListener(DeviceListener deviceListener) {
    this.deviceListener = deviceListener;
  }

  public void lampColor(int r_onoff, int g_onoff, int b_onoff) {
  }

  public void headPhone(int mode) {
  }

  /**
   * Only the first call builds the instance, so the Context passed then is kept and later
   * arguments are ignored; a null context leaves pm unset and makes the provider call fail inside
   * its try, so the times stay 0.
   */
  public static DiNeiKeDeviceListener getInstance(Context context) {
    if (diNeiKeDeviceListener == null) {
      synchronized(DiNeiKeDeviceListener.class) {
        if (diNeiKeDeviceListener == null) {
          diNeiKeDeviceListener = new DiNeiKeDeviceListener(context);
        }
      }
    }

    return diNeiKeDeviceListener;
  }

  // Reads the scheduled screen on/off period from the system provider.
  public void getScreenTime() {
    Bundle mBundle = null;

    try {
      mBundle = this.context.getContentResolver().call(Uri.parse("content://cn.renleno.provider.SWProvider"), "screenstate", (String)null, (Bundle)null);
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }

    if (mBundle != null) {
      try {
        // The provider's "info" text is wrapped in braces to form a JSON object; if it does not
        // parse or lacks ExeScreenTime, the JSONException is caught and the previous times stay as
        // they were.
        JSONObject jo = new JSONObject("{" + mBundle.getString("info") + "}");
        String string = (String)jo.get("ExeScreenTime");
        string = DateUtil.exeScreenMachineConversion(string);
        if (!TextUtils.isEmpty(string)) {
          String[] arrTime = string.split("~");
          // Only a value of exactly two parts such as "start~stop" updates the times; any other
          // count leaves them unchanged, while a failed parse of one part resets just that bound
          // to 0.
          if (arrTime != null && arrTime.length == 2) {
            try {
              this.startScreenTime = Utils.stringToLong(arrTime[0], this.formatType);
            } catch (Exception e) {
              this.startScreenTime = 0L;
            }

            try {
              this.stopScreenTime = Utils.stringToLong(arrTime[1], this.formatType);
            } catch (Exception e) {
              this.stopScreenTime = 0L;
            }
          }
        } else {
          this.startScreenTime = 0L;
          this.stopScreenTime = 0L;
        }
      } catch (JSONException e) {
        ThrowableExtension.printStackTrace(e);
      }
    }

  }

  public void stop() {
    if (this.timeThread != null) {
      this.timeThread.stopThread();
    }

  }

  public interface DeviceListener {
    void reinAndKey(int rein, int key);
  }

  public class TimeThread extends Thread {
    public boolean isOpen = false;

    public TimeThread() {
    }

    public void stopThread() {
      // Interrupting cuts the 15-second sleep short; the exception is swallowed and the loop sees
      // isOpen false and ends.
      this.isOpen = false;
      this.interrupt();
    }

    public void run() {
      super.run();

      while(this.isOpen) {
        DiNeiKeDeviceListener.this.getScreenTime();
        long time = System.currentTimeMillis();
        boolean screenState = DiNeiKeDeviceListener.this.pm != null && DiNeiKeDeviceListener.this.pm.isScreenOn();
        if (time >= DiNeiKeDeviceListener.this.startScreenTime && time < DiNeiKeDeviceListener.this.stopScreenTime || screenState) {
        }

        try {
          Thread.sleep(15000L);
        } catch (Exception e) {
        }
      }

    }
  }
}
