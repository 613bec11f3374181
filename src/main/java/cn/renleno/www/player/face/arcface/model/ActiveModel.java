package cn.renleno.www.player.face.arcface.model;

/**
 * The face-engine activation report sent to the server's face log.
 */
public class ActiveModel {

    /**
     * The report's data (JSON): device, engine key, serial number, error code and a spare field.
     */
    public static class Second {
        private String deviceId;
        private String arcSoft;
        private String errorCode;
        private String serialNo;
        private String bak1;

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setArcSoft(String arcSoft) {
            this.arcSoft = arcSoft;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public void setBak1(String bak1) {
            this.bak1 = bak1;
        }
    }
}
