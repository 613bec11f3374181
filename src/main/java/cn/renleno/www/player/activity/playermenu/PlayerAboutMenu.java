/*
 * Inflates the about layout and shows it in a CustomAlertDialog. No reference to the dialog is
 * kept, and no listeners or state are attached here.
 */
package cn.renleno.www.player.activity.playermenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.CustomAlertDialog;
import cn.renleno.www.player.R;

public class PlayerAboutMenu {
	public static void build(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.aboutlayout, null);
        new CustomAlertDialog.Builder(context).setView(ll).show();
    }
}
