/*
 * Base for board-specific classes: each subclass supplies versionNameContains, isBoard and
 * getScreenShotMethod, and BaseBoard uses the first two to decide whether a matching receiver app
 * is installed and whether a receiver's reported version disagrees with that. Instances are
 * created by reflection from a fully qualified class name and cached one per name in a static map,
 * with the application context assigned after construction. The static helpers isBoard,
 * isBoardWithReceiver, isDiNeiKe and isHaoRan all go through that cache, so a board class that was
 * built successfully is reused afterwards. Two further helpers test the device firmware version
 * string instead of any board instance.
 */
package cn.renleno.www.player.services.board.core;

import android.content.Context;
import android.text.TextUtils;

import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.AnKeJiBoard;
import cn.renleno.www.player.services.board.BaoShiDaH3Board;
import cn.renleno.www.player.services.board.ChuangTaiRk3288Board;
import cn.renleno.www.player.services.board.DaHuaRk3288Board;
import cn.renleno.www.player.services.board.DiNeiKe902Board;
import cn.renleno.www.player.services.board.DiNeiKeV905_4_2Board;
import cn.renleno.www.player.services.board.DiNeiKeV907_4_2Board;
import cn.renleno.www.player.services.board.FireFlyV3399Board;
import cn.renleno.www.player.services.board.GuoRuiBoard;
import cn.renleno.www.player.services.board.HaoRanC138Board;
import cn.renleno.www.player.services.board.HaoRanHr128N133Board;
import cn.renleno.www.player.services.board.JC3128Board;
import cn.renleno.www.player.services.board.LachesisBis8151fBoard;
import cn.renleno.www.player.services.board.Lango3288Board;
import cn.renleno.www.player.services.board.Lango351Board;
import cn.renleno.www.player.services.board.Lango352cBoard;
import cn.renleno.www.player.services.board.Lango560Board;
import cn.renleno.www.player.services.board.LangoV100Board;
import cn.renleno.www.player.services.board.LiXianBoard;
import cn.renleno.www.player.services.board.MeiYiAD71Board;
import cn.renleno.www.player.services.board.MeiYiBoard;
import cn.renleno.www.player.services.board.MeiYiPlutoBoard;
import cn.renleno.www.player.services.board.MeiYiQuacoreT3P3Board;
import cn.renleno.www.player.services.board.QuanShiTongRK3368Board;
import cn.renleno.www.player.services.board.RuiYin352Board;
import cn.renleno.www.player.services.board.RuiYinRT3128Board;
import cn.renleno.www.player.services.board.ShiXingA40Board;
import cn.renleno.www.player.services.board.Smdt3288Board;
import cn.renleno.www.player.services.board.Smdt3568Board;
import cn.renleno.www.player.services.board.SmdtA20Board;
import cn.renleno.www.player.services.board.SmdtA40XBoard;
import cn.renleno.www.player.services.board.SmdtA83TBoard;
import cn.renleno.www.player.services.board.SmdtIot20XBoard;
import cn.renleno.www.player.services.board.SmdtSoftWinerEvbBoard;
import cn.renleno.www.player.services.board.SwRK312xBoard;
import cn.renleno.www.player.services.board.SwRk3288Board;
import cn.renleno.www.player.services.board.WeiShiTen928Board;
import cn.renleno.www.player.services.board.XuanShi560Board;
import cn.renleno.www.player.services.board.YiSheng3128Board;
import cn.renleno.www.player.services.board.YiSheng3328Board;
import cn.renleno.www.player.services.board.YiShengA20Board;
import cn.renleno.www.player.services.board.YiShengA98Board;
import cn.renleno.www.player.services.board.YiShengHi3751V352Board;
import cn.renleno.www.player.services.board.YiShengRK3368Board;
import cn.renleno.www.player.services.board.ZC328Board;
import cn.renleno.www.player.services.board.ZC40ABoard;
import cn.renleno.www.player.services.board.ZXRk312xBoard;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.utils.StringUtil;

