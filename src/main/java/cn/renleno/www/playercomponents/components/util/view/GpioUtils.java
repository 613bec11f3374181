/*
 * Keeps one shared instance whose construction pushes a fixed set of GPIO values through the
 * GpioTools SDK, so the writes in init run once per process when getInit is first called.
 */
package cn.renleno.www.playercomponents.components.util.view;

import com.welvorix.dpgpiosdk.GpioTools;

public class GpioUtils {

    private static GpioUtils gpioUtils;

    private GpioUtils(){
        init();
    }

    /**
     * Lazily creates the instance with a check, a lock on the class and a second check, so two
     * threads racing here build it only once.
     */
    public static GpioUtils getInit(){
        if(gpioUtils == null) {
            synchronized (GpioUtils.class) {
                if(gpioUtils == null)
                    gpioUtils = new GpioUtils();
            }
        }
        return gpioUtils;
    }

    /**
     * Each call writes the same fixed values again in this order; it is public, so callers can
     * repeat it after the constructor has already run it once.
     */
    public void init(){
        GpioTools.getIns();

        GpioTools.getIns().playGpio(272,0); //设置PIC 的service状态，0是不读，1是读。

        GpioTools.getIns().playGpioList(37,1); //播放无效

        GpioTools.getIns().playGpioList(194,0); //根据拔插，喇叭自动开关：0无效1有效
        GpioTools.getIns().playGpioList(197,0); //录音地址，原始：1,选0插入端：非22通道
        GpioTools.getIns().playGpioList(198,1); //音频输出  1耳机、0喇叭
        GpioTools.getIns().playGpioList(199,1); //喇叭输出
        GpioTools.getIns().playGpioList(201,1); //PACN    0是 ，1 否
        GpioTools.getIns().playGpioList(230,0); //self-spk-do  0为关，1为开
        GpioTools.getIns().playGpioList(229,0); //self-mic-on  1为关，0为开
        GpioTools.getIns().playGpioList(226,1); //self-mic_do   1为关，0为开

        //实时播音开启：1
        GpioTools.getIns().playGpioList(231,1);
    }
}
