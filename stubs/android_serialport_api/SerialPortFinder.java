// Replaces android_serialport_api.SerialPortFinder (classic serial-port library, not served under
// this package): lists the serial device files of the drivers that /proc/tty/drivers names.
package android_serialport_api;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SerialPortFinder {

    public String[] getAllDevicesPath() {
        List<String> devices = new ArrayList<>();
        File[] files = new File("/dev").listFiles();
        if (files == null) {
            return new String[0];
        }
        for (String root : serialDriverRoots()) {
            for (File file : files) {
                if (file.getAbsolutePath().startsWith(root)) {
                    devices.add(file.getAbsolutePath());
                }
            }
        }
        return devices.toArray(new String[0]);
    }

    /** Device path prefixes of the drivers of type "serial", e.g. /dev/ttyS. */
    private static List<String> serialDriverRoots() {
        List<String> roots = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/tty/drivers"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] w = line.trim().split(" +");
                if (w.length >= 5 && "serial".equals(w[w.length - 1])) {
                    roots.add(w[w.length - 4]);
                }
            }
        } catch (IOException ignored) {
        }
        return roots;
    }
}