import java.util.HashMap;

public abstract class BaseBoard implements IBoard {

    protected BaseBoard() {}

    /**
     * Not set by any constructor here; getInstance assigns the application context right after
     * reflection creates the instance, so it is still null while the subclass constructor runs.
     */
    protected Context context;

    /**
     * Cache keyed by fully qualified class name; only getInstance, which is synchronized, reads or
     * writes it.
     */
    private static HashMap<String, BaseBoard> map = new HashMap<String, BaseBoard>();

    // 获得方法
    public static synchronized BaseBoard getInstance(String classname) {
        // Returns the cached instance when there is one; otherwise loads the class by name and
        // calls its no-argument constructor, which must be reachable by reflection.
        BaseBoard singleton = map.get(classname);
        if (singleton != null) {
            return singleton;
        } else {
            try {
                Class clazz = Class.forName(classname);
                // The cast throws ClassCastException if the named class is not a BaseBoard, and
                // that is caught below like any other failure.
                singleton = (BaseBoard) clazz.newInstance();
                singleton.context = DataProvider.getInstance().getAppContext();
            } catch (Exception exp) {
                // Any failure, such as an unknown class, an abstract class, an inaccessible
                // constructor or a wrong type, gives null and caches nothing, so a later call with
                // the same name tries again.
                return null;
            }
            // Cached only after the context has been assigned, so every instance in the map has
            // had it set.
            map.put(classname, singleton);
        }
        return singleton;
    }

    /**
     * 获得支持的生产商列表
     */
    public static final String[] BOARDS = {
            AnKeJiBoard.class.getName(),
            ChuangTaiRk3288Board.class.getName(),
            DaHuaRk3288Board.class.getName(),
            DiNeiKe902Board.class.getName(),
            DiNeiKeV905_4_2Board.class.getName(),
            DiNeiKeV907_4_2Board.class.getName(),
            FireFlyV3399Board.class.getName(),
            GuoRuiBoard.class.getName(),
            HaoRanC138Board.class.getName(),
            HaoRanHr128N133Board.class.getName(),
            JC3128Board.class.getName(),
            LachesisBis8151fBoard.class.getName(),
            Lango351Board.class.getName(),
            Lango352cBoard.class.getName(),
            Lango560Board.class.getName(),
            Lango3288Board.class.getName(),
            LangoV100Board.class.getName(),
            LiXianBoard.class.getName(),
            MeiYiAD71Board.class.getName(),
            MeiYiBoard.class.getName(),
            MeiYiPlutoBoard.class.getName(),
            MeiYiQuacoreT3P3Board.class.getName(),
            QuanShiTongRK3368Board.class.getName(),
            RuiYinRT3128Board.class.getName(),
            RuiYin352Board.class.getName(),
            ShiXingA40Board.class.getName(),
            Smdt3288Board.class.getName(),
            Smdt3568Board.class.getName(),
            SmdtA20Board.class.getName(),
            SmdtA40XBoard.class.getName(),
            SmdtA83TBoard.class.getName(),
            SmdtIot20XBoard.class.getName(),
            SmdtSoftWinerEvbBoard.class.getName(),
            SwRK312xBoard.class.getName(),
            SwRk3288Board.class.getName(),
            XuanShi560Board.class.getName(),
            YiSheng3128Board.class.getName(),
            YiSheng3328Board.class.getName(),
            YiShengA20Board.class.getName(),
            YiShengA98Board.class.getName(),
            YiShengHi3751V352Board.class.getName(),
            YiShengRK3368Board.class.getName(),
            ZC40ABoard.class.getName(),
            ZC328Board.class.getName(),
            WeiShiTen928Board.class.getName(),
            ZXRk312xBoard.class.getName(),
            BaoShiDaH3Board.class.getName()
    };

    public static final int SCREENSHOT_BY_PLAYER = 0;//播放器自己截图
    public static final int SCREENSHOT_BY_CMD = 1;//用CMD的命令方式截图、此方式的方法可以不需要安装apk
    public static final int SCREENSHOT_BY_RECEIVER = 2;//由接收器截图

