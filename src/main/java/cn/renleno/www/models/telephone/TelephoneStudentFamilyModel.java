package cn.renleno.www.models.telephone;

public class TelephoneStudentFamilyModel {
    private String fourth;
    private String second;
    private boolean first;

    public String getFourth() {
        return fourth;
    }

    public String getSecond() {
        return second;
    }

    public boolean isFirst() {
        return first;
    }

    public static class FamilyModels {
        private String fileId;
        private String name;
        private String phoneNumber;

        public String getFileId() {
            return fileId;
        }

        public String getName() {
            return name;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }
}
