package cn.renleno.www.playercomponents.util.keyboard;

import android.content.Context;
import android.widget.EditText;

import cn.renleno.www.player.utils.KeyBoardUtil;

/**
 * 打开、关闭输入框的软键盘（交给播放器的 KeyBoardUtil）
 */
public class KeyBoardUtils {

    public static void openKeybord(EditText editText, Context context) {
        KeyBoardUtil.openKeyBoard(editText, context);
    }

    public static void closeKeybord(EditText editText, Context context) {
        KeyBoardUtil.closeKeyBoard(editText, context);
    }
}
