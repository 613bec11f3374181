/*
 * Notice list response: a boolean first flag and a list of notices, each with an id, title,
 * content and file id. All fields are read-only here and read null or false when unassigned.
 */
package cn.renleno.www.models.student;

import java.util.List;

public class StudentNoticeModel {
    private List<SecondBean> second;
    private boolean first;

    public List<SecondBean> getSecond() {
        return second;
    }

    public boolean isFirst() {
        return first;
    }

    public static class SecondBean {
        private String content;
        private String fileId;
        private String id;
        private String title;

        public String getContent() {
            return content;
        }

        public String getFileId() {
            return fileId;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
