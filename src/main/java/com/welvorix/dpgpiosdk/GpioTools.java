/*
 * Wraps the native GPIO calls in one shared instance with two separate ways to drive pins. The
 * single-pin methods share one handle in mfdGpio: playGpio sets it, and readGpio, writeGpio and
 * relaseGprio act on it. The list methods keep one handle per pin in readGpioList or
 * writeGpioList. playGpioList fills these lists, so a pin must be registered there before any list
 * method reads, writes or releases it.
 */
package com.welvorix.dpgpiosdk;

import java.util.HashMap;
import java.util.Iterator;

import org.welvorix.GenernalGpioSet.JniClassGpioSet;

public class GpioTools {
    /**
     * Created lazily by getIns; every caller of getIns then shares this instance and its handle
     * maps.
     */
    private static GpioTools gpioTools;

    /**
     * Handle from the last playGpio call; -1 means none has been made, and writeGpio skips the
     * native call in that case.
     */
    private int mfdGpio = -1;

    /**
     * Maps a pin number to the handle InitGpio returned for it; a pin sits in at most one of the
     * two maps, since playGpioList checks both before adding.
     */
    private HashMap<Integer, Integer> readGpioList = new HashMap<>();
    private HashMap<Integer, Integer> writeGpioList = new HashMap<>();
    private JniClassGpioSet mGpioSet = new JniClassGpioSet();

    public static GpioTools getIns() {
        if (gpioTools == null) {
            gpioTools = new GpioTools();
        }
        return gpioTools;
    }

    public void playGpio(int pin, int state) {
        // A second call replaces the stored handle, so the later single-pin calls act only on the
        // newest pin.
        mfdGpio = mGpioSet.InitGpio(pin, state);
    }

    public int readGpio() {
        return mGpioSet.GetGpioValue(mfdGpio);
    }

    public void writeGpio(int value) {
        if (mfdGpio != -1) {
            mGpioSet.SetGpioValue(mfdGpio, value);
        }
    }

    public void relaseGprio() {
        mGpioSet.UninitGpio(mfdGpio);
    }

    /**
     * Initializes the pin unless it is already registered; state 0 puts it in the read list,
     * any other state in the write list. Returns false if the pin was already registered.
     */
    public boolean playGpioList(int pin, int state) {
        boolean isGpio = true;
        if (readGpioList.size() > 0) {
            Iterator<Integer> iterator = readGpioList.keySet().iterator();
            while (iterator.hasNext()) {
                int key = iterator.next();
                if (key == pin) {
                    isGpio = false;
                    break;
                }
            }
        }

        if (isGpio) {
            if (writeGpioList.size() > 0) {
                Iterator<Integer> iterator = writeGpioList.keySet().iterator();
                while (iterator.hasNext()) {
                    int key = iterator.next();
                    if (key == pin) {
                        isGpio = false;
                        break;
                    }
                }
            }
        }

        if (isGpio) {
            // Example: playGpioList(5, 0) stores pin 5 in the read list; a later playGpioList(5,
            // 1) finds it there and returns false, so pin 5 stays a read pin.
            int mfdNewGpio = mGpioSet.InitGpio(pin, state);
            if (state == 0) {
                readGpioList.put(pin,mfdNewGpio);
            } else {
                writeGpioList.put(pin,mfdNewGpio);
            }
        }

        return isGpio;
    }

    public int readListSingleGpio(int pin) {
        // Stays -1 when the pin is not in the read list, including when that list is empty.
        int value = -1;
        if (readGpioList.size() > 0) {
            Iterator<Integer> iterator = readGpioList.keySet().iterator();
            while (iterator.hasNext()) {
                int key = iterator.next();
                if (key == pin) {
                    value = mGpioSet.GetGpioValue(readGpioList.get(key));
                    break;
                }
            }
        }
        return value;
    }

    public HashMap<Integer, Integer> readListAllGpio() {
        // A new map from pin to current value, so callers can change it without affecting
        // readGpioList; it is empty when no read pins are registered.
        HashMap<Integer, Integer> mGpioMaps = new HashMap<>();
        if (readGpioList.size() > 0) {

            Iterator<Integer> iterator = readGpioList.keySet().iterator();
            while (iterator.hasNext()) {
                int key = iterator.next();
                int value = mGpioSet.GetGpioValue(readGpioList.get(key));
                mGpioMaps.put(key,value);
            }

        }
        return mGpioMaps;
    }

    public void writeListSingleGpio(int pin, int value) {
        if (writeGpioList.size() > 0) {
            Iterator<Integer> iterator = writeGpioList.keySet().iterator();
            while (iterator.hasNext()) {
                int key = iterator.next();
                if (key == pin) {
                    mGpioSet.SetGpioValue(writeGpioList.get(key), value);
                    break;
                }
            }
        }
    }

    /**
     * Example: with pins 7 and 8 in the write list and a map of 7 to 1 and 9 to 0, only pin 7 is
     * set to 1; pin 9 is ignored and pin 8 is not written.
     */
    public void writeListAllGpio(HashMap<Integer, Integer> mGpioMaps) {
        if (writeGpioList.size() > 0) {
            Iterator<Integer> iterator = writeGpioList.keySet().iterator();
            while (iterator.hasNext()) {
                int key = iterator.next();
                if (mGpioMaps.size() > 0) {
                    Iterator<Integer> mIterator = mGpioMaps.keySet().iterator();
                    while (mIterator.hasNext()) {
                        int mKey = mIterator.next();
                        if (key == mKey) {
                            mGpioSet.SetGpioValue(writeGpioList.get(key), mGpioMaps.get(mKey));
                            break;
                        }
                    }
                }
            }
        }
    }

    public void relaseListGpio() {
        if (readGpioList.size() > 0) {
            Iterator<Integer> iterator = readGpioList.keySet().iterator();
            while (iterator.hasNext()) {
                int key = iterator.next();
                mGpioSet.UninitGpio(readGpioList.get(key));
            }
        }
        // Clearing after the uninit calls lets playGpioList register these pins again.
        readGpioList.clear();

        if (writeGpioList.size() > 0) {
            Iterator<Integer> iterator = writeGpioList.keySet().iterator();
            while (iterator.hasNext()) {
                int key = iterator.next();
                mGpioSet.UninitGpio(writeGpioList.get(key));
            }
        }
        writeGpioList.clear();

    }

}
