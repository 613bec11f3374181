/*
 * Holds a summary record made of a boolean, a string, and a nested record with a name, a logo,
 * counts and three name/photo lists. It persists that record to a private SharedPreferences file
 * named "StudentSummaryModel" and reads it back. save() flattens the nested record into prefixed
 * keys and writes each list as numbered entries plus a count key. take() builds a fresh object by
 * reading the same keys, so the two methods must agree on every key string; renaming a key in one
 * and not the other silently loses that value. take() never returns null.
 */
package cn.renleno.www.models.student;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class StudentSummaryModel {
    private static final String TAG = "StudentSummaryModel";
    private boolean first;
    private SecondModel second;
    private String fourth;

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
     * Writes every key through one editor and a single commit(). commit() writes synchronously on
     * the calling thread, so calling this from the UI thread blocks it for the disk write.
     */
    public static void save(Context context, StudentSummaryModel studentSummaryModel) {
        final SharedPreferences sp = context.getSharedPreferences("StudentSummaryModel", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        // Any exception here, such as a null second or a null list, is swallowed, and control goes
        // straight on to commit(). For example, a null second stores only first and fourth, while
        // the nested keys from the previous save stay as they were.
        try {
            editor.putBoolean("first", studentSummaryModel.first);
            editor.putString("fourth", studentSummaryModel.fourth);
            // index is always 0, so each scalar key of the nested record gets a literal "0"
            // prefix, e.g. "0StudentSummaryModelSecondModelname"; take() builds its keys with the
            // same prefix.
            int index = 0;
            editor.putString(index + "StudentSummaryModelSecondModelname", studentSummaryModel.second.name);
            editor.putString(index + "StudentSummaryModelSecondModellogo", studentSummaryModel.second.logo);
            editor.putInt(index + "StudentSummaryModelSecondModelstudentCount", studentSummaryModel.second.studentCount);
            editor.putInt(index + "StudentSummaryModelSecondModelaskForLeaveCount", studentSummaryModel.second.askForLeaveCount);
            editor.putInt(index + "StudentSummaryModelSecondModellateCount", studentSummaryModel.second.lateCount);
            editor.putInt(index + "StudentSummaryModelSecondModelabsenceCount", studentSummaryModel.second.absenceCount);
            // Each entry is keyed by list name, position and field suffix. For example, the photo
            // of the third late entry goes to "lateList2StudentSummaryModelSecondModelphoto".
            int count = 0;
            for (SecondModel.StudentInfoModel info : studentSummaryModel.second.lateList) {
                editor.putString("lateList" + count + "StudentSummaryModelSecondModelname", info.name);
                editor.putString("lateList" + count + "StudentSummaryModelSecondModelphoto", info.photo);
                count++;
            }
            // The count key is written after the loop, so it always equals the number of entries
            // put. take() reads exactly this many positions.
            editor.putInt("StudentSummaryModelSecondModellateList", count);

            // Entries left over from an earlier, longer save are never removed. If a list had 5
            // entries and now has 3, positions 3 and 4 stay in the file, but take() stops at the
            // new count of 3 and never reads them.
            count = 0;
            for (SecondModel.StudentInfoModel info : studentSummaryModel.second.askForLeaveList) {
                editor.putString("askForLeaveList" + count + "StudentSummaryModelSecondModelname", info.name);
                editor.putString("askForLeaveList" + count + "StudentSummaryModelSecondModelphoto", info.photo);
                count++;
            }
            editor.putInt("StudentSummaryModelSecondModelaskForLeaveList", count);

            count = 0;
            for (SecondModel.StudentInfoModel info : studentSummaryModel.second.absenceList) {
                editor.putString("absenceList" + count + "StudentSummaryModelSecondModelname", info.name);
                editor.putString("absenceList" + count + "StudentSummaryModelSecondModelphoto", info.photo);
                count++;
            }
            editor.putInt("StudentSummaryModelSecondModelabsenceList", count);
        } catch (Exception ignored) {
        }
        // Runs even after an exception in the block above, so a partial write is committed rather
        // than discarded.
        editor.commit();
    }

    /**
     * Builds a new object from the stored keys. A missing key falls back to false, defValue or 0,
     * so calling this before any save() yields default fields and three empty lists rather than
     * null.
     */
    public static StudentSummaryModel take(Context context) {
        final String defValue = "";
        StudentSummaryModel studentSummaryModel = new StudentSummaryModel();
        try {
            SharedPreferences pre = context.getSharedPreferences("StudentSummaryModel", Context.MODE_PRIVATE);
            studentSummaryModel.first = pre.getBoolean("first", false);
            studentSummaryModel.fourth = pre.getString("fourth", defValue);
            int index = 0;
            // The early and ok counts and lists are never read here; in the result the counts are
            // 0 and earlyList and okList are null.
            SecondModel second = new SecondModel();
            second.name = pre.getString(index + "StudentSummaryModelSecondModelname", defValue);
            second.logo = pre.getString(index + "StudentSummaryModelSecondModellogo", defValue);
            second.studentCount = pre.getInt(index + "StudentSummaryModelSecondModelstudentCount", 0);
            second.askForLeaveCount = pre.getInt(index + "StudentSummaryModelSecondModelaskForLeaveCount", 0);
            second.lateCount = pre.getInt(index + "StudentSummaryModelSecondModellateCount", 0);
            second.absenceCount = pre.getInt(index + "StudentSummaryModelSecondModelabsenceCount", 0);
            // The three lists are created, and second is attached, before any entry is read. If a
            // read throws part-way, the caller still gets a non-null second holding the entries
            // added so far.
            second.lateList = new ArrayList<>();
            second.askForLeaveList = new ArrayList<>();
            second.absenceList = new ArrayList<>();
            studentSummaryModel.second = second;
            // j and count are shared by all three loops, so each must be reset before its loop;
            // otherwise a later list would start at the previous list's end position.
            int j = 0;
            // Loads exactly as many entries as save() counted. A position missing inside that
            // range still becomes an entry, holding the fallback strings.
            int count = pre.getInt("StudentSummaryModelSecondModellateList", 0);
            for (; j < count; j++) {
                SecondModel.StudentInfoModel info = new SecondModel.StudentInfoModel();
                info.name = pre.getString("lateList" + j + "StudentSummaryModelSecondModelname", defValue);
                info.photo = pre.getString("lateList" + j + "StudentSummaryModelSecondModelphoto", defValue);
                studentSummaryModel.second.lateList.add(info);
            }
            j = 0;
            count = pre.getInt("StudentSummaryModelSecondModelaskForLeaveList", 0);
            for (; j < count; j++) {
                SecondModel.StudentInfoModel info = new SecondModel.StudentInfoModel();
                info.name = pre.getString("askForLeaveList" + j + "StudentSummaryModelSecondModelname", defValue);
                info.photo = pre.getString("askForLeaveList" + j + "StudentSummaryModelSecondModelphoto", defValue);
                studentSummaryModel.second.askForLeaveList.add(info);
            }
            j = 0;
            count = pre.getInt("StudentSummaryModelSecondModelabsenceList", 0);
            for (; j < count; j++) {
                SecondModel.StudentInfoModel info = new SecondModel.StudentInfoModel();
                info.name = pre.getString("absenceList" + j + "StudentSummaryModelSecondModelname", defValue);
                info.photo = pre.getString("absenceList" + j + "StudentSummaryModelSecondModelphoto", defValue);
                studentSummaryModel.second.absenceList.add(info);
            }
        } catch (Exception ignored) {
        }
        return studentSummaryModel;
    }

    /**
     * Nested record with a name, a logo, counts and name/photo lists. Only name, logo,
     * studentCount, askForLeaveCount, lateCount, absenceCount and the late, leave and absence
     * lists pass through save() and take().
     */
    public static class SecondModel {
        private static final String TAG = "StudentSummaryModelSecondModel";
        private String name;
        private String logo;
        private int studentCount;
        private int askForLeaveCount;
        /**
         * earlyCount and okCount are held in memory only; neither save() nor take() touches them.
         */
        private int earlyCount;
        private int okCount;
        private int lateCount;
        private int absenceCount;

        public int getOkCount() {
            return okCount;
        }

        public void setokCount(int okCount) {
            this.okCount = okCount;
        }

        public int getEarlyCount() {
            return earlyCount;
        }

        public void setEarlyCount(int earlyCount) {
            this.earlyCount = earlyCount;
        }

        public List<StudentInfoModel> getEarlyList() {
            return earlyList;
        }

        public void setEarlyList(List<StudentInfoModel> earlyList) {
            this.earlyList = earlyList;
        }

        public List<StudentInfoModel> getOkList() {
            return okList;
        }

        public void setOkList(List<StudentInfoModel> okList) {
            this.okList = okList;
        }

        /**
         * None of the five lists has an initializer, so each stays null until set. The exception
         * is the late, leave and absence lists, which take() creates.
         */
        private List<StudentInfoModel> earlyList, okList;
        private List<StudentInfoModel> lateList;
        private List<StudentInfoModel> askForLeaveList;
        private List<StudentInfoModel> absenceList;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public int getStudentCount() {
            return studentCount;
        }

        public void setStudentCount(int studentCount) {
            this.studentCount = studentCount;
        }

        public int getAskForLeaveCount() {
            return askForLeaveCount;
        }

        public void setAskForLeaveCount(int askForLeaveCount) {
            this.askForLeaveCount = askForLeaveCount;
        }

        public int getLateCount() {
            return lateCount;
        }

        public void setLateCount(int lateCount) {
            this.lateCount = lateCount;
        }

        public int getAbsenceCount() {
            return absenceCount;
        }

        public void setAbsenceCount(int absenceCount) {
            this.absenceCount = absenceCount;
        }

        /**
         * Returns the stored list itself, not a copy, so adding to it changes what the next save()
         * writes.
         */
        public List<StudentInfoModel> getLateList() {
            return lateList;
        }

        public void setLateList(List<StudentInfoModel> lateList) {
            this.lateList = lateList;
        }

        public List<StudentInfoModel> getAskForLeaveList() {
            return askForLeaveList;
        }

        public void setAskForLeaveList(List<StudentInfoModel> askForLeaveList) {
            this.askForLeaveList = askForLeaveList;
        }

        public List<StudentInfoModel> getAbsenceList() {
            return absenceList;
        }

        public void setAbsenceList(List<StudentInfoModel> absenceList) {
            this.absenceList = absenceList;
        }

        /**
         * Name and photo pair. save() writes both strings under the position the entry has in its
         * list.
         */
        public static class StudentInfoModel {
            private static final String TAG = "StudentSummaryModelSecondModelStudentInfoModel";
            private String name;
            private String photo;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPhoto() {
                return photo;
            }

            public void setPhoto(String photo) {
                this.photo = photo;
            }
        }
    }
}
