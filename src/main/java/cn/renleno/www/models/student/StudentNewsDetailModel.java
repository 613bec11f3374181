package cn.renleno.www.models.student;

public class StudentNewsDetailModel {
    private String fourth;
    private SecondModel second;
    private boolean first;

    public String getFourth() {
        return fourth;
    }

    public SecondModel getSecond() {
        return second;
    }

    public boolean isFirst() {
        return first;
    }

    public static class SecondModel {
        private String content;
        private String cover;
        private String description;
        private String id;
        private String publishTime;
        private String publisher;
        private String source;
        private String title;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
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

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(String publishTime) {
            this.publishTime = publishTime;
        }

        public String getPublisher() {
            return publisher;
        }

        public void setPublisher(String publisher) {
            this.publisher = publisher;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
