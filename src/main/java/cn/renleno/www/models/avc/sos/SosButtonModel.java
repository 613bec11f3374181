/*
 * Describes one SOS button by its extension name, style, display text and owning group, plus a
 * numeric code that setStitch derives from the name's position in STITCH_NAME.
 */
package cn.renleno.www.models.avc.sos;

public class SosButtonModel {
    /**
     * Order matters here: index 0 maps to code 1, so "AL1" gives 1 and "AL8" gives 8.
     */
    final public static String[] STITCH_NAME = {"AL1", "AL2", "AL3", "AL4", "AL5", "AL6", "AL7", "AL8"};
    private String stitch;//分机号
    private SosButtonStyle style;//按钮样式
    private String content;//让显示的名称
    private int stitchCode;//分机转的数字
    private String groupId;//分机属于哪个房间
    private boolean belongRoom = false;//是否属于房间

    public String getStitch() {
        return stitch;
    }

    public void setStitch(final String stitch) {
        this.stitch = stitch;
        // An unknown or null name leaves stitchCode as it was, which is 0 on a fresh object.
        // setStitchCode can also set the code directly, so the name and code may then disagree.
        for (int i = 0; i < STITCH_NAME.length; i++) {
            String item = STITCH_NAME[i];
            if (item.equals(stitch)) {
                stitchCode = i + 1;
                break;
            }
        }
    }

    public SosButtonStyle getStyle() {
        return style;
    }

    public void setStyle(final SosButtonStyle style) {
        this.style = style;
    }

    public String getContent() {
        return content;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public int getStitchCode() {
        return stitchCode;
    }

    public void setStitchCode(final int stitchCode) {
        this.stitchCode = stitchCode;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(final String groupId) {
        this.groupId = groupId;
    }

    public boolean isBelongRoom() {
        return belongRoom;
    }

    public void setBelongRoom(final boolean belongRoom) {
        this.belongRoom = belongRoom;
    }
}
