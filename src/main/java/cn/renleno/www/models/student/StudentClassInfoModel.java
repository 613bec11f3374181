package cn.renleno.www.models.student;

public class StudentClassInfoModel {
    private SecondModel second;

    public SecondModel getSecond() {
        return second;
    }

    public static class SecondModel {
        private String logo;

        public String getLogo() {
            return logo;
        }
    }
}
