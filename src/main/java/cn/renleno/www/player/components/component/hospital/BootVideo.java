/*
 * Stores the element's boot video list as one encoded string under "bootVideo" in
 * TvPlayerPreferences, and the forcePlay flag under "bootVideoIsForcePlay". All playback methods
 * defer to BaseElementView, so the element shows nothing itself.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.utils.preferences.hospital.TvPlayerPreferences;

import java.util.List;

public class BootVideo extends BaseElementView {
    private Context context;

    public BootVideo(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        List<ItemData> items = element.getElementData().getItems();

        var stringBuffer = new StringBuilder();
        // each entry is stored as category!--!len@##@src, entries joined by &##&
        for (int i = 0; i < items.size(); i++) {
            // Items missing src, len or category are skipped with no separator. If the last item
            // is skipped, the previous kept entry still ends with "&##&".
            if (items.get(i) != null && !TextUtils.isEmpty(items.get(i).get("src"))
                    && !TextUtils.isEmpty(items.get(i).get("len")) && !TextUtils.isEmpty(items.get(i).get("category"))
            ) {
                // Example: (news, 10, a.mp4) followed by (ad, 5, b.mp4) gives
                // "news!--!10@##@a.mp4&##&ad!--!5@##@b.mp4".
                if (i == items.size() - 1) {
                    stringBuffer.append(items.get(i).get("category"));
                    stringBuffer.append("!--!");
                    stringBuffer.append(items.get(i).get("len"));
                    stringBuffer.append("@##@");
                    stringBuffer.append(items.get(i).get("src"));
                } else {
                    stringBuffer.append(items.get(i).get("category"));
                    stringBuffer.append("!--!");
                    stringBuffer.append(items.get(i).get("len"));
                    stringBuffer.append("@##@");
                    stringBuffer.append(items.get(i).get("src"));
                    stringBuffer.append("&##&");
                }
            }
        }

        // With no valid items the key is overwritten with an empty string, which clears any
        // earlier list.
        if (!TextUtils.isEmpty(stringBuffer.toString())) {
            TvPlayerPreferences.saveStringConfig(context, "bootVideo", stringBuffer.toString());
        } else {
            TvPlayerPreferences.saveStringConfig(context, "bootVideo", "");
        }

        boolean isForcePlay = false;
        try {
            // A missing value, or anything other than "true" in some case, stores false.
            isForcePlay = Boolean.parseBoolean(element.getElementData().get("forcePlay"));
        } catch (Exception e) {
        }
        TvPlayerPreferences.saveBooleanConfig(context, "bootVideoIsForcePlay", isForcePlay);
    }

    @Override
    public boolean doAction(ActionData action) {
        return super.doAction(action);
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public void play() {
        super.play();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    @Override
    public boolean topMost() {
        return false;
    }
}
