package cn.renleno.www.models.hospital.avc.sos;

import android.os.SystemClock;

/**
 * SOS 按键模型。
 */
public class SosClickModel {
    /**
     * clickTime changes only when the result is 0 or 2. An accepted click (result 1) does not
     * restart the ignore window.
     */
    private long clickTime = 0;
    private int stitchCode;
    private long[] mHits = new long[COUNTS];

    public static final long DURATION = 750; // 连续点击判定间隔（毫秒）。
    private static final int COUNTS = 3; // 连续点击计数。


    /**
     * 获取点击时间。
     * @return long 数值。
     */
    public long getClickTime() {
        return clickTime;
    }

    /**
     * 设置点击时间。
     * @param clickTime long 数值。
     */
    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }


    /**
     * 获取点击码。
     * @return int 数值。
     */
    public int getStitchCode() {
        return stitchCode;
    }

    /**
     * 设置点击码。
     * @param stitchCode int 数值。
     */
    public void setStitchCode(int stitchCode) {
        this.stitchCode = stitchCode;
    }

    /**
     * 分析按键点击触发事件。
     * 0 : 直接返回
     * 1 : 触发SOS事件。
     * 2 : 连续点击过快，不触发
     *
     * @return int
     */
    public int resolveClickEvent() {
        boolean isCall = true; // 本次点击是否触发 SOS

        // 当前时间
        long curTime = SystemClock.uptimeMillis();

        // 距上次记录的点击时间不足 DURATION，忽略。
        if ((curTime - this.getClickTime()) < SosClickModel.DURATION) {
            // Refreshing the time here keeps a run of clicks spaced under DURATION ignored until a
            // gap of at least DURATION appears.
            this.setClickTime(curTime);
            return 0;
        }

        // 数组向前移位
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);

        // 设置当前时间：作为最后一次点击数据。
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();

        // Three clicks that passed the gate within DURATION give 2 and clear the history. For
        // example, clicks at 1000, 1300, 1600 and 2000 ms return 1, 1, 2 and 0.
        if (mHits[0] >= (SystemClock.uptimeMillis() - SosClickModel.DURATION)) {
            isCall = false; // 当前不能触发。
            mHits = new long[SosClickModel.COUNTS];
            this.setClickTime(curTime);
        }

        // 可以响应。
        if (isCall) {
            return 1;
        }
        else {
            // 还不能响应。
            return 2;
        }
    }


}
