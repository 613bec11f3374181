/*
 * Read-only response of a success flag, first, and a list of SecondBean entries, second. Each
 * entry holds a queue string that can be set and a map of its data by key that can only be read.
 */
package cn.renleno.www.models.government.queue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WindowWaitModel {
    private ArrayList<SecondBean> second;
    private boolean first;

    public ArrayList<SecondBean> getSecond() {
        return second;
    }

    public boolean isFirst() {
        return first;
    }

    public static class SecondBean {
        /**
         * Values are untyped Objects, so callers must cast each one to the type they expect.
         */
        private Map<String, Object> allDataByMap;
        private String queue;

        public Map<String, Object> getAllDataByMap() {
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
