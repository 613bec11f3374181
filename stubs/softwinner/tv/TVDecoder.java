// Stand-in for softwinner.tv.TVDecoder, the Allwinner AV-in decoder of the board firmware (not
// served). There is no AV input here: the calls are accepted and the preview stays empty.
package softwinner.tv;

import android.view.Surface;

public class TVDecoder {

    public TVDecoder() {
    }

    public int connect(int interfaceType, int system, int format, int channel) {
        return 0;
    }

    public int disconnect() {
        return 0;
    }

    public int startDecoder() {
        return 0;
    }

    public void setColor(int luma, int contrast, int saturation, int hue) {
    }

    public void setSize(int left, int top, int right, int bottom) {
    }

    public void setPreviewDisplay(Surface surface) {
    }
}
