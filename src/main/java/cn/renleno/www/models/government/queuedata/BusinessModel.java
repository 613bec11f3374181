/*
 * Success flag and list of business types with their waiting counts; the list and each entry's
 * fields can be read and set, while first can only be set and is never read back here.
 */
package cn.renleno.www.models.government.queuedata;

import java.util.List;

public class BusinessModel {
    private List<SecondBean> second;
    private boolean first;

    public List<SecondBean> getSecond() {
        return second;
    }

    public void setSecond(List<SecondBean> second) {
        this.second = second;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public static class SecondBean {
        private String typeName;
        /**
         * Number of people waiting for this type; 0 when not set.
         */
        private int waitPerson;

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public int getWaitPerson() {
            return waitPerson;
        }

        public void setWaitPerson(int waitPerson) {
            this.waitPerson = waitPerson;
        }
    }
}
