/*
 * Message board response: a boolean first flag and a list of entries, each with a name, a photo
 * string and an unread message count held as text, not as a number.
 */
package cn.renleno.www.models.messageboard;

import java.util.List;

public class MessageBoard {
    private List<SecondBean> second;
    private boolean first;

    public List<SecondBean> getSecond() {
        return second;
    }

    public boolean isFirst() {
        return first;
    }

    public static class SecondBean {
        private String name;
        private String photo;
        private String unreadMsgsCount;

        public String getName() {
            return name;
        }

        public String getPhoto() {
            return photo;
        }

        public String getUnreadMsgsCount() {
            return unreadMsgsCount;
        }
    }
}
