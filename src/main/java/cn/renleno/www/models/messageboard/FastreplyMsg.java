package cn.renleno.www.models.messageboard;

import java.util.List;

public class FastreplyMsg {
    private List<SecondBean> second;
    private boolean first;

    public List<SecondBean> getSecond() {
        return second;
    }

    public boolean isFirst() {
        return first;
    }

    public static class SecondBean {
        private String fastReplyMsgs;

        public String getFastReplyMsgs() {
            return fastReplyMsgs;
        }
    }
}
