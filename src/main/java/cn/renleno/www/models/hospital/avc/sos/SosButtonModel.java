package cn.renleno.www.models.hospital.avc.sos;

/**
 * AVC 接口 SOS 按钮实体类。
 */
public class SosButtonModel {
    /**
     * The position in this array plus one gives the stitch code, so "AL1" maps to 1 and "AL8" maps
     * to 8. Reordering or inserting entries changes every code derived from it.
     */
    public static final String[] STITCH_NAME = {
            "AL1", "AL2", "AL3", "AL4", "AL5", "AL6", "AL7", "AL8"
    };
    /**
     * 芯线号
     */
    private String stitch;
    // 芯线号码，即芯线号在 STITCH_NAME 中的位置加一。
    private int stitchCode;
    /**
     * 按钮款式
     */
    private SosButtonStyle style;
    /**
     * 按钮显示内容
     */
    private String content;
    /**
     * 分组 ID
     */
    private String groupId;
    /**
     * SOS 按钮是否属于房间。
     */
    private boolean belongRoom = false;

    /**
     * 获取芯线号。
     *
     * @return 字符串。
     */
    public String getStitch() {
        return this.stitch;
    }

    /**
     * 设置芯线号，找到对应名称时同时更新芯线号码。
     *
     * @param stitch 芯线号。
     */
    public void setStitch(String stitch) {
        // The name is stored even when it matches no entry. In that case, and for null, the stitch
        // code keeps its previous value and is not reset.
        this.stitch = stitch;

        for (int i = 0; i < STITCH_NAME.length; i++) {
            if (STITCH_NAME[i].equals(stitch)) {
                // The first matching entry decides the code, and the search stops there.
                this.setStitchCode(i + 1);
                return;
            }
        }
    }

    /**
     * 获取按钮款式。
     *
     * @return 对象。
     */
    public SosButtonStyle getStyle() {
        return style;
    }

    /**
     * 设置按钮款式。
     */
    public void setStyle(SosButtonStyle style) {
        this.style = style;
    }

    /**
     * 获取按钮显示内容。
     *
     * @return 字符串。
     */
    public String getContent() {
        return content;
    }

    /**
     * 设置按钮显示内容。
     * @param content 字符串。
     */
    public void setContent(String content) {
        this.content = content;
    }


    /**
     * 获取芯线号码。
     * @return int
     */
    public int getStitchCode() {
        return stitchCode;
    }

    /**
     * 设置芯线号码。
     * @param stitchCode int。
     */
    public void setStitchCode(int stitchCode) {
        this.stitchCode = stitchCode;
    }

    /**
     * 获取分组 ID。
     * @return 字符串。
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * 设置分组 ID。
     * @param groupId 字符串。
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * 对应的 Sos 是否属于房间。
     * @return 是否属于房间
     * */
    public boolean isBelongRoom() {
        // This is false until it is set, for every new button.
        return belongRoom;
    }

    /**
     * 设置是否属于房间
     * @param belongRoom 是否属于房间
     * */
    public void setBelongRoom(boolean belongRoom) {
        this.belongRoom = belongRoom;
    }
}
