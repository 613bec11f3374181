/*
 * Shows a dialog for editing a door-opening time and a controller ID, both stored through
 * OpenDoorPreferences. build inflates the layout, shows it, loads the saved values into two static
 * EditText fields, and wires confirm and cancel to one listener. On confirm the listener reads
 * those static fields, checks them, saves them and closes the dialog. A failed check leaves the
 * dialog open.
 */
package cn.renleno.www.player.activity.base.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.CustomAlertDialog;
import cn.renleno.www.player.R;
import cn.renleno.www.player.utils.preferences.hospital.OpenDoorPreferences;

/**
 * - 类 名 : AccessControlMenu
 * - 描  述 : 显示设置"开门时间"的对话框
 */
public class AccessControlMenu {

    /**
     * Static, so they always point at the fields of the most recently built dialog, and the
     * listener reads them from there.
     */
    private static EditText time;
    private static EditText controlId;

    /**
     * The dialog is shown before the fields are filled, and the saved open time is turned into
     * text by appending an empty string.
     */
    public static void build(final Context context) { // 创建菜单显示
        // 获取设置自定义的视图
        LinearLayout ll = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.setaccesscontrollayout, null);

        AlertDialog d = new CustomAlertDialog.Builder(context).setView(ll).show();

        time = (EditText) ll.findViewById(R.id.ed_time);
        controlId = (EditText) ll.findViewById(R.id.ed_controlid);

        // One listener serves both buttons and tells them apart by view ID.
        SetPowerOnoffListener sl = new SetPowerOnoffListener(context, d);
        ll.findViewById(R.id.confirm).setOnClickListener(sl);
        ll.findViewById(R.id.cancel).setOnClickListener(sl);
        // 显示已保存的值
        time.setText(OpenDoorPreferences.getOpenTime(context) + "");
        controlId.setText(OpenDoorPreferences.getControl(context));
    }

    /**
     * - 类 名 : SetPowerOnoffListener
     * - 描  述 : 确定/取消按钮监听类
     */
    private static class SetPowerOnoffListener implements View.OnClickListener {
        Context context;
        AlertDialog d;

        public SetPowerOnoffListener(Context context, AlertDialog d) {
            super();
            this.context = context;
            this.d = d;
        }

        @Override
        public void onClick(View v) {
            // On confirm, a blank or whitespace-only controller ID is rejected first. Then the
            // time must be between 1 and 50. Non-numeric text becomes 0 and so fails the range
            // check; for example "60" and "abc" are both rejected, while "5" is saved.
            switch (v.getId()) {
                case R.id.confirm:
                    int timeInt;
                    try {
                        timeInt = Integer.parseInt(time.getText().toString());
                    } catch (NumberFormatException e) {
                        // 非数字输入按无效时间处理
                        timeInt = 0;
                    }
                    String controlStr = controlId.getText().toString();
                    if(controlStr.trim().equals("")){
                        Toast.makeText(context, "控制器id不能为空！！", Toast.LENGTH_SHORT).show();
                        // break without cancel keeps the dialog open so the user can correct the
                        // input.
                        break;
                    }
                    if(timeInt>50 || timeInt<=0){
                        Toast.makeText(context, "开门时间太长或者太短！！", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Both values are saved only after both checks pass, and then the dialog is
                    // closed.
                    OpenDoorPreferences.setOpenTime(context, timeInt);
                    OpenDoorPreferences.setControl(context, controlStr);
                    Toast.makeText(context,"保存成功！！", Toast.LENGTH_SHORT).show();
                    d.cancel(); // 关闭Dialog
                    break;
                case R.id.cancel:
                    d.cancel();
                    break;
            }

        }

    }
}
