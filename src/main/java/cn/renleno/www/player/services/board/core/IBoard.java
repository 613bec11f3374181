/*
 * Contract for a board type: receiver version fragments, detection of the board and of a matching
 * receiver, a check for mismatched reported receiver versions, and its screenshot mode.
 */
package cn.renleno.www.player.services.board.core;

public interface IBoard {
    /**
     * 验证接收器版本号
     */
    String[] versionNameContains();

    /**
     * 是否是此主板类型
     */
    boolean isBoard();

    /**
     * 是否是对应的电视带有接收器
     */
    boolean isBoardWithReceiver();

    /**
     * 校验接收器汇报错的接收器版本是否对应
     * 有bug需要检查接收器，如果发现版本号不对应则返回true;
     * 如果发现版本号对应或不需要校验，则返回false;
     *
     * @param reportedVersion
     */
    boolean checkReceiverReportError(String reportedVersion);

    /**
     * 主板截图类型
     */
    int getScreenShotMethod();
}
