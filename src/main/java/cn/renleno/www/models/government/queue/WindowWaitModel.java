package cn.renleno.www.models.government.queue;

import java.util.List;

public class WindowWaitModel {
    private List<SecondBean> second;
    private boolean first;

    public List<SecondBean> getSecond() {
        return second;
    }

    public boolean isFirst() {
        return first;
    }

    public static class SecondBean {
        private List<Object> allDataByMap;
        private String queue;

        public List<Object> getAllDataByMap() {
            return allDataByMap;
        }

        public String getQueue() {
            return queue;
        }

        public void setQueue(String queue) {
            this.queue = queue;
        }
    }
}
