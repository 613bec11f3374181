/*
 * Holds an exam-room record: a first flag plus a ThirdBean with exam, room, course, times, seating
 * grid size, custom display fields, student counts, and lists of students and teachers. ThirdBean
 * and TeachersBean can each write their plain fields to a private SharedPreferences file named by
 * their TAG constant and read them back. Each file holds a single record, so every save replaces
 * the one before it. save and take skip number and both lists, and StudentsBean has no persistence
 * of its own.
 */
package cn.renleno.www.playercomponents.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class ExaminationRInformationInfoModel {

    private boolean first;
    private ThirdBean third;

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public ThirdBean getThird() {
        return third;
    }

    public void setThird(ThirdBean third) {
        this.third = third;
    }

    public static class ThirdBean {
        /**
         * The file name is fixed, so all ThirdBean instances share one stored record.
         */
        private static final String TAG = "ExaminationRInformationInfoItemModel";

        private String examName;
        private String examroomName;
        private String courseName;
        private String beginTime;
        private String endTime;
        private String sectionTime;
        private String number;
        /**
         * Grid dimensions are stored and restored as strings; nothing here parses them.
         */
        private String columnCount;
        private String rowCount;
        private String displayCustomFields1;
        private String displayCustomFields2;
        private int allStudentCount;
        private int attendStudentCount;
        /**
         * save never writes these lists and take never reads them; they hold whatever the setters
         * were given, which may be null.
         */
        private List<StudentsBean> students;
        private List<TeachersBean> teachers;

        /**
         * Writes the fields of the model passed in, not of this instance. Any exception, including
         * one from a null model, is caught and dropped.
         */
        public void save(Context context, ThirdBean model) {
            try {
                SharedPreferences share = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = share.edit();
                // A null string removes the key, so that field reads back later as the
                // empty-string default.
                edit.putString("examName", model.examName);
                edit.putString("examroomName", model.examroomName);
                edit.putString("courseName", model.courseName);
                edit.putString("beginTime", model.beginTime);
                edit.putString("endTime", model.endTime);
                edit.putString("sectionTime", model.sectionTime);
                edit.putString("columnCount", model.columnCount);
                edit.putString("rowCount", model.rowCount);
                edit.putString("displayCustomFields1", model.displayCustomFields1);
                edit.putString("displayCustomFields2", model.displayCustomFields2);
                edit.putInt("allStudentCount", model.allStudentCount);
                edit.putInt("attendStudentCount", model.attendStudentCount);
                // commit writes before it returns, but its boolean result is ignored, so a failed
                // write goes unreported.
                edit.commit();
            } catch (Exception e) {
            }

        }

        /**
         * Builds and returns a new ThirdBean and leaves this one unchanged. A missing key gives ""
         * or 0, while number and the lists stay null. If reading fails part way, the fields
         * already set are kept and the rest stay null or 0.
         */
        public ThirdBean take(Context context) {
            ThirdBean model = new ThirdBean();
            try {
                SharedPreferences share = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                model.examName = share.getString("examName", "");
                model.examroomName = share.getString("examroomName", "");
                model.courseName = share.getString("courseName", "");
                model.beginTime = share.getString("beginTime", "");
                model.endTime = share.getString("endTime", "");
                model.sectionTime = share.getString("sectionTime", "");
                model.columnCount = share.getString("columnCount", "");
                model.rowCount = share.getString("rowCount", "");
                model.displayCustomFields1 = share.getString("displayCustomFields1", "");
                model.displayCustomFields2 = share.getString("displayCustomFields2", "");
                model.allStudentCount = share.getInt("allStudentCount", 0);
                model.attendStudentCount = share.getInt("attendStudentCount", 0);
            } catch (Exception e) {

            }
            // Returned even when reading failed, so this method never returns null.
            return model;
        }

        public String getExamName() {
            return examName;
        }

        public void setExamName(String examName) {
            this.examName = examName;
        }

        public String getExamroomName() {
            return examroomName;
        }

        public void setExamroomName(String examroomName) {
            this.examroomName = examroomName;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getSectionTime() {
            return sectionTime;
        }

        public void setSectionTime(String sectionTime) {
            this.sectionTime = sectionTime;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getColumnCount() {
            return columnCount;
        }

        public void setColumnCount(String columnCount) {
            this.columnCount = columnCount;
        }

        public String getRowCount() {
            return rowCount;
        }

        public void setRowCount(String rowCount) {
            this.rowCount = rowCount;
        }

        public String getDisplayCustomFields1() {
            return displayCustomFields1;
        }

        public void setDisplayCustomFields1(String displayCustomFields1) {
            this.displayCustomFields1 = displayCustomFields1;
        }

        public String getDisplayCustomFields2() {
            return displayCustomFields2;
        }

        public void setDisplayCustomFields2(String displayCustomFields2) {
            this.displayCustomFields2 = displayCustomFields2;
        }

        public int getAllStudentCount() {
            return allStudentCount;
        }

        public void setAllStudentCount(int allStudentCount) {
            this.allStudentCount = allStudentCount;
        }

        public int getAttendStudentCount() {
            return attendStudentCount;
        }

        public void setAttendStudentCount(int attendStudentCount) {
            this.attendStudentCount = attendStudentCount;
        }

        public List<StudentsBean> getStudents() {
            return students;
        }

        public void setStudents(List<StudentsBean> students) {
            this.students = students;
        }

        public List<TeachersBean> getTeachers() {
            return teachers;
        }

        public void setTeachers(List<TeachersBean> teachers) {
            this.teachers = teachers;
        }

        /**
         * Teacher name and photo, persisted in a single slot like ThirdBean but in a separate
         * file.
         */
        public static class TeachersBean {
            /**
             * Saving a second teacher overwrites the first, because every TeachersBean uses this
             * one file.
             */
            private static final String TAG = "TeachersBean";

            /**
             * Stores the name and photo of the model passed in; any exception, including one from
             * a null model, is dropped.
             */
            public void save(Context context, TeachersBean model) {
                try {
                    SharedPreferences share = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = share.edit();
                    edit.putString("name", model.name);
                    edit.putString("photo", model.photo);
                    edit.commit();
                } catch (Exception e) {
                }

            }

            /**
             * Returns a new TeachersBean with "" for each missing key and leaves this instance
             * unchanged.
             */
            public TeachersBean take(Context context) {
                TeachersBean model = new TeachersBean();
                try {
                    SharedPreferences share = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                    model.name = share.getString("name", "");
                    model.photo = share.getString("photo", "");
                } catch (Exception e) {

                }
                return model;
            }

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

        /**
         * Seat and attendance data for one student. Row and column are strings, like the grid
         * sizes in ThirdBean.
         */
        public static class StudentsBean {

            private String name;
            private String photo;
            private String rowNumber;
            private String columnNumber;
            /**
             * attendStudentCount is stored separately in ThirdBean; nothing here computes it from
             * these flags.
             */
            private boolean isAttend;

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

            public String getRowNumber() {
                return rowNumber;
            }

            public void setRowNumber(String rowNumber) {
                this.rowNumber = rowNumber;
            }

            public String getColumnNumber() {
                return columnNumber;
            }

            public void setColumnNumber(String columnNumber) {
                this.columnNumber = columnNumber;
            }

            public boolean isIsAttend() {
                return isAttend;
            }

            public void setIsAttend(boolean isAttend) {
                this.isAttend = isAttend;
            }
        }
    }
}
