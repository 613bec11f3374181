/*
 * Renders call statistics into a single TextView: setArgument decides visibility from the call's
 * extras, and each updateEncoderStatistics call rebuilds the text from the CpuMonitor reading and
 * from the VideoBwe and ssrc stats reports.
 */
package org.bradarex.apprtc;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.webrtc.StatsReport;

/**
 * Call statistics overlay: the CPU load and the encoder's bandwidth and send figures. It shows
 * only when the call was started with "org.bradarex.apprtc.DISPLAY_HUD" set.
 */
public class HudFragment extends Fragment {
    private static final String EXTRA_DISPLAY_HUD = "org.bradarex.apprtc.DISPLAY_HUD";

    private TextView hudView;
    private CpuMonitor cpuMonitor;
    private boolean displayHud;

    public void setCpuMonitor(CpuMonitor cpuMonitor) {
        this.cpuMonitor = cpuMonitor;
    }

    /**
     * May run before or after the view exists; the flag is kept and applied again in onCreateView.
     */
    public void setArgument(Bundle args) {
        displayHud = args != null && args.getBoolean(EXTRA_DISPLAY_HUD, false);
        if (hudView != null) {
            hudView.setVisibility(displayHud ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hudView = new TextView(inflater.getContext());
        hudView.setTextColor(Color.WHITE);
        hudView.setBackgroundColor(0x80000000);
        hudView.setTextSize(12);
        hudView.setVisibility(displayHud ? View.VISIBLE : View.INVISIBLE);
        return hudView;
    }

    @Override
    public void onDestroyView() {
        // Cleared so updates arriving after the view is gone return early instead of touching a
        // dead view.
        hudView = null;
        super.onDestroyView();
    }

    /**
     * Sets text on the view directly, so it must be called on the UI thread.
     */
    public void updateEncoderStatistics(final StatsReport[] reports) {
        if (!displayHud || hudView == null || !isAdded()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // A reading of -1 means unknown and is left out.
        if (cpuMonitor != null && cpuMonitor.getCpuUsageCurrent() >= 0) {
            text.append("CPU: ").append(cpuMonitor.getCpuUsageCurrent()).append("%\n");
        }
        for (StatsReport report : reports) {
            if (!"VideoBwe".equals(report.type) && !"ssrc".equals(report.type)) {
                continue;
            }
            for (StatsReport.Value value : report.values) {
                if (value.name.startsWith("goog") && (value.name.contains("Bitrate")
                        || value.name.contains("FrameRate") || value.name.contains("Bandwidth"))) {
                    // Keeps goog values naming a bitrate, frame rate or bandwidth, minus the
                    // "goog" prefix: "googTransmitBitrate" shows as "TransmitBitrate: 1200".
                    text.append(value.name.substring(4)).append(": ").append(value.value).append('\n');
                }
            }
        }
        // trim drops the newline after the last entry.
        hudView.setText(text.toString().trim());
    }
}
