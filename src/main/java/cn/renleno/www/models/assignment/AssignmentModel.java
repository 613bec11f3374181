package cn.renleno.www.models.assignment;

import java.util.List;

public class AssignmentModel {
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
        private String createTime;
        private String handInTime;
        private String modifyTime;
        private String sendTime;
        private String title;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getHandInTime() {
            return handInTime;
        }

        public String getModifyTime() {
            return modifyTime;
        }

        public void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }

        public String getSendTime() {
            return sendTime;
        }

        public void setSendTime(String sendTime) {
            this.sendTime = sendTime;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
