// Stand-in for android.os.tniuds.TniudsUtils, a vendor GPIO class of the RK312x board firmware
// (not served). It drives the four key pins through the kernel's sysfs GPIO files
// (/sys/class/gpio/<name>/direction, edge, value): a falling edge on a pin sends an empty message
// to the handler. Where the files are missing (any other machine) the pins simply never fire.
package android.os.tniuds;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TniudsUtils {

    private static final String GPIO_ROOT = "/sys/class/gpio/";
    private static final String[] NAME_GPIOS = {"gpio64", "gpio65", "gpio66", "gpio67"};
    private static final long POLL_MS = 50;

    private final String name;
    private volatile Thread irqThread;

    public TniudsUtils(String name) {
        this.name = name;
    }

    /** The sysfs names of GPIO2_A0 .. GPIO2_A3 (bank 2 starts at 64). */
    public static String[] getNameGpios() {
        return NAME_GPIOS.clone();
    }

    public void setGpioModeInput() {
        write("direction", "in");
    }

    public void setGpioIrqFalling(final Handler handler) {
        freeGpioIrq();
        write("edge", "falling");
        final File value = new File(GPIO_ROOT + name, "value");
        if (handler == null || !value.exists()) {
            return;
        }
        Thread thread = new Thread("gpio-" + name) {
            @Override
            public void run() {
                int last = read(value);
                while (irqThread == this) {
                    int now = read(value);
                    if (last == 1 && now == 0) {
                        handler.sendEmptyMessage(0);
                    }
                    last = now;
                    try {
                        Thread.sleep(POLL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        irqThread = thread;
        thread.setDaemon(true);
        thread.start();
    }

    public void freeGpioIrq() {
        Thread thread = irqThread;
        irqThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void write(String file, String text) {
        File f = new File(GPIO_ROOT + name, file);
        if (!f.exists()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes());
        } catch (IOException ignored) {
        }
    }

    private static int read(File value) {
        try (RandomAccessFile in = new RandomAccessFile(value, "r")) {
            return in.read() == '0' ? 0 : 1;
        } catch (IOException e) {
            return -1;
        }
    }
}
