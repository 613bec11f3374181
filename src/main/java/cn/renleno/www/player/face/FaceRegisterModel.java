/*
 * Describes face registrations as a nested data tree with no logic. The top level holds a list of
 * entries. Each entry ties one card number to a list of face records. Each face record carries a
 * feature, a face image and a collection time, all kept as strings.
 */
package cn.renleno.www.player.face;

import java.util.ArrayList;

/**
 * 人脸注册表
 */
@SuppressWarnings({"unused", "UnusedReturnValue"})
public class FaceRegisterModel {

    // Has no initializer, so it is null until the setter runs. The getter returns the same list
    // object, so changes made through it change this model.
    private ArrayList<EbFacedatabaseModel_faceData1s> ebFacedatabaseModel_faceData1s;//人脸和学生表关联信息

    public ArrayList<EbFacedatabaseModel_faceData1s> getEbFacedatabaseModel_faceData1s() {
        return ebFacedatabaseModel_faceData1s;
    }

    public void setEbFacedatabaseModel_faceData1s(ArrayList<EbFacedatabaseModel_faceData1s> ebFacedatabaseModel_faceData1s) {
        this.ebFacedatabaseModel_faceData1s = ebFacedatabaseModel_faceData1s;
    }

    public static class EbFacedatabaseModel_faceData1s {//人脸和学生表关联信息
        /*学生卡号*/
        private String cardId;

        /**
         * Like the outer list, this is null until set and is returned without copying.
         */
        private ArrayList<EbFacedatabaseModel_faceData2s> ebFacedatabaseModel_faceData2s;//人脸信息表

        public String getCardId() {
            return cardId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public ArrayList<EbFacedatabaseModel_faceData2s> getEbFacedatabaseModel_faceData2s() {
            return ebFacedatabaseModel_faceData2s;
        }

        public void setEbFacedatabaseModel_faceData2s(ArrayList<EbFacedatabaseModel_faceData2s> ebFacedatabaseModel_faceData2s) {
            this.ebFacedatabaseModel_faceData2s = ebFacedatabaseModel_faceData2s;
        }

        public static class EbFacedatabaseModel_faceData2s {//人脸信息表
            /**
             * Kept as text; this class neither encodes nor decodes the feature or the image
             * string.
             */
            private String feature;
            private String faceImageString;
            /**
             * Stored as given, with no parsing or format check here.
             */
            private String collectionTime;

            public String getFeature() {
                return feature;
            }

            public void setFeature(String feature) {
                this.feature = feature;
            }

            public String getFaceImageString() {
                return faceImageString;
            }

            public void setFaceImageString(String faceImageString) {
                this.faceImageString = faceImageString;
            }

            public String getCollectionTime() {
                return collectionTime;
            }

            public void setCollectionTime(String collectionTime) {
                this.collectionTime = collectionTime;
            }
        }
    }
}
