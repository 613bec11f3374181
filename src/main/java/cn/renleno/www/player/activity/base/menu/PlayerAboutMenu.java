/*
 * Inflates the about layout and shows it in a CustomAlertDialog. No listeners are attached, so the
 * dialog shows only what the layout contains.
 */
package cn.renleno.www.player.activity.base.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.CustomAlertDialog;
import cn.renleno.www.player.R;

/**
 * - 类 名 : PlayerAboutMenu
 * - 描  述 : 显示"关于"的对话框
 */
public class PlayerAboutMenu {

    public static void build(final Context context) {
        // 获取设置自定义的视图
        LinearLayout ll = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.aboutlayout, null);
        new CustomAlertDialog.Builder(context).setView(ll).show();
    }
}
