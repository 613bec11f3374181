/*
 * Fills a grid with square GIF emotion cells, one for each name, followed by a final delete cell.
 * For each name, the map gives a relative path. Glide loads that path from a directory under the
 * storage mount when the file exists there, and from the download server otherwise. Both loads
 * skip the memory and disk caches and show a default picture on error. A recycled cell only has
 * its background cleared before it is filled again.
 */
package cn.renleno.www.playercomponents.components.util.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.util.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class EmotionGridViewAdapter extends BaseAdapter{
    private Context context;
    private List<String> emotionNames;
    private int itemWidth;
    private String fileInit;
    private LinkedHashMap<String,String> EMPTY_GIF_MAP;
    public EmotionGridViewAdapter(Context context, List<String> emotionNames, int itemWidth, LinkedHashMap<String,String> EMPTY_GIF_MAP) {
        this.context = context;
        this.emotionNames = emotionNames;
        this.itemWidth = itemWidth;
        this.EMPTY_GIF_MAP=EMPTY_GIF_MAP;
        // The base directory comes from the mount stored in the "player" preferences; map values
        // are appended to it with no separator added.
        fileInit = Utils.getMount(context.getSharedPreferences("player", Context.MODE_PRIVATE))+"/southwingplayer";
    }

    @Override
    public int getCount() {
        // One slot beyond the names holds the delete cell: 20 names give 21 cells, with positions
        // 0 to 19 for names and 20 for delete.
        return emotionNames.size() + 1;
    }

    @Override
    public String getItem(int position) {
        // Valid only below emotionNames.size(); asking for the delete position throws
        // IndexOutOfBoundsException.
        return emotionNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = new GifImageView(context);
                try {
                    // Cells are square, itemWidth on both sides.
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth,itemWidth);
                    convertView.setLayoutParams(params);
                } catch (Exception e) {
                    return convertView;
                }
            } else {
                convertView.setBackgroundResource(0);
            }
            if (position == getCount() - 1) {
                ((GifImageView) convertView).setImageResource(R.drawable.compose_emotion_delete);
            } else {
                String emotionName = emotionNames.get(position);
                // With an empty map or no base directory, the cell is left untouched, so a
                // recycled view keeps whatever image it showed before.
                if(EMPTY_GIF_MAP.size()>0&& !TextUtils.isEmpty(fileInit)) {
                    String fileName=fileInit+EMPTY_GIF_MAP.get(emotionName);
                    File fileDir=new File(fileName);
                    if(!fileDir.exists()){
                        // A missing local file falls back to the server address joined with the
                        // same relative path.
                        fileName= Utils.getDownloadServerWebUri2(context)+EMPTY_GIF_MAP.get(emotionName);
                        Glide.with(context).load(fileName).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.default_picture).into((GifImageView) convertView);
                    }else{
                        try {
                            Glide.with(context).load(fileDir).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.default_picture).into((GifImageView) convertView);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Exceptions above are swallowed, so a partly set up view may be returned.
        return convertView;

    }
}
