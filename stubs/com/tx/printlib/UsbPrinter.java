// Stand-in for com.tx.printlib.UsbPrinter, the vendor library of the USB ticket printer (not served).
// No device is recognised as that printer, so opening fails and nothing is printed; the status
// words read as 0 (no error).
package com.tx.printlib;

import android.content.Context;
import android.hardware.usb.UsbDevice;

public class UsbPrinter {

    public UsbPrinter(Context context) {
    }

    public static boolean checkPrinter(UsbDevice device) {
        return false;
    }

    public boolean open(UsbDevice device) {
        return false;
    }

    public void init() {
    }

    public void doFunction(int function, int param1, int param2) {
    }

    public void outputStringLn(String text) {
    }

    public void printImage(String path) {
    }

    public void printQRcode(String text) {
    }

    public void resetFont() {
    }

    public long getStatus() {
        return 0;
    }

    public long getStatus2() {
        return 0;
    }

    public void close() {
    }
}
