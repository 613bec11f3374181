/*
 * Listens to four GPIO input pins on an rk312x board and turns their interrupts into player
 * actions. Pins 0 and 3 call programPlayer.rk312kCallPhone(element), pin 2 calls Utils.nursing,
 * and pin 1's handler does nothing beyond the base Handler. init stores the play code and player,
 * builds the static handlers, then calls initGpio. initGpio frees any earlier interrupts and
 * reopens all four pins bound to those handlers. The handlers have to exist before initGpio runs,
 * which is why init creates them first.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.tniuds.TniudsUtils;

import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.LightUp.LightUpUtils;
import cn.renleno.www.playercomponents.util.Utils;

//rk312x设备 监听类
public class Rk312xDeviceListener {

    /**
     * Single shared instance, created lazily by getInstance and never cleared here.
     */
    private static Rk312xDeviceListener yiShengRx312xDeviceListener;

    private TniudsUtils  gpio2a_0, gpio2a_1, gpio2a_2, gpio2a_3;
    /**
     * Static, so each handler is shared by every call and created at most once per process.
     */
    private static Handler handler_gpio2a_0, handler_gpio2a_1, handler_gpio2a_2, handler_gpio2a_3;
    private String[] nameGpios;
    private ProgramPlayer programPlayer;
    private String playCode;

    private Rk312xDeviceListener() {
    }

    public static Rk312xDeviceListener getInstance() {
        // The lock is LightUpUtils.class rather than this class, so creation is serialized against
        // any code that locks on that class.
        synchronized (LightUpUtils.class) {
            if (yiShengRx312xDeviceListener == null) {
                yiShengRx312xDeviceListener = new Rk312xDeviceListener();
            }
        }
        return yiShengRx312xDeviceListener;
    }

    /**
     * context is not used; the handlers capture the playCode, programPlayer and element parameters
     * directly rather than the fields set here.
     */
    public void init(Context context, String playCode, ProgramPlayer programPlayer, Element element) {
        this.playCode = playCode;
        this.programPlayer = programPlayer;
        // Must run before initGpio, because initGpio hands these handler fields to the pins; a
        // field still null at that point would be passed as null.
        initHander(playCode, programPlayer, element);
        initGpio();
    }

    public void initGpio() {
        // Frees interrupts from a previous initGpio so a repeated init does not leave the old
        // registrations active.
        release();
        nameGpios = TniudsUtils.getNameGpios();//获取gpio口的地址
        // Indexes 0 to 3 assume getNameGpios returns at least four names; a shorter array throws
        // ArrayIndexOutOfBoundsException here.
        gpio2a_0 = new TniudsUtils(nameGpios[0]);
        gpio2a_0.setGpioModeInput();//设置gpio为输入模式
        gpio2a_0.setGpioIrqFalling(handler_gpio2a_0);//设置gpio下降沿唤醒
        gpio2a_1 = new TniudsUtils(nameGpios[1]);
        gpio2a_1.setGpioModeInput();//设置gpio为输入模式
        gpio2a_1.setGpioIrqFalling(handler_gpio2a_1);//设置gpio下降沿唤醒
        gpio2a_2 = new TniudsUtils(nameGpios[2]);
        gpio2a_2.setGpioModeInput();//设置gpio为输入模式
        gpio2a_2.setGpioIrqFalling(handler_gpio2a_2);//设置gpio下降沿唤醒
        gpio2a_3 = new TniudsUtils(nameGpios[3]);
        gpio2a_3.setGpioModeInput();//设置gpio为输入模式
        gpio2a_3.setGpioIrqFalling(handler_gpio2a_3);//设置gpio下降沿唤醒
    }

    public static void initHander(final String playCode, final ProgramPlayer programPlayer, final Element element) {
        // A handler is created only while its field is null, so later calls keep the playCode,
        // programPlayer and element captured on the first call.
        if (handler_gpio2a_0 == null) {
            // The no-argument Handler binds to the calling thread's Looper, so the first caller
            // must run on a thread with a Looper, such as the main thread.
            handler_gpio2a_0 = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(programPlayer!=null){
                        //喊护士键盘
                        programPlayer.rk312kCallPhone(element);
                    }

                }
            };
        }
        if (handler_gpio2a_1 == null) {
            handler_gpio2a_1 = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                }
            };
        }
        if (handler_gpio2a_2 == null) {
            handler_gpio2a_2 = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    //播放护理音频
                    Utils.nursing(playCode, programPlayer);
                }
            };
        }
        if (handler_gpio2a_3 == null) {
            handler_gpio2a_3 = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    //喊护士键盘
                    if(programPlayer!=null){
                        programPlayer.rk312kCallPhone(element);
                    }
                }
            };
        }
    }

    public void release() {//释放gpio中断监听
        // A non-null gpio2a_0 is taken to mean initGpio opened all four pins, so the other three
        // are freed without their own checks.
        if (gpio2a_0 != null) {
            gpio2a_0.freeGpioIrq();
            gpio2a_1.freeGpioIrq();
            gpio2a_2.freeGpioIrq();
            gpio2a_3.freeGpioIrq();
        }
    }
}
