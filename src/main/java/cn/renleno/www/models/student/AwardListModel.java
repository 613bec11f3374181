/*
 * Holds an award list: a flag first, a string fourth and a list of SecondModel entries, saved to
 * or restored from private SharedPreferences. save flattens the list into keys made of the index,
 * a fixed prefix and the field name, then records the count under "SecondModelList". take reads
 * that count back and rebuilds one entry per index. The preference file name and key prefix are
 * the same strings StudentStyleItemModel uses, so the two classes read and write the same entries.
 */
package cn.renleno.www.models.student;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class AwardListModel {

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
         * Key prefix for each entry's saved fields; with index 2, the id is stored under
         * "2StudentStyleItemModelSecondModelid".
         */
        private static final String TAG = "StudentStyleItemModelSecondModel";
        private String id;
        private String type;
        private String photo;
        private String order;
        private String createTime;
        private String awardName;
        private String studentName;
        private String studentAward;
        private String studentPhoto;

        public SecondModel() {
        }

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

        public String getAwardName() {
            return awardName;
        }

        public void setAwardName(String awardName) {
            this.awardName = awardName;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public String getStudentAward() {
            return studentAward;
        }

        public void setStudentAward(String studentAward) {
            this.studentAward = studentAward;
        }

        public String getStudentPhoto() {
            return studentPhoto;
        }

        public void setStudentPhoto(String studentPhoto) {
            this.studentPhoto = studentPhoto;
        }
    }

    private static final String TAG = "StudentStyleItemModel";

    /**
     * Writes first and fourth, and for each entry only id, type, photo, order and createTime;
     * awardName, studentName, studentAward and studentPhoto are not saved. A null list throws in
     * the loop before commit, so nothing is written.
     */
    public static void save(Context context, AwardListModel model) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("first", model.first);
        editor.putString("fourth", model.fourth);
        int i = 0;
        for (SecondModel s : model.second) {
            editor.putString(i + SecondModel.TAG + "id", s.id);
            editor.putString(i + SecondModel.TAG + "type", s.type);
            editor.putString(i + SecondModel.TAG + "photo", s.photo);
            editor.putString(i + SecondModel.TAG + "order", s.order);
            editor.putString(i + SecondModel.TAG + "createTime", s.createTime);
            i++;
        }
        // The count is written after the loop, so it equals the number of entries saved. Keys left
        // from an earlier, longer list stay in the file, but take never reads past this count.
        editor.putInt("SecondModelList", i);
        // commit writes synchronously on the calling thread, so the data is stored by the time
        // save returns.
        editor.commit();
    }

    /**
     * Returns a new model with a non-null list. With nothing saved, first is false, fourth is ""
     * and the list is empty because the count defaults to 0. Missing strings come back as "", and
     * the four fields that save skips stay null.
     */
    public static AwardListModel take(Context context) {
        AwardListModel model = new AwardListModel();
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String defValue = "";
        model.first = sp.getBoolean("first", false);
        model.fourth = sp.getString("fourth", defValue);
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
