package cn.renleno.www.models.schedule;

import java.util.ArrayList;

/**
 * Exam room seating answer: "third" holds the room size, the head counts and the seated students.
 */
public class ExaminationRInformationModel {
    private ThirdBean third;

    public ThirdBean getThird() {
        return third;
    }

    public static class ThirdBean {
        private int allStudentCount;
        private int attendStudentCount;
        private String columnCount;
        private String rowCount;
        private ArrayList<StudentsBean> students;

        public int getAllStudentCount() {
            return allStudentCount;
        }

        public int getAttendStudentCount() {
            return attendStudentCount;
        }

        public String getColumnCount() {
            return columnCount;
        }

        public String getRowCount() {
            return rowCount;
        }

        public ArrayList<StudentsBean> getStudents() {
            return students;
        }

        public static class StudentsBean {
            private String name;
            private String photo;
            private String rowNumber;
            private String columnNumber;
            private boolean isAttend;

            public String getName() {
                return name;
            }

            public String getPhoto() {
                return photo;
            }

            public String getRowNumber() {
                return rowNumber;
            }

            public String getColumnNumber() {
                return columnNumber;
            }

            public boolean isIsAttend() {
                return isAttend;
            }
        }
    }
}
