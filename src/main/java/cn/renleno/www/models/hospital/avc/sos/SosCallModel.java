package cn.renleno.www.models.hospital.avc.sos;

/**
 * AVC 通话模型。
 */
public class SosCallModel {

    /***
     * 会话 ID
     */
    private String sessionId;
    /***
     * 第一个芯线号码
     */
    private int stitchCode1;
    /***
     * 第二个芯线号码
     */
    private int stitchCode2;

    /**
     * 获取 SOS 呼叫会话 ID
     * @return 字符串。
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * 设置 SOS 呼叫会话 ID
     * @param sessionId 会话 ID。
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 获取第一个芯线码。
     * @return 芯线码。
     */
    public int getStitchCode1() {
        return stitchCode1;
    }

    /**
     * 设置第一个芯线码。
     * @param stitchCode1 芯线码。
     */
    public void setStitchCode1(int stitchCode1) {
        this.stitchCode1 = stitchCode1;
    }

    /**
     * 获取第二个芯线码。
     * @return 芯线码。
     */
    public int getStitchCode2() {
        return stitchCode2;
    }

    /**
     * 设置第二个芯线码。
     * @param stitchCode2 芯线码。
     */
    public void setStitchCode2(int stitchCode2) {
        this.stitchCode2 = stitchCode2;
    }

    @Override
    public boolean equals(Object obj) {
        // 返回自身。
        if (this == obj)
            return true;

        // 检测类别。
        if (!(obj instanceof SosCallModel)) {
            return false;
        }
        // 转换成自身类。
        SosCallModel model = (SosCallModel) obj;
        // Calls match by session ID only, and the stitch codes play no part. A call with no
        // session ID equals nothing but itself. Comparing against a call whose ID is null returns
        // false.
        return null != sessionId && sessionId.equals(model.sessionId);
    }

    @Override
    public int hashCode() {
        // 与 equals 一致，只取会话 ID。
        return null != sessionId ? sessionId.hashCode() : super.hashCode();
    }
}
