/*
 * Holds one style detail: a flag first, a string fourth and a single SecondModel with id, photo
 * and createTime. It is kept in the private SharedPreferences file "StudentStyleDetailModel". save
 * and take both use index 0 in every field key and store no count, and both swallow any exception.
 */
package cn.renleno.www.models.student;

import android.content.Context;
import android.content.SharedPreferences;

public class StudentStyleDetailModel {
    public static class SecondModel {
        /**
         * Field keys are 0 followed by this prefix and the field name, for example
         * "0StudentStyleDetailModelSecondModelphoto".
         */
        public static final String TAG = "StudentStyleDetailModelSecondModel";
        private String id;
        private String photo;
        private String createTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }

    private boolean first;
    private String fourth;
    private SecondModel second;

    private static final String TAG = "StudentStyleDetailModel";

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public SecondModel getSecond() {
        return second;
    }

    public void setSecond(SecondModel second) {
        this.second = second;
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    /**
     * <p>保存数据</p>
     *
     * @param context <p>上下文</p>
     * @param model   <p>模型</p>
     */
    public static void save(Context context, StudentStyleDetailModel model) {
        // If model.second is null, the first field access throws and the catch ends the method.
        // commit is never reached, so nothing is written.
        try {
            SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("first", model.first);
            editor.putString("fourth", model.fourth);
            int i = 0;
            editor.putString(i + SecondModel.TAG + "id", model.second.id);
            editor.putString(i + SecondModel.TAG + "photo", model.second.photo);
            editor.putString(i + SecondModel.TAG + "createTime", model.second.createTime);
            editor.commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * <p>取值</p>
     *
     * @param context <p>上下文</p>
     */
    public static StudentStyleDetailModel take(Context context) {
        StudentStyleDetailModel model = new StudentStyleDetailModel();
        // If reading fails, the catch lets the method return the model with whatever was set so
        // far; second stays null unless the whole block finished.
        try {
            SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            String defValue = "";
            // With no saved data, first is false, and fourth and each field of second read as "",
            // so second is non-null but empty.
            model.first = sp.getBoolean("first", false);
            model.fourth = sp.getString("fourth", defValue);
            int i = 0;
            SecondModel s = new SecondModel();
            s.id = sp.getString(i + SecondModel.TAG + "id", defValue);
            s.photo = sp.getString(i + SecondModel.TAG + "photo", defValue);
            s.createTime = sp.getString(i + SecondModel.TAG + "createTime", defValue);
            model.second = s;
        } catch (Exception ignored) {
        }
        return model;
    }

}
