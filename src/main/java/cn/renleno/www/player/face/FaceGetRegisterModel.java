package cn.renleno.www.player.face;

import java.util.List;

/**
 * The server's answer with faces to register (JSON): first = success, second = the persons,
 * third = the message when it failed.
 */
public class FaceGetRegisterModel {
    private boolean first;
    private List<PersonGetFaceModel> second;
    private String third;

    public boolean isFirst() {
        return first;
    }

    public List<PersonGetFaceModel> getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }

    /**
     * One person: card id, face feature (hex) and what to do (1 register, 2 delete).
     */
    public static class PersonGetFaceModel {
        private int actionType;
        private String cardId;
        private String feature;

        public int getActionType() {
            return actionType;
        }

        public String getCardId() {
            return cardId;
        }

        public String getFeature() {
            return feature;
        }
    }
}
