package cn.renleno.www.player.global.util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

import cn.renleno.www.player.utils.BitmapUtil;
import cn.renleno.www.player.utils.ToastUtil;

/**
 * Helpers of the TV screens (doctor, film and questionnaire pages); the work is done by the
 * player's utilities.
 */
public class Utils {

    /**
     * Scales a picture down to the view's size.
     */
    public static Transformation getTransformation(ImageView view) {
        return BitmapUtil.getTransformation(view);
    }

    public static boolean isNetworkConnected(Context context) {
        return TerminalInfoUtil.isNetworkConnected(context);
    }

    public static void showToast(Context context, String message) {
        ToastUtil.showToast(context, message);
    }
}
