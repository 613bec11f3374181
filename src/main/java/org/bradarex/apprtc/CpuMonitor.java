package org.bradarex.apprtc;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Samples the device's CPU load from /proc/stat every two seconds while resumed. Where the
 * system does not let the app read /proc/stat, the load stays unknown (-1).
 */
public class CpuMonitor {
    private static final String TAG = "CpuMonitor";
    private static final long SAMPLE_INTERVAL_MS = 2000;

    private ScheduledExecutorService executor;
    private long lastTotal = -1;
    private long lastIdle = -1;
    private volatile int cpuUsageCurrent = -1;

    public CpuMonitor(Context context) {
        resume();
    }

    public synchronized void pause() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public synchronized void resume() {
        if (executor == null) {
            lastTotal = -1;
            executor = Executors.newSingleThreadScheduledExecutor();
            executor.scheduleAtFixedRate(this::sample, 0, SAMPLE_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * CPU load in percent over the last interval, -1 while unknown.
     */
    public int getCpuUsageCurrent() {
        return cpuUsageCurrent;
    }

    private void sample() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            // "cpu  user nice system idle iowait irq softirq ..."
            String[] fields = reader.readLine().trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
            if (lastTotal >= 0 && total > lastTotal) {
                cpuUsageCurrent = (int) (100 * ((total - lastTotal) - (idle - lastIdle)) / (total - lastTotal));
            }
            lastTotal = total;
            lastIdle = idle;
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "cannot read /proc/stat: " + e.getMessage());
        }
    }
}
