package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;

/**
 * Element "broadcastaudio": the list of audio files a program offers for broadcasting. It shows
 * nothing; the broadcast screens read its list.
 */
public class BroadcastAudio extends BaseElementView {

    private final List<AudioBean> audioDatas = new ArrayList<AudioBean>();

    public BroadcastAudio(Context context) {
        super(context);
    }

    /**
     * Each item with a "src" becomes one audio file below the program folder; its name is the
     * item's "name", else the file name.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        audioDatas.clear();
        List<ItemData> items = element.getElementData().getItems();
        if (items == null) {
            return;
        }
        for (ItemData item : items) {
            String src = item.get("src");
            if (TextUtils.isEmpty(src)) {
                continue;
            }
            String path = element.getDataProvider().getFilePrefix() + src;
            String name = item.get("name");
            if (TextUtils.isEmpty(name)) {
                name = new File(src).getName();
            }
            audioDatas.add(new AudioBean(name, path));
        }
    }

    public List<AudioBean> getAudioDatas() {
        return audioDatas;
    }

    /**
     * One audio file offered for broadcasting; check marks it as chosen in a list.
     */
    public static class AudioBean implements Serializable {
        private String audioName;
        private String audioPath;
        private boolean check;

        public AudioBean(String audioName, String audioPath) {
            this.audioName = audioName;
            this.audioPath = audioPath;
        }

        public String getAudioName() {
            return audioName;
        }

        public String getAudioPath() {
            return audioPath;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
