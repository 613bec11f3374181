/*
 * Read-only success flag and list of finished queue entries, each a queue string with its finish
 * time.
 */
package cn.renleno.www.models.government.queuedata;

import java.util.List;

public class OverSignModel {
    private List<SecondBean> second;
    private boolean first;

    public List<SecondBean> getSecond() {
        return second;
    }

    public boolean isFirst() {
        return first;
    }

    public static class SecondBean {
        /**
         * Kept as a string, so callers parse it if they need a time value.
         */
        private String finishTime;
        private String queue;

        public String getFinishTime() {
            return finishTime;
        }

        public String getQueue() {
            return queue;
        }
    }
}