    @Override
    public boolean isBoardWithReceiver() {
        // Looks up the installed version name of the receiver package; a null result becomes an
        // empty string so StringUtil.containsAny below always gets a non-null value.
        String receiver_version = SystemService.getAppVersionName(context, "cn.renleno.receiver");
        if(receiver_version == null){
            receiver_version = "";
        }
        // Both must hold: the subclass recognises the board, and the receiver version matches
        // versionNameContains. isBoard runs first and short-circuits the version check.
        return isBoard() && StringUtil.containsAny(receiver_version, versionNameContains());
    }

    @Override
    public boolean checkReceiverReportError(String versionName) {
        // True when exactly one side holds. Example: a matching receiver on this board with a
        // matching reported version gives false; a matching reported version while
        // isBoardWithReceiver is false gives true.
        return (isBoardWithReceiver() && !StringUtil.containsAny(versionName, versionNameContains()))
                || (StringUtil.containsAny(versionName, versionNameContains()) && !isBoardWithReceiver());
    }

    /**
     * 指定主板是否是
     * @param boardName
     */
    public static boolean isBoard(Class<? extends BaseBoard> boardName) {
        // Goes through the shared cache, so repeated calls reuse one instance per class.
        BaseBoard newInstance = getInstance(boardName.getName());
        return newInstance.isBoard();
    }

    /**
     * 指定主板是否有接收器
     * @param boardName
     */
    public static boolean isBoardWithReceiver(Class<? extends BaseBoard> boardName) {
        BaseBoard newInstance = getInstance(boardName.getName());
        return newInstance.isBoardWithReceiver();
    }

    /**
     * 判断是否是地内科主板
     */
    public static boolean isDiNeiKe() {
        // Counts a DiNeiKe board only when its receiver also matches, not from isBoard alone; the
        // checks short-circuit, so later classes are instantiated only if the earlier ones return
        // false.
        if (getInstance(DiNeiKe902Board.class.getName()).isBoardWithReceiver()
                || getInstance(DiNeiKeV905_4_2Board.class.getName()).isBoardWithReceiver()
                || getInstance(DiNeiKeV907_4_2Board.class.getName()).isBoardWithReceiver()) {
            return true;
        } else {
            return false;
        }
    }



    /**
     * 判断是否是昊然主板
     */
    public static boolean isHaoRan() {
        // Same rule as isDiNeiKe: each HaoRan class must also report a matching receiver.
        if (getInstance(HaoRanC138Board.class.getName()).isBoardWithReceiver()
                || getInstance(HaoRanHr128N133Board.class.getName()).isBoardWithReceiver()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSupportMonitor() {
        String[] canSupportFirmwareVersion = new String[]{
        };
        String firmwareVersion = DeviceInfoHelper.getFirmwareVersion();
        if (firmwareVersion == null) return false;
        try {
            // The trimmed firmware string passes when it contains any listed entry as a substring;
            // the empty catch turns any exception into a false result.
            firmwareVersion = firmwareVersion.trim();
            for (String versionName : canSupportFirmwareVersion) {
                if (firmwareVersion.contains(versionName)) {
                    return true;
                }
            }
        } catch (Exception e) { }
        return false;
    }

    public static boolean isVHOrZhiWeiMac () {
        String version = DeviceInfoHelper.getFirmwareVersion();
        // TextUtils.isEmpty accepts null, so a missing firmware version is rejected here before
        // the substring checks.
        if (TextUtils.isEmpty(version)) {
            return false;
        } else {
            // Plain substring matches against the firmware version; matching any one of the three
            // fragments is enough.
            if (version.contains("rk3288-eng 7.1.2 NY_ID") ||
                    version.contains("rk3288-userdebug 7.1.2 NHG47K eng") ||
                    version.contains("rk3288-eng 7.1.2 NY_V1")) {
                return true;
            }
            return false;
        }
    }
}
