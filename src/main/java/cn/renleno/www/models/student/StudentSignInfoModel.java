/*
 * Student sign-in response: a boolean first flag, a fourth string and one nested record with card
 * id, check time, class name, name, photo and result, all text. Nothing here assigns these fields,
 * so second reads null and first reads false unless set by reflection.
 */
package cn.renleno.www.models.student;

public class StudentSignInfoModel {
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
        private String cardId;
        private String checkTime;
        private String className;
        private String name;
        private String photo;
        private String result;

        public String getCardId() {
            return cardId;
        }

        public String getCheckTime() {
            return checkTime;
        }

        public String getClassName() {
            return className;
        }

        public String getName() {
            return name;
        }

        public String getPhoto() {
            return photo;
        }

        public String getResult() {
            return result;
        }
    }
}
