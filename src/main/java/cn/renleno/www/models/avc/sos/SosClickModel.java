/*
 * Sorts each tap of an SOS button by uptime, using clickTime as a debounce mark and mHits as a
 * sliding window of the last three accepted taps.
 */
package cn.renleno.www.models.avc.sos;

import android.os.SystemClock;

public class SosClickModel {

    public final static long DURATION = 750;//每次触摸间隔时间

    private final static int COUNTS = 3;//计数
    private long clickTime = 0;
    private int stitchCode;
    private long[] mHits = new long[COUNTS];//记录每次触摸时间

    public long getClickTime() {
        return clickTime;
    }

    public void setClickTime(final long clickTime) {
        this.clickTime = clickTime;
    }

    public int getStitchCode() {
        return stitchCode;
    }

    public void setStitchCode(final int stitchCode) {
        this.stitchCode = stitchCode;
    }

    /**
     * 判断是否多击点击事件，用来处理呼叫事件
     * @return
     *  0 无效点击
     *  1 本次点击有效，可以执行普通的呼叫事件
     *  2 本次点击有效，为多击事件
     */
    public int resolveClickEvent() {
        int status = 0;

        long time = SystemClock.uptimeMillis();
        // With clickTime 0, taps at 10000, 10200 and 10400 give 1, 1 and then 2, because the
        // oldest window time, 10000, is within 750 of 10400. A fourth tap at 10600 gives 0.
        if (time - getClickTime() < DURATION) {
            status = 0;
            setClickTime(time);
        } else {
            status = 1;
            //每次点击时, 数组向前移动一位
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
            //为数组最后一位赋值
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();

            if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                status = 2;
                // Clearing the window after a multi-click means three more accepted taps are
                // needed before the next 2.
                mHits = new long[COUNTS];
                setClickTime(time);
            }
        }
        return status;
    }
}
