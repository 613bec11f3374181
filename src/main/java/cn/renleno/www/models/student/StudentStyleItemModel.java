/*
 * Holds a style list: a flag first, a string fourth and a list of SecondModel entries, each with
 * id, type, photo, order and createTime. It is saved to or restored from the private
 * SharedPreferences file "StudentStyleItemModel". save writes each entry under keys made of the
 * index, prefix and field name, then the count under "SecondModelList". take reads the count and
 * rebuilds the entries in order. AwardListModel uses the same file name, prefix and keys, so the
 * data one class saves is what the other reads.
 */
package cn.renleno.www.models.student;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class StudentStyleItemModel {

    private boolean first;
    private String fourth;
    private List<SecondModel> second;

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
         * Prefix for entry keys; entry 1's order is stored as
         * "1StudentStyleItemModelSecondModelorder".
         */
        private static final String TAG = "StudentStyleItemModelSecondModel";
        private String id;
        private String type;
        private String photo;
        private String order;
        private String createTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }

    private static final String TAG = "StudentStyleItemModel";

    /**
     * <p>保存数据</p>
     *
     * @param context <p>上下文</p>
     * @param model   <p>模型</p>
     */
    public static void save(Context context, StudentStyleItemModel model) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("first", model.first);
        editor.putString("fourth", model.fourth);
        int i = 0;
        // A null list throws here before commit, so nothing is saved.
        for (SecondModel s : model.second) {
            editor.putString(i + SecondModel.TAG + "id", s.id);
            editor.putString(i + SecondModel.TAG + "type", s.type);
            editor.putString(i + SecondModel.TAG + "photo", s.photo);
            editor.putString(i + SecondModel.TAG + "order", s.order);
            editor.putString(i + SecondModel.TAG + "createTime", s.createTime);
            i++;
        }
        // Stored after the loop, so it matches the number of entries written. Leftover keys from a
        // longer earlier list stay in the file but are not read.
        editor.putInt("SecondModelList", i);
        // commit is synchronous, so the file is written by the time save returns.
        editor.commit();
    }

    /**
     * <p>取值</p>
     *
     * @param context <p>上下文</p>
     */
    public static StudentStyleItemModel take(Context context) {
        StudentStyleItemModel model = new StudentStyleItemModel();
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String defValue = "";
        model.first = sp.getBoolean("first", false);
        model.fourth = sp.getString("fourth", defValue);
        // The list is always created, so callers get an empty list rather than null when nothing
        // was saved, since the count defaults to 0. Missing fields read as "".
        model.second = new ArrayList<>();
        int lenth = sp.getInt("SecondModelList", 0);
        for (int i = 0; i < lenth; i++) {
            SecondModel s = new SecondModel();
            s.id = sp.getString(i + SecondModel.TAG + "id", defValue);
            s.type = sp.getString(i + SecondModel.TAG + "type", defValue);
            s.photo = sp.getString(i + SecondModel.TAG + "photo", defValue);
            s.order = sp.getString(i + SecondModel.TAG + "order", defValue);
            s.createTime = sp.getString(i + SecondModel.TAG + "createTime", defValue);
            model.second.add(s);
        }
        return model;
    }

}
