/*
 * Pairs a boolean flag with a list of person records for the gate, each carrying a card id, a
 * person type, a name, a Base64 photo, a face feature string and a flag for whether to add
 * permission to open the main gate. Data only passes through getters and setters, with no checks.
 */
package cn.renleno.www.models.gate;

import java.util.List;

public class GatePersonalInfo {

    private boolean first;
    /**
     * Null until setSecond is called; the list is stored by reference, so the caller's later edits
     * show up here.
     */
    private List<Info> second;

    /**
     * Every field except isOpenPermission is a string, so the person type of 2 in the sample must
     * be parsed or compared as text.
     */
    public static class Info {
        /**
         * cardId : 123456
         * personalType : 2
         * name : 张三
         * photo : 张三头像base64
         * feature : 头像Feature
         * isOpenPermission : 是否添加开大门权限
         */

        private String cardId;
        private String personalType;
        private String name;
        private String photo;
        private String feature;
        /**
         * Defaults to false, so a record built without calling setIsOpenPermission carries no open
         * permission.
         */
        private boolean isOpenPermission;

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }
        public String getCardId() {
            return cardId;
        }

        public void setPersonalType(String personalType) {
            this.personalType = personalType;
        }
        public String getPersonalType() {
            return personalType;
        }

        public void setName(String name) {
            this.name = name;
        }
        public String getName() {
            return name;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }
        public String getPhoto() {
            return photo;
        }

        public void setFeature(String feature) {
            this.feature = feature;
        }
        public String getFeature() {
            return feature;
        }

        /**
         * Accessors are named setIsOpenPermission and getIsOpenPermission, so JSON or bean tools
         * that derive names from them see isOpenPermission as the property.
         */
        public void setIsOpenPermission(boolean isOpenPermission) {
            this.isOpenPermission = isOpenPermission;
        }
        public boolean getIsOpenPermission() {
            return isOpenPermission;
        }
    }

    public void setFirst(boolean first) {
        this.first = first;
    }
    public boolean getFirst() {
        return first;
    }
    public void setSecond(List<Info> second) {
        this.second = second;
    }
    public List<Info> getSecond() {
        return second;
    }

}
