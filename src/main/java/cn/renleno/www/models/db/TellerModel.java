/*
 * Holds a flag first, a string fourth and a nested SecondBean with a code, group id, job, name,
 * photo and int star. Fields have only getters and stay null, false or 0 unless filled by
 * reflection. TellerModel_Government extends this class and reuses SecondBean.
 */
package cn.renleno.www.models.db;

public class TellerModel {
    private String fourth;
    private SecondBean second;
    private boolean first;

    public String getFourth() {
        return fourth;
    }

    public SecondBean getSecond() {
        return second;
    }

    public boolean isFirst() {
        return first;
    }

    public static class SecondBean {
        private String code;
        private String groupId;
        private String job;
        private String name;
        private String photo;
        private int star;

        public String getCode() {
            return code;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getJob() {
            return job;
        }

        public String getName() {
            return name;
        }

        public String getPhoto() {
            return photo;
        }

        public int getStar() {
            return star;
        }
    }
}
