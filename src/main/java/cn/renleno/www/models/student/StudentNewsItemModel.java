/*
 * Holds a news list: a flag first, a string fourth and a list of SecondModel items, each with id,
 * title, cover, description and publishTime. It is stored in the private SharedPreferences file
 * "StudentNewsItemModel". save writes each item under keys made of the index, prefix and field,
 * then the item count under "SecondModelList". take uses that count to rebuild the list in the
 * same order.
 */
package cn.renleno.www.models.student;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class StudentNewsItemModel {

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public List<SecondModel> getSecond() {
        return second;
    }

    public void setSecond(List<SecondModel> second) {
        this.second = second;
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public static class SecondModel {
        /**
         * Key prefix for item fields; the first item's title is stored under
         * "0StudentNewsItemModelSecondModeltitle".
         */
        private static final String TAG = "StudentNewsItemModelSecondModel";

        private String id;
        private String title;
        private String cover;
        private String description;
        private String publishTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(String publishTime) {
            this.publishTime = publishTime;
        }
    }

    private boolean first;
    private String fourth;
    private List<SecondModel> second;

    private static final String TAG = "StudentNewsItemModel";

    /**
     * Saves every field of every item. A null list throws in the loop before commit, so nothing is
     * written.
     */
    public static void save(Context context, StudentNewsItemModel model) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("first", model.first);
        editor.putString("fourth", model.fourth);
        int i = 0;
        for (SecondModel s : model.second) {
            editor.putString(i + SecondModel.TAG + "id", s.id);
            editor.putString(i + SecondModel.TAG + "title", s.title);
            editor.putString(i + SecondModel.TAG + "cover", s.cover);
            editor.putString(i + SecondModel.TAG + "description", s.description);
            editor.putString(i + SecondModel.TAG + "publishTime", s.publishTime);
            i++;
        }
        // The count is the number of items looped over. Entries left from a longer earlier save
        // remain in the file but are ignored by take.
        editor.putInt("SecondModelList", i);
        editor.commit();
    }

    /**
     * Returns a fresh model whose list is never null. With no saved data, first is false, fourth
     * is "" and the list is empty, and any missing item field reads as "".
     */
    public static StudentNewsItemModel take(Context context) {
        StudentNewsItemModel model = new StudentNewsItemModel();
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String defValue = "";
        model.first = sp.getBoolean("first", false);
        model.fourth = sp.getString("fourth", defValue);
        model.second = new ArrayList<>();
        int lenth = sp.getInt("SecondModelList", 0);
        // Reads items 0 to count minus 1, so a count of 3 restores the keys whose prefixes start
        // with 0, 1 and 2.
        for (int i = 0; i < lenth; i++) {
            SecondModel s = new SecondModel();
            s.id = sp.getString(i + SecondModel.TAG + "id", defValue);
            s.title = sp.getString(i + SecondModel.TAG + "title", defValue);
            s.cover = sp.getString(i + SecondModel.TAG + "cover", defValue);
            s.description = sp.getString(i + SecondModel.TAG + "description", defValue);
            s.publishTime = sp.getString(i + SecondModel.TAG + "publishTime", defValue);
            model.second.add(s);
        }
        return model;
    }

}
